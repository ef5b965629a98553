package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * The share_plus plugin's Share holder as IndexedSupplier kind 0 reads it: the application context and
 * the current activity, which wins when set.
 */
public final class ContextHolder {
	public Context context;
	/**
	 * Null when no activity is attached, and context is used then.
	 */
	public Activity activity;
}
