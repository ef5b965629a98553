/*
 * Three fields serve several unrelated uses, chosen by constructor: a lock-guarded queue of
 * ActionListener objects, a bounds accumulator for points projected through a 4x4 matrix, and a
 * one-way binder call. enqueue and drain share lock and treat queue as an ArrayDeque created on
 * first use. Other constructors store arrays, strings or an ActiveCounter in the same fields, so
 * each method needs the instance built for it.
 */
package unnamed;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;

import java.util.ArrayDeque;

public final class TaskQueue {

    public final Object lock;

    public Object queue;

    public TaskQueue() {
        this.lock = new Object();
    }

    public void transact(ServiceCall request, ResultCallback callback) {
        ActiveCounter inner = (ActiveCounter) ((ActiveCounter) this.queue).payload;
        BinderProxy proxy = (BinderProxy) ((ServiceCallImpl) request).getService();
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(proxy.descriptor);
        int marker = ParcelHelper.marker;
        RequestParcelable data = (RequestParcelable) inner.payload;
        // A leading int of 0 marks an absent payload, and 1 marks a present one that follows.
        if (data == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            data.writeToParcel(parcel, 0);
        }
        try {
            // Transaction code 1 with flag 1 (IBinder.FLAG_ONEWAY) and no reply parcel; the
            // callback gets null once it is sent.
            proxy.remote.transact(1, parcel, null, 1);
        } catch (RemoteException e) {
            // The RemoteException is rethrown unchecked and setResult is skipped, but the parcel
            // is recycled either way.
            throw sneakyThrow(e);
        } finally {
            parcel.recycle();
        }
        callback.setResult(null);
    }

    public boolean draining;

    public TaskQueue(boolean draining, double[] matrix, double[] bounds) {
        this.draining = draining;
        this.lock = matrix;
        this.queue = bounds;
    }

    // Projects (x, y) through the 4x4 matrix and widens the bounds to include the result.
    public void updateBounds(double x, double y) {
        double scale;
        if (this.draining) {
            scale = 1.0d;
        } else {
            double[] matrix = (double[]) this.lock;
            // Perspective divide by w = m3*x + m7*y + m15; for example m3 = m7 = 0 and m15 = 2
            // halve both coordinates.
            scale = 1.0d / ((matrix[7] * y) + (x * matrix[3]) + matrix[15]);
        }
        double[] matrix = (double[]) this.lock;
        double projectedX = ((matrix[0] * x) + (matrix[4] * y) + matrix[12]) * scale;
        double projectedY = ((matrix[1] * x) + (matrix[5] * y) + matrix[13]) * scale;
        double[] bounds = (double[]) this.queue;
        // The bounds hold minX, maxX, minY, maxY. With the identity matrix and m12 = 5, point (2,
        // 3) projects to (7, 3).
        if (projectedX < bounds[0]) {
            bounds[0] = projectedX;
        } else if (projectedX > bounds[1]) {
            bounds[1] = projectedX;
        }
        if (projectedY < bounds[2]) {
            bounds[2] = projectedY;
        } else if (projectedY > bounds[3]) {
            bounds[3] = projectedY;
        }
    }

    public void enqueue(ActionListener task) {
        synchronized (this.lock) {
            if (((ArrayDeque) this.queue) == null) {
                this.queue = new ArrayDeque();
            }
            ((ArrayDeque) this.queue).add(task);
        }
    }

    public void drain(ActionEvent event) {
        synchronized (this.lock) {
            // A drain already in progress returns at once, and its loop picks up anything enqueued
            // meanwhile.
            if (((ArrayDeque) this.queue) == null || this.draining) {
                return;
            }
            this.draining = true;
        }
        while (true) {
            ActionListener next;
            synchronized (this.lock) {
                next = (ActionListener) ((ArrayDeque) this.queue).poll();
                if (next == null) {
                    this.draining = false;
                    return;
                }
            }
            // Listeners run outside the lock, so they can enqueue more work without blocking.
            next.onComplete(event);
        }
    }

    public TaskQueue(ActiveCounter counter, Feature[] features, boolean enabled) {
        this.queue = counter;
        this.lock = features;
        // Set only when features is non-null and enabled is true.
        this.draining = features != null && enabled;
    }

    public TaskQueue(String first, String second, boolean enabled) {
        this.queue = first;
        this.lock = second;
        this.draining = enabled;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
