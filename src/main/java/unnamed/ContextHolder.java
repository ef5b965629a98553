package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * The share_plus plugin's Share holder as IndexedSupplier kind 0 reads it: the application context
 * (a) and the current activity (b), which wins when set.
 */
public final class ContextHolder {
	public Context a;
	public Activity b;
}
