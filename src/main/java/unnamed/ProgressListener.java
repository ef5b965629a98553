package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Hands BleTransport's progress to the request, which reports it to Dart. */
public final class ProgressListener implements Function1<ProgressInfo, Unit> {
    public final LocalTransferRequest request;
    public final int kind;

    public ProgressListener(LocalTransferRequest request, int kind) {
        this.request = request;
        this.kind = kind;
    }

    @Override
    public Unit invoke(ProgressInfo progress) {
        // Every update is passed on as it comes; nothing is throttled here.
        request.report(progress, false);
        return Unit.INSTANCE;
    }
}
