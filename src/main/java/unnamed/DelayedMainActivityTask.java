/*
 * Defers one of two MainActivity timeout handlers as a Runnable that carries the label, shared
 * completion flag, Handler, start time, activity and Flutter result. The constructor used picks
 * the handler: the label-first form sets mode 0 for onAppCheckTimeout, and the AtomicBoolean-first
 * form sets mode 1 for onOpenWatchAppTimeout. Only the argument order tells the two forms apart.
 */
package unnamed;

import android.os.Handler;

import com.aldalin.wristtale.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DelayedMainActivityTask implements Runnable {
    public final int mode;
    public final String label;
    public final AtomicBoolean completed;
    public final Handler handler;
    public final long startTime;
    public final MainActivity activity;
    public final MethodChannel.Result result;

    public DelayedMainActivityTask(String label, AtomicBoolean completed, Handler handler, long startTime, MainActivity activity, MethodChannel.Result result) {
        this.mode = 0;
        this.label = label;
        this.completed = completed;
        this.handler = handler;
        this.startTime = startTime;
        this.activity = activity;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any mode other than 0, which here means 1, goes to the watch-app timeout.
        switch (this.mode) {
            case 0:
                MainActivity.onAppCheckTimeout(this.label, this.completed, this.handler, this.startTime, this.activity, this.result);
                return;
            default:
                MainActivity.onOpenWatchAppTimeout(this.label, this.completed, this.handler, this.startTime, this.activity, this.result);
                return;
        }
    }

    /**
     * Takes the same types as the other constructor in a different order, so swapping the
     * arguments changes which timeout runs.
     */
    public DelayedMainActivityTask(AtomicBoolean completed, Handler handler, long startTime, String label, MainActivity activity, MethodChannel.Result result) {
        this.mode = 1;
        this.completed = completed;
        this.handler = handler;
        this.startTime = startTime;
        this.label = label;
        this.activity = activity;
        this.result = result;
    }
}
