package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.aldalin.wristtale.wearos.WearOsReceiptListenerService;

/** The listener service's handler: data events are handled on its thread, one after another. */
public final class ServiceHandler extends Handler {
    public final WearOsReceiptListenerService service;

    public ServiceHandler(WearOsReceiptListenerService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    /** Stops the thread once the events already posted are handled. */
    public void shutdown() {
        // quitSafely runs the messages already due but drops delayed ones not yet due; later posts
        // are refused.
        getLooper().quitSafely();
    }
}
