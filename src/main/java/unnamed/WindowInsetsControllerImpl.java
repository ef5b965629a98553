package unnamed;

/**
 * As the superclass of StatusBarController and WindowInsetsHelper: androidx.core
 * WindowInsetsControllerCompat.Impl (private there).
 */
public abstract class WindowInsetsControllerImpl {
    /**
     * Both setters do nothing here; subclasses override the ones they support.
     */
    public void setLightStatusBars(boolean isLight) {
    }

    public void setLightNavigationBars(boolean isLight) {
    }
}
