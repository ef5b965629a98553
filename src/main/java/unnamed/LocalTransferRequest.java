package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.aldalin.wristtale.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One local book send as Dart asked for it, with its one-shot reply: the first success or error
 * answers Dart, later ones are dropped.
 */
public final class LocalTransferRequest {
    public final String filePath;
    public final String bookId;
    public final String secret;
    public final boolean useWifi;
    public final String expectedId;
    public final String id;
    public final MethodChannel.Result result;
    /**
     * Whichever of success or error wins the compare-and-set answers; a MethodChannel result can
     * be answered only once.
     */
    public final AtomicBoolean done = new AtomicBoolean(false);
    /**
     * volatile so that a snapshot written on one thread is seen by reads on others.
     */
    public volatile ProgressInfo progress;

    public LocalTransferRequest(String filePath, String bookId, String secret, boolean useWifi, String expectedId,
            String id, MethodChannel.Result result) {
        this.filePath = filePath;
        this.bookId = bookId;
        this.secret = secret;
        this.useWifi = useWifi;
        this.expectedId = expectedId;
        this.id = id;
        this.result = result;
    }

    /**
     * A second success, or a success after an error, is dropped without notice.
     */
    public void success(Map<?, ?> stats) {
        if (done.compareAndSet(false, true)) {
            result.success(stats);
        }
    }

    public void error(String code, String message) {
        if (done.compareAndSet(false, true)) {
            result.error(code, message, null);
        }
    }

    /** Cancel and the permission refusal answer through here. */
    public void onError(String code, String message) {
        error(code, message);
    }

    /** Posts a progress snapshot to the main thread, where ProgressReporter sends it to Dart. */
    public void report(ProgressInfo progress, boolean force) {
        // Without an activity the snapshot is dropped, not queued.
        MainActivity activity = BleState.activity;
        if (activity != null) {
            // Posts made from one thread run on the main looper in the order they were posted.
            new Handler(Looper.getMainLooper()).post(new ProgressReporter(activity, this, force, progress));
        }
    }
}
