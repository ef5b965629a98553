package unnamed;

/**
 * androidx.core WindowInsetsCompat.BuilderImpl (package-private there), as ConsumedInsets extends it.
 */
public abstract class InsetsImpl {
    public abstract InsetsCompat consumeSystemWindowInsets();

    public void ensureNotConsumed() {
    }
}
