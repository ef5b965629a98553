/*
 * Takes the next sequence number into counter, then writes value. When shouldEmit is set, it
 * records value, its hash and that number in the tracker.
 */
package unnamed

import androidx.datastore.core.WriteScope
import kotlin.jvm.internal.Ref

suspend fun WriteScope<Any?>.incrementAndEmit(
        counter: Ref.IntRef,
        owner: DataStoreImpl,
        value: Any?,
        shouldEmit: Boolean
    ) {
    val holder = owner.sequencer()
    val sequence = holder.nextId.value.incrementAndGet()
    counter.element = sequence
    writeData(value)
    if (shouldEmit) {
        owner.tracker.record(MessageItem(value, value.hashCode(), counter.element))
    }
}
