/*
 * Accessibility delegate that presents a NestedScrollView as a standard ScrollView. It reports
 * scroll position and range, offers page actions that depend on the current offset, and carries
 * out those actions as smooth scrolls of one visible page. Vertical offsets stay between 0 and
 * getScrollRange.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class NestedScrollViewAccessibilityDelegate extends AccessibilityDelegateBase {
    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        accessibilityEvent.setClassName(ScrollView.class.getName());
        // The view counts as scrollable only when its content is taller than the viewport.
        accessibilityEvent.setScrollable(nestedScrollView.getScrollRange() > 0);
        accessibilityEvent.setScrollX(nestedScrollView.getScrollX());
        accessibilityEvent.setScrollY(nestedScrollView.getScrollY());
        accessibilityEvent.setMaxScrollX(nestedScrollView.getScrollX());
        accessibilityEvent.setMaxScrollY(nestedScrollView.getScrollRange());
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        // Calls the wrapped platform delegate directly, with the unwrapped node, before adding
        // ScrollView details.
        View.AccessibilityDelegate delegate = this.originalDelegate;
        AccessibilityNodeInfo info = accessibilityNodeInfoCompat.unwrap();
        delegate.onInitializeAccessibilityNodeInfo(view, info);
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        info.setClassName("android.widget.ScrollView");
        // Disabled views, and views with no scroll range, offer no scroll actions.
        if (nestedScrollView.isEnabled()) {
            int scrollRange = nestedScrollView.getScrollRange();
            if (scrollRange > 0) {
                info.setScrollable(true);
                // Backward and up are offered only when the view is not at the top. Forward and
                // down are offered only when it is not at the bottom.
                if (nestedScrollView.getScrollY() > 0) {
                    info.addAction((AccessibilityNodeInfo.AccessibilityAction) AccessibilityActionCompat.ACTION_SCROLL_BACKWARD.action);
                    info.addAction((AccessibilityNodeInfo.AccessibilityAction) AccessibilityActionCompat.ACTION_SCROLL_UP.action);
                }
                if (nestedScrollView.getScrollY() < scrollRange) {
                    info.addAction((AccessibilityNodeInfo.AccessibilityAction) AccessibilityActionCompat.ACTION_SCROLL_FORWARD.action);
                    info.addAction((AccessibilityNodeInfo.AccessibilityAction) AccessibilityActionCompat.ACTION_SCROLL_DOWN.action);
                }
            }
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int i, Bundle bundle) {
        int min;
        // The base delegate gets the first chance to handle the action.
        if (super.performAccessibilityAction(view, i, bundle)) {
            return true;
        }
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        if (!nestedScrollView.isEnabled()) {
            return false;
        }
        int height = nestedScrollView.getHeight();
        Rect rect = new Rect();
        // When the view is untransformed and partly visible, only the visible height counts as the
        // page.
        if (nestedScrollView.getMatrix().isIdentity() && nestedScrollView.getGlobalVisibleRect(rect)) {
            height = rect.height();
        }
        // Scroll forward falls through to the scroll-down code below, as does the
        // scroll-down id.
        if (i != AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
            if (i == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD || i == android.R.id.accessibilityActionScrollUp) {
                // One page is the height minus the top and bottom padding. For example, height
                // 1000 with 50 padding on each side gives a page of 900, so from scrollY 400 the
                // target becomes max(-500, 0) = 0.
                int max = Math.max(nestedScrollView.getScrollY() - ((height - nestedScrollView.getPaddingBottom()) - nestedScrollView.getPaddingTop()), 0);
                // Already at the top, so there is nothing to scroll.
                if (max == nestedScrollView.getScrollY()) {
                    return false;
                }
                // The horizontal delta of minus scrollX also returns the view to x 0.
                nestedScrollView.smoothScrollBy(0 - nestedScrollView.getScrollX(), max - nestedScrollView.getScrollY(), true);
                return true;
            }
            if (i != android.R.id.accessibilityActionScrollDown) {
                return false;
            }
        }
        // Forward clamps to the range. With a page of 900, scrollY 400 and range 1500, the target
        // is 1300; when already at 1500, it returns false.
        min = Math.min(nestedScrollView.getScrollY() + ((height - nestedScrollView.getPaddingBottom()) - nestedScrollView.getPaddingTop()), nestedScrollView.getScrollRange());
        if (min == nestedScrollView.getScrollY()) {
            return false;
        }
        nestedScrollView.smoothScrollBy(0 - nestedScrollView.getScrollX(), min - nestedScrollView.getScrollY(), true);
        return true;
    }
}
