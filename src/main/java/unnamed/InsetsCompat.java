package unnamed;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

/**
 * androidx.core's WindowInsetsCompat with its impl in reach (private there), as ConsumedInsets
 * builds one.
 */
public final class InsetsCompat {
    public final WindowInsetsCompat compat;
    public final InsetsBuilder builder = new InsetsBuilder();

    public InsetsCompat(WindowInsetsCompat compat) {
        this.compat = compat;
    }

    public static InsetsCompat toCompat(View view, WindowInsets insets) {
        return new InsetsCompat(WindowInsetsCompat.toWindowInsetsCompat(insets, view));
    }
}
