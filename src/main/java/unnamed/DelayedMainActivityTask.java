package unnamed;

import android.os.Handler;

import com.aldalin.wristtale.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One runnable for two delayed callbacks; the constructor used sets mode to 0 or 1 and so picks
 * the callback.
 */
public final class DelayedMainActivityTask implements Runnable {
    public final int mode;
    public final String message;
    public final AtomicBoolean cancelled;
    public final Handler handler;
    public final long delayMillis;
    public final MainActivity activity;
    public final MethodChannel.Result result;

    public DelayedMainActivityTask(String message, AtomicBoolean cancelled, Handler handler, long delayMillis, MainActivity activity, MethodChannel.Result result) {
        // Mode 0 runs the app-check timeout path.
        this.mode = 0;
        this.message = message;
        this.cancelled = cancelled;
        this.handler = handler;
        this.delayMillis = delayMillis;
        this.activity = activity;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity.onAppCheckTimeout(this.message, this.cancelled, this.handler, this.delayMillis, this.activity, this.result);
                return;
            default:
                MainActivity.onOpenWatchAppTimeout(this.message, this.cancelled, this.handler, this.delayMillis, this.activity, this.result);
                return;
        }
    }

    /**
     * Mode 1 runs the open-watch-app timeout. The argument order differs from the other
     * constructor only to tell the two overloads apart.
     */
    public DelayedMainActivityTask(AtomicBoolean cancelled, Handler handler, long delayMillis, String message, MainActivity activity, MethodChannel.Result result) {
        this.mode = 1;
        this.cancelled = cancelled;
        this.handler = handler;
        this.delayMillis = delayMillis;
        this.message = message;
        this.activity = activity;
        this.result = result;
    }
}
