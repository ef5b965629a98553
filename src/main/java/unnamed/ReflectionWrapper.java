/*
 * Kotlin callable reference that also acts as a one-argument function. computeReflected returns
 * this instance. invoke delegates to invokeReflected on the reflected callable, and it never
 * returns normally because of the trailing throw.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.CallableReference;
import kotlin.reflect.KCallable;

public final class ReflectionWrapper extends CallableReference implements Function1 {
	@Override
	public final Object invoke(Object obj) {
		invokeReflected();
		throw null;
	}

	public final void invokeReflected() {
		((ReflectionWrapper) (Function1) getReflected()).invokeReflected();
	}

	@Override
	public final KCallable computeReflected() {
		return this;
	}

	public ReflectionWrapper(Object obj, Class cls, String str, String str2) {
		// The final false is passed on as CallableReference's last constructor flag.
		super(obj, cls, str, str2, false);
	}
}
