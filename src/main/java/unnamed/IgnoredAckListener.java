package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The acknowledged-bytes callback of a Bluetooth send; the local send does not use it. */
public final class IgnoredAckListener implements Function1<Integer, Unit> {
    public final int kind;

    public IgnoredAckListener(int kind) {
        this.kind = kind;
    }

    @Override
    public Unit invoke(Integer acknowledged) {
        return Unit.INSTANCE;
    }
}
