package unnamed;

/**
 * Adds no members of its own to CoroutineBuilders; subclasses supply behavior.
 */
public abstract class AbstractResult
        extends CoroutineBuilders
{
}
