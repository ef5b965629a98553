package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * The scroll actions of androidx.core's AccessibilityNodeInfoCompat.AccessibilityActionCompat,
 * with the platform action in a (package-private there).
 */
public final class AccessibilityActionCompat {
    public static final AccessibilityActionCompat c = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
    public static final AccessibilityActionCompat d = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
    public static final AccessibilityActionCompat e = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP);
    public static final AccessibilityActionCompat f = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN);

    public final Object a;

    public AccessibilityActionCompat(Object action) {
        this.a = action;
    }
}
