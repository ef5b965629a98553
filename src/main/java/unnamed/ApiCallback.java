package unnamed;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Status;

/** Play services' internal base of a queued API call (ApiCallRunner), with the members it overrides. */
public abstract class ApiCallback {
    /**
     * Fixed at construction; each subclass passes its own value up.
     */
    public final int type;

    public ApiCallback(int type) {
        this.type = type;
    }

    public abstract void onFailure(Status status);

    public abstract void onException(RuntimeException exception);

    /**
     * Throws DeadObjectException when the remote service process has died.
     */
    public abstract void runRequest(IndexHandler handler) throws DeadObjectException;

    /** Registers the call's pending result with the tracker (MultiHandler's pending-results kind). */
    public abstract void deliverResult(MultiHandler cached, boolean result);
}
