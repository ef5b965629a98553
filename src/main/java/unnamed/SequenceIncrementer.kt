package unnamed

import androidx.datastore.core.WriteScope

suspend fun WriteScope<Any?>.incrementAndEmit(
        counter: IntHolder,
        owner: ReceiverSession,
        value: Any?,
        shouldEmit: Boolean
    ) {
    // Sequence comes from the shared sequencer, so ids increase across collectors; recording
    // happens after emit, only when shouldEmit.
    val holder = owner.sequencer()
    val sequence = holder.nextId.value.incrementAndGet()
    counter.value = sequence
    writeData(value)
    if (shouldEmit) {
        owner.tracker.record(Message(value, value.hashCode(), counter.value))
    }
}
