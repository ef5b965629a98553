package unnamed;

public final class ReflectionWrapper extends ReflectionBase implements ReflectiveInvoker {
	@Override
	public final Object dispatch(Object obj) {
		invokeReflected();
		throw null;
	}

	public final void invokeReflected() {
		((ReflectionWrapper) (ReflectiveInvoker) getReflected()).invokeReflected();
	}

	@Override
	public final ReflectedMember computeReflected() {
		Reflect.a.getClass();
		return this;
	}

	public ReflectionWrapper(Object obj, Class cls, String str, String str2) {
		super(obj, cls, str, str2);
	}
}
