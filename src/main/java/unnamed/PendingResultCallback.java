package unnamed;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Map;

/** Play services' internal status listener: once a tracked pending result completes, it leaves the tracker's map (MultiHandler's primary). */
public final class PendingResultCallback implements PendingResult.StatusListener {
    public final MultiHandler tracker;
    public final PendingResult<?> result;

    public PendingResultCallback(MultiHandler tracker, PendingResult<?> result) {
        this.tracker = tracker;
        this.result = result;
    }

    /**
     * Removing the finished result keeps the tracker's map from holding it; primary must be a Map
     * keyed by results.
     */
    @Override
    public void onComplete(Status status) {
        ((Map<?, ?>) tracker.primary).remove(result);
    }
}
