package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * Adds no members of its own to CoroutineContext.Element.
 */
public interface ParentMarker
        extends CoroutineContext.Element
{
}
