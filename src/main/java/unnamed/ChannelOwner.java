package unnamed;

/**
 * A compiler-merged holder class; as the accessibility bridge's change listener it holds the
 * callback (an AccessibilityCallback) that is told the accessibility state.
 */
public final class ChannelOwner {
    /**
     * Held as Object, so any callback type is accepted here.
     */
    public final Object callback;

    public ChannelOwner(Object callback) {
        this.callback = callback;
    }
}
