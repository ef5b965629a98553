package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * Adds no members of its own to Environment.
 */
public interface ParentMarker
        extends CoroutineContext.Element
{
}
