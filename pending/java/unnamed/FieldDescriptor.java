package unnamed;

/**
 * Pairs a resolution result with a field number; neither changes after construction.
 */
public final class FieldDescriptor {
    public final ResolutionResult descriptor;
    public final int number;

    public FieldDescriptor(ResolutionResult resolutionResult, int number) {
        CloseUtils.c(resolutionResult);
        this.descriptor = resolutionResult;
        this.number = number;
    }
}
