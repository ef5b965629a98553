package unnamed

class FlowEmitter2(private val collector: FlowCollector2) {
    suspend operator fun invoke(value: Any?) {
        // Forwards each value to the collector unchanged, suspending while it emits.
        collector.emit(value)
    }
}
