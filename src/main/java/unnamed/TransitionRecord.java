package unnamed;

import java.util.ArrayList;

/**
 * androidx.fragment's BackStackRecord as FragmentBackCallback sees it: its entries (ops), whether it
 * has been committed (dirty) and its commit (finish).
 */
public final class TransitionRecord {
    public final ArrayList<TransitionInfo> entries = new ArrayList<>();
    public boolean dirty;

    /**
     * A second call throws IllegalStateException whatever allowStateLoss is.
     */
    public void finish(boolean allowStateLoss) {
        if (dirty) {
            throw new IllegalStateException("commit already called");
        }
        dirty = true;
    }
}
