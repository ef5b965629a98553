package unnamed;

/**
 * androidx.core ScrollFeedbackProviderCompat's provider interface (private there).
 */
public interface ScrollFeedbackListener {
    /**
     * isStart tells which end of the axis the scroll reached.
     */
    void onScrollLimit(int inputDeviceId, int source, int axis, boolean isStart);

    /**
     * The delta is in pixels along axis.
     */
    void onScrollProgress(int inputDeviceId, int source, int axis, int deltaInPixels);
}
