package unnamed;

import androidx.window.core.SpecificationComputer;

/**
 * Adds no members of its own to CoroutineBuilders; subclasses supply behavior.
 */
public abstract class AbstractResult
        extends SpecificationComputer
{
}
