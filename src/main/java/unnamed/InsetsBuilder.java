package unnamed;

import androidx.core.graphics.Insets;

/**
 * androidx.core WindowInsetsCompat.Impl's overridden and stable insets (package-private there).
 */
public final class InsetsBuilder {
    public Insets systemWindowInsets;
    public Insets stableInsets;

    public void setSystemWindowInsets(Insets insets) {
        this.systemWindowInsets = insets;
    }

    public void setStableInsets(Insets insets) {
        this.stableInsets = insets;
    }
}
