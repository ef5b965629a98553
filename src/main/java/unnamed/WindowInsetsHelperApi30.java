/*
 * Singleton that reads the window insets of a Context's current window.
 */
package unnamed;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.view.WindowInsetsCompat;


public final class WindowInsetsHelperApi30 {
    public static final WindowInsetsHelperApi30 instance = new WindowInsetsHelperApi30();

    public final WindowInsetsCompat getWindowInsetsCompat(Context context) {
        // getCurrentWindowMetrics exists from API level 30 onward. The insets are wrapped with a
        // null view.
        WindowManager windowManager = context.getSystemService(WindowManager.class);
        WindowInsets windowInsets = windowManager.getCurrentWindowMetrics().getWindowInsets();
        return WindowInsetsCompat.toWindowInsetsCompat(windowInsets, null);
    }
}
