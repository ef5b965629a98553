package unnamed;

/** One progress snapshot of a local send: phase, bytes done and bytes in all. */
public final class ProgressInfo {
    public final String phase;
    /**
     * Both counts are in bytes, held as int.
     */
    public final int bytes;
    public final int total;

    public ProgressInfo(String phase, int bytes, int total) {
        this.phase = phase;
        this.bytes = bytes;
        this.total = total;
    }
}
