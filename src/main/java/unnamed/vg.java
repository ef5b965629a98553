package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * A compiled bound function reference; kind 1 is WatchAdbIdentityStore's keyHolder::identityKey,
 * whose a(create) is its invoke.
 */
public final class vg extends FunctionReferenceImpl implements Function1 {
    public vg(int arity, Object receiver, Class<?> owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
    }

    public final Object a(Object argument) {
        return invoke(argument);
    }

    @Override
    public Object invoke(Object argument) {
        return ((IdentityKeyProvider) receiver).identityKey((Boolean) argument);
    }
}
