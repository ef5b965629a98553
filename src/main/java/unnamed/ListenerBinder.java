package unnamed;

import com.aldalin.wristtale.wearos.WearOsReceiptListenerService;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.internal.IWearableListener;

/** The binder Play services calls with data events; each batch is handled on the service's thread. */
public final class ListenerBinder extends IWearableListener.Stub {
    public final WearOsReceiptListenerService service;

    public ListenerBinder(WearOsReceiptListenerService service) {
        this.service = service;
    }

    @Override
    public void onDataChanged(DataHolder events) {
        // Checking destroyed and posting under the service's lock makes them one step for any
        // writer holding the same lock.
        synchronized (service.lock) {
            // After onDestroy the batch is dropped, as Play services' own listener does.
            if (service.destroyed || !service.serviceHandler.post(() -> {
                try {
                    service.reconcileReceipts(new DataEventBatch(events));
                } finally {
                    // Closed even when reconcile throws, so the holder is not left open.
                    events.close();
                }
            })) {
                // Closed here when nothing was posted: the service is gone or the handler's looper
                // is quitting.
                events.close();
            }
        }
    }
}
