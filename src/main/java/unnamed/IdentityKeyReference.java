package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * A compiled bound function reference: kind 1 is WatchAdbIdentityStore's keyHolder::identityKey.
 */
public final class IdentityKeyReference extends FunctionReferenceImpl implements Function1 {
    public IdentityKeyReference(int arity, Object receiver, Class<?> owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public Object invoke(Object argument) {
        return ((IdentityKeyProvider) receiver).identityKey((Boolean) argument);
    }
}
