package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * Adds nothing to Request; all behavior comes from subclasses.
 */
public abstract class AbstractSerializer
        implements CoroutineContext.Key
{
}
