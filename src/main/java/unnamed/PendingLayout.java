package unnamed;

import android.view.View;

/**
 * androidx.transition ChangeBounds.ViewBounds (private there): a view's new corners, applied once
 * both have been set.
 */
public final class PendingLayout {
    public final View view;
    public int left;
    public int top;
    public int right;
    public int bottom;
    /**
     * Call counts for each corner pair; the view is laid out only after both have been set.
     */
    public int topLeftCalls;
    public int bottomRightCalls;

    public PendingLayout(View view) {
        this.view = view;
    }
}
