package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * Adds nothing to CoroutineContext.Key; all behavior comes from subclasses.
 */
public abstract class AbstractSerializer
        implements CoroutineContext.Key
{
}
