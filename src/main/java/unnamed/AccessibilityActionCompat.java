package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * The scroll actions of androidx.core's AccessibilityNodeInfoCompat.AccessibilityActionCompat,
 * with the platform action each wraps (package-private there).
 */
public final class AccessibilityActionCompat {
    /**
     * Each constant wraps the platform's own scroll action object, so action can be compared to
     * the platform constants by identity.
     */
    public static final AccessibilityActionCompat ACTION_SCROLL_FORWARD = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
    public static final AccessibilityActionCompat ACTION_SCROLL_BACKWARD = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
    public static final AccessibilityActionCompat ACTION_SCROLL_UP = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP);
    public static final AccessibilityActionCompat ACTION_SCROLL_DOWN = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN);

    /**
     * The wrapped platform AccessibilityNodeInfo.AccessibilityAction, typed as Object, so readers
     * must cast it back before handing it to the platform.
     */
    public final Object action;

    public AccessibilityActionCompat(Object action) {
        this.action = action;
    }
}
