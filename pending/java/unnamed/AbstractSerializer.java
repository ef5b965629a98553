package unnamed;

/**
 * Adds nothing to Request; all behavior comes from subclasses.
 */
public abstract class AbstractSerializer
        implements Request
{
}
