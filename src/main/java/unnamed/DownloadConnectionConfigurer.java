package unnamed;

import com.aldalin.wristtale.update.UpdateDownloadService;

import java.net.HttpURLConnection;
import java.util.concurrent.CancellationException;

/**
 * The update download's connection configurer: records each connection on the service, so that
 * cancel, timeout and destroy can cut a blocked read, and stops a download that is no longer
 * wanted before it connects.
 */
public final class DownloadConnectionConfigurer implements ConnectionConfigurer {
	public final UpdateDownloadService service;
	public final String downloadId;

	public DownloadConnectionConfigurer(UpdateDownloadService service, String downloadId) {
		this.service = service;
		this.downloadId = downloadId;
	}

	@Override
	public void configure(HttpURLConnection connection) {
		// The connection is recorded before the check, so it can be reached for disconnect even as
		// the download stops.
		service.connection = connection;
		if (service.cancelled || !DownloadManager.INSTANCE.isActiveDownload(service, downloadId)) {
			// Thrown before the request is sent, so a download that is no longer wanted never
			// connects.
			throw new CancellationException();
		}
	}
}
