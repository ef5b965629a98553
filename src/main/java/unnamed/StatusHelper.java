package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/** Play services' internal conversion of a failed binder call into a Status (code 19, REMOTE_EXCEPTION). */
public final class StatusHelper {
    private StatusHelper() {
    }

    public static Status fromRemoteException(RemoteException e) {
        // The message reads, for example, "DeadObjectException: " followed by the exception's
        // message.
        return new Status(19, e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
    }
}
