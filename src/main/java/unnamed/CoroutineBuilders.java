package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * androidx.window's SpecificationComputer as the app's copies of its specifications see it:
 * ValueWrapper (ValidSpecification) and ya (FailedSpecification). filter is require, getValue is
 * compute.
 */
public abstract class CoroutineBuilders {
    public abstract CoroutineBuilders filter(String message, Function1 condition);

    public abstract Object getValue();
}
