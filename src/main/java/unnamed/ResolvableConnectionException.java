/*
 * An exception wrapping a connection result that can be resolved. The constructor rejects any
 * result whose error code is 0 or whose resolution is null.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;

public final class ResolvableConnectionException extends Exception {
    public final ConnectionResult connectionResult;

    public ResolvableConnectionException(ConnectionResult connectionResult) {
        boolean hasResolution = false;
        if (connectionResult.getErrorCode() != 0 && connectionResult.getResolution() != null) {
            hasResolution = true;
        }
        if (!hasResolution) {
            throw new IllegalArgumentException("ResolvableConnectionException can only be created with a connection result containing a resolution.");
        }
        this.connectionResult = connectionResult;
    }
}
