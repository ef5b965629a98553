/*
 * Holds a value that has passed checks so far, along with flags and a ConnectionTimeoutOptions.
 * filter keeps this object when the condition accepts the value, otherwise it returns a
 * FailedSpecification carrying the value, message, logger and flags.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class ValidSpecification
        extends SpecificationComputer
{
    public final Object value;
    public final int flags;
    public final ConnectionTimeoutOptions logger;

    public ValidSpecification(Object value, int flags, ConnectionTimeoutOptions logger) {
        this.value = value;
        this.flags = flags;
        this.logger = logger;
    }

    @Override
    public final SpecificationComputer filter(String message, Function1 condition) {
        Object obj = this.value;
        // The condition must return a Boolean: null throws on unboxing.
        if (((Boolean) condition.invoke(obj)).booleanValue()) {
            return this;
        }
        return new FailedSpecification(obj, message, this.logger, this.flags);
    }

    @Override
    public final Object getValue() {
        return this.value;
    }
}
