package unnamed;

/**
 * A compiler-merged callback class of the Flutter view: told the accessibility state
 * (AccessibilityStateListener), and asked to update its settings while a listener is attached
 * (ObserverAdapter).
 */
public class AccessibilityCallback {
    public Object listener;
    public boolean accessibilityEnabled;
    public boolean touchExplorationEnabled;
    /**
     * Counts update calls; it only grows, and it wraps past Integer.MAX_VALUE.
     */
    public int updates;

    /**
     * Both flags are overwritten together, so each call replaces the previous state whole.
     */
    public void setAccessibilityState(boolean enabled, boolean touchExplorationEnabled) {
        this.accessibilityEnabled = enabled;
        this.touchExplorationEnabled = touchExplorationEnabled;
    }

    public void update() {
        updates++;
    }
}
