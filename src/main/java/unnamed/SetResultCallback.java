/*
 * Runs a request against an IndexHandler and routes its outcome to a ResultCallback. doExecute
 * completes the callback's task with false, and failures become exceptions set on the callback.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;

import com.google.android.gms.common.api.Status;

public final class SetResultCallback extends CallbackBase {
    public final ResultCallback completer;

    public SetResultCallback(ResultCallback completer) {
        super(4);
        this.completer = completer;
    }

    @Override
    public void onFailure(Status status) {
        // A failed Status is wrapped in StatusException so it can go through setException.
        StatusException statusException = new StatusException(status);
        this.completer.setException(statusException);
    }

    @Override
    public void onException(RuntimeException runtimeException) {
        this.completer.setException(runtimeException);
    }

    @Override
    public void run(IndexHandler handler) throws DeadObjectException {
        try {
            doExecute(handler);
        } catch (DeadObjectException e) {
            onFailure(StatusHelper.fromRemoteException(e));
            throw e;
        } catch (RemoteException e) {
            onFailure(StatusHelper.fromRemoteException(e));
        } catch (RuntimeException e) {
            this.completer.setException(e);
        }
    }

    @Override
    public void track(ResultTracker tracker, boolean z) {
    }

    @Override
    public boolean autoResolvesFeatures(IndexHandler handler) {
        // Throws ClassCastException when the listeners map holds a value for the null key, and
        // otherwise reports no automatic feature resolution.
        if (handler.listeners.get(null) != null) {
            throw new ClassCastException();
        }
        return false;
    }

    @Override
    public Feature[] getRequiredFeatures(IndexHandler handler) {
        if (handler.listeners.get(null) != null) {
            throw new ClassCastException();
        }
        return null;
    }

    public void doExecute(IndexHandler handler) throws RemoteException {
        // The null-key entry is removed first, and a non-null removed value raises
        // ClassCastException before the task is touched.
        if (handler.listeners.remove(null) != null) {
            throw new ClassCastException();
        }
        ResultCallback completer = this.completer;
        Boolean result = Boolean.FALSE;
        ActionEvent task = completer.task;
        // completes the task with false unless it is already complete
        synchronized (task.lock) {
            if (task.complete) {
                return;
            }
            // The flag and the result are set together under the lock, and drain runs after it is
            // released, so listeners never hold task.lock.
            task.complete = true;
            task.result = result;
        }
        ((TaskQueue) task.listeners).drain(task);
    }
}
