package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The API 26 notification-channel calls of UpdateDownloadService, outlined into their own class
 * by the compiler.
 */
public final class NotificationChannels {
	/** The outline's class check; the platform needs nothing here. */
	public static void prepare() {
	}

	/** The update download's channel, quiet (low importance) like its notification. */
	public static NotificationChannel createDownloadChannel(CharSequence name) {
		// Importance is fixed once the channel exists; a different id creates a separate channel
		// with its own user settings.
		return new NotificationChannel("app_update_download_v2", name, NotificationManager.IMPORTANCE_LOW);
	}
}
