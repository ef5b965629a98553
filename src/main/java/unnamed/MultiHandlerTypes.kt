package unnamed

import com.google.android.gms.tasks.OnCompleteListener
import com.google.crypto.tink.internal.PrimitiveConstructor
import com.google.crypto.tink.internal.PrimitiveWrapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The library types MultiHandler's roles name, as kotlinx, Play services and Tink give them. */

/** kotlinx's Flow, which MultiHandler's flow-operator kinds (8, 9 and the filter) are. */
typealias FlowProducer = Flow<Any?>

/** The upstream flow of MultiHandler's onStart kind (8). */
typealias SourceFlow = Flow<Any?>

/** The action of kotlinx's onStart operator, run on a collector before the upstream flow. */
typealias CollectorAction = suspend (FlowCollector<Any?>) -> Unit

/** The predicate of kotlinx's dropWhile operator (StatefulCollector). */
typealias DropWhilePredicate = suspend (Any?) -> Boolean

/** The predicate of kotlinx's takeWhile operator (FilteringCollector). */
typealias CollectorPredicate = suspend (Any?) -> Any?


/** Play services' task completion listener (MultiHandler's pending-result tracker). */
typealias CompletionListener = OnCompleteListener<Any?>

/** Tink's primitive constructor, which MultiHandler's registry kind (19) registers. */
typealias PrimitiveFactory = PrimitiveConstructor<*, *>

/** Tink's primitive wrapper, which MultiHandler's registry kind (19) registers. */
typealias WrapperEntry = PrimitiveWrapper<*, *>
