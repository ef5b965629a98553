package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * The compiler-made initializer lambda of a lazy codec; kind 2 makes wakelock_plus's Pigeon codec
 * (WakelockPlusApiCodec) for WakelockApiSetup.codec.
 */
public final class CodecOptions implements Function0<Object> {
    public final int kind;

    public CodecOptions(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        // Each call makes a new codec, whatever the kind.
        return new WakelockPlusApiCodec();
    }
}
