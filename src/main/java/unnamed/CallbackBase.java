package unnamed;

import android.os.DeadObjectException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

/** Play services' internal base of a queued API call with a task result (SetResultCallback), with the members it overrides. */
public abstract class CallbackBase {
    /**
     * Fixed at construction; each subclass passes its own value up.
     */
    public final int type;

    public CallbackBase(int type) {
        this.type = type;
    }

    public abstract void onFailure(Status status);

    public abstract void onException(RuntimeException exception);

    public abstract void run(IndexHandler handler) throws DeadObjectException;

    public abstract void track(ResultTracker tracker, boolean enabled);

    /**
     * Paired with getRequiredFeatures: the call lists the features it needs and tells whether it
     * resolves them itself.
     */
    public abstract boolean autoResolvesFeatures(IndexHandler handler);

    public abstract Feature[] getRequiredFeatures(IndexHandler handler);
}
