/*
 * Pairs a ConnectionResult with an integer; Preconditions.checkNotNull rejects a null result
 * before either field is stored.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.Preconditions;

public final class FieldDescriptor {
    public final ConnectionResult descriptor;
    public final int number;

    public FieldDescriptor(ConnectionResult resolutionResult, int number) {
        Preconditions.checkNotNull(resolutionResult);
        this.descriptor = resolutionResult;
        this.number = number;
    }
}
