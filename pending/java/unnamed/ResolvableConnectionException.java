package unnamed;

public final class ResolvableConnectionException extends Exception {
    public final ResolutionResult connectionResult;

    public ResolvableConnectionException(ResolutionResult connectionResult) {
        boolean hasResolution = false;
        // This requires both a nonzero resolution and a pending intent; otherwise construction
        // fails with IllegalArgumentException.
        if (connectionResult.resolution != 0 && connectionResult.pendingIntent != null) {
            hasResolution = true;
        }
        if (!hasResolution) {
            throw new IllegalArgumentException("ResolvableConnectionException can only be created with a connection result containing a resolution.");
        }
        this.connectionResult = connectionResult;
    }
}
