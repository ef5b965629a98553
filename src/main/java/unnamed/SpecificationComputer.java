package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * androidx.window's SpecificationComputer as the app's copies of its specifications see it:
 * ValidSpecification and FailedSpecification. filter is require, getValue is compute.
 */
public abstract class SpecificationComputer {
    /**
     * filter returns a computer, so checks can be chained before getValue.
     */
    public abstract SpecificationComputer filter(String message, Function1 condition);

    public abstract Object getValue();
}
