package unnamed;

import androidx.window.core.VerificationMode;

import kotlin.jvm.functions.Function1;

/**
 * androidx.window's FailedSpecification (private there): a value that failed a filter. It stays
 * failed; its value is withheld, and in strict mode (VerificationMode.STRICT) reading it throws.
 */
public final class FailedSpecification extends SpecificationComputer {
    public final Object value;
    public final String message;
    public final ConnectionTimeoutOptions logger;
    public final int flags;

    public FailedSpecification(Object value, String message, ConnectionTimeoutOptions logger, int flags) {
        this.value = value;
        this.message = message;
        this.logger = logger;
        this.flags = flags;
    }

    @Override
    public SpecificationComputer filter(String message, Function1 condition) {
        return this;
    }

    @Override
    public Object getValue() {
        if (flags == VerificationMode.STRICT.ordinal()) {
            throw new IllegalStateException(message + " value: " + value);
        }
        return null;
    }
}
