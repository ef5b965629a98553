package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Play services' internal binder callback through which the service answers a call; it keeps the call it answers. */
public final class ReaderCallback extends Binder implements IInterface {
    public final Object call;
    public final int kind;

    public ReaderCallback(Object call, int kind) {
        this.call = call;
        this.kind = kind;
    }

    @Override
    public IBinder asBinder() {
        // The callback is its own binder and can be handed across a call as is.
        return this;
    }
}
