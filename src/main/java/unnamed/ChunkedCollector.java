/*
 * Declares one operation that builds a CollectableFlow from a coroutine context and two ints.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface ChunkedCollector extends CollectableFlow {

   CollectableFlow collectChunks(CoroutineContext createListBuilder, int context, int size);
}
