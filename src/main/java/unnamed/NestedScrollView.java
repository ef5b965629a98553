package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * androidx.core's NestedScrollView with the two members NestedScrollViewAccessibilityDelegate
 * calls, which are package-private or private there.
 */
public class NestedScrollView extends androidx.core.widget.NestedScrollView {
    public NestedScrollView(Context context) {
        super(context);
    }

    public int getScrollRange() {
        if (getChildCount() == 0) {
            return 0;
        }
        View child = getChildAt(0);
        // The child's params must be FrameLayout's; any other type throws ClassCastException.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
        int childSize = child.getHeight() + lp.topMargin + lp.bottomMargin;
        int parentSpace = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 1500 px child with 10 px margins in a 1000 px view with 20 px padding gives
        // 1520 - 960 = 560.
        return Math.max(0, childSize - parentSpace);
    }

    /** Smooth scroll by a delta. */
    public void smoothScrollBy(int dx, int dy, boolean withNestedScrolling) {
        smoothScrollBy(dx, dy);
    }
}
