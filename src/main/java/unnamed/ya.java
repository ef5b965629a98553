package unnamed;

import androidx.window.core.VerificationMode;

import kotlin.jvm.functions.Function1;

/**
 * androidx.window's FailedSpecification (private there): a value that failed a filter. It stays
 * failed; its value is withheld, and in strict mode (VerificationMode.STRICT) reading it throws.
 */
public final class ya extends CoroutineBuilders {
    public final Object value;
    public final String message;
    public final ConnectionTimeoutOptions logger;
    public final int flags;

    public ya(Object value, String message, ConnectionTimeoutOptions logger, int flags) {
        this.value = value;
        this.message = message;
        this.logger = logger;
        this.flags = flags;
    }

    @Override
    public CoroutineBuilders filter(String message, Function1 condition) {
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
