package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * A source whose values are delivered to a FlowCollector within a suspending call.
 */
public interface CollectableFlow {

   /** Delivers this flow's values to the given [collector]. */
   Object collect(FlowCollector collector, Continuation continuation);

}
