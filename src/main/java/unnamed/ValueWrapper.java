package unnamed;

import kotlin.jvm.functions.Function1;

public final class ValueWrapper
        extends CoroutineBuilders
{
    public final Object value;
    public final int flags;
    public final ConnectionTimeoutOptions scope;

    public ValueWrapper(Object value, int flags, ConnectionTimeoutOptions coroutineContext) {
        this.value = value;
        this.flags = flags;
        this.scope = coroutineContext;
    }

    @Override
    public final CoroutineBuilders filter(String message, Function1 condition) {
        Object obj = this.value;
        // A condition result that is not a Boolean fails here with ClassCastException.
        if (((Boolean) condition.invoke(obj)).booleanValue()) {
            return this;
        }
        return new ya(obj, message, this.scope, this.flags);
    }

    @Override
    public final Object getValue() {
        return this.value;
    }
}
