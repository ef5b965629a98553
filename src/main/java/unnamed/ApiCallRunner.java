/*
 * Adapts an API method implementation to the ApiCallback contract. runRequest executes it against
 * the client held by the handler. Failures are reported as a Status through the same resultSink
 * instead of being thrown, except a dead binder, which is reported and then rethrown.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Map;

public final class ApiCallRunner extends ApiCallback {
    public final BaseImplementation.ApiMethodImpl resultSink;

    public ApiCallRunner(BaseImplementation.ApiMethodImpl resultSink) {
        super(0);
        this.resultSink = resultSink;
    }

    @Override
    public final void onFailure(Status status) {
        try {
            // An IllegalStateException from setFailedResult is logged and dropped, so reporting a
            // failure never throws to the caller.
            this.resultSink.setFailedResult(status);
        } catch (IllegalStateException e) {
            Log.w("ApiCallRunner", "Exception reporting failure", e);
        }
    }

    @Override
    public final void onException(RuntimeException exception) {
        // The message names the exception type, e.g. "IllegalStateException: bad input".
        String message = exception.getClass().getSimpleName() + ": " + exception.getLocalizedMessage();
        Status status = new Status(10, message);
        try {
            this.resultSink.setFailedResult(status);
        } catch (IllegalStateException e) {
            Log.w("ApiCallRunner", "Exception reporting failure", e);
        }
    }

    @Override
    public final void runRequest(IndexHandler args) throws DeadObjectException {
        try {
            BaseImplementation.ApiMethodImpl resultSink = this.resultSink;
            Api.AnyClient client = args.client;
            try {
                resultSink.run(client);
            } catch (DeadObjectException e) {
                resultSink.setFailedResult(new Status(8, e.getLocalizedMessage()));
                throw e;
            } catch (RemoteException e) {
                resultSink.setFailedResult(new Status(8, e.getLocalizedMessage()));
            }
        } catch (RuntimeException e) {
            onException(e);
        }
    }

    @Override
    public final void deliverResult(MultiHandler cached, boolean result) {
        Boolean valueOf = Boolean.valueOf(result);
        
        // The map in cached.primary must be mutable; the pending result is stored with its flag
        // before the listener is attached.
        Map map = (Map) cached.primary;
        BasePendingResult basePendingResult = (BasePendingResult) this.resultSink;
        map.put(basePendingResult, valueOf);
        
        basePendingResult.addStatusListener(new PendingResultCallback(cached, basePendingResult));
    }
}
