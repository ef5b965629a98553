package unnamed

/**
 * Walks source and, for each element whose check returns true, adds a SuspendStub to the captured
 * list; labels 1 and 2 are resume points after those checks.
 */
class ListCollectLoop(
    @JvmField val source: List<*>,
    @JvmField val target: ArrayList<SuspendStub>,
    completion: Continuation?
) : SuspendLambda(2, completion), Function2 {
    @JvmField
    var iterator: Iterator<*>? = null

    @JvmField
    var pending: Any? = null

    @JvmField
    var label: Int = 0

    @JvmField
    var captured: Any? = null

    override fun create(
        value: Any?,
        completion: Continuation?
    ): Continuation {
        val instance = ListCollectLoop(source, target, completion)
        // The first lambda argument becomes the accumulated result, which is returned when the
        // iterator runs out.
        instance.captured = value
        return instance
    }

    override fun invoke(
        p1: Any?,
        p2: Any?
    ): Any? = (create(p1, p2 as Continuation?) as ListCollectLoop).invokeSuspend(Unit.INSTANCE)

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Any?): Any? {
        var value = result
        val state = label
        val iterator: Iterator<*>
        val destination: MutableList<in SuspendStub>

        if (state != 0) {
            if (state != 1) {
                if (state != 2) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                iterator = this.iterator as Iterator<*>
                destination = captured as MutableList<in SuspendStub>
                CoroutineSupport.throwOnFailure(value)
            } else {
                val saved = pending
                iterator = this.iterator as Iterator<*>
                destination = captured as MutableList<in SuspendStub>
                CoroutineSupport.throwOnFailure(value)
                // A true check appends one stub and then throws, leaving label 2 so a resume
                // continues with the next element.
                if (value as Boolean) {
                    destination.add(SuspendStub(1, null))
                    captured = destination
                    this.iterator = iterator
                    pending = null
                    label = 2
                    throw NullPointerException()
                }
                // On false, the saved accumulator is restored and the loop moves on to the next
                // element.
                value = saved
            }
        } else {
            CoroutineSupport.throwOnFailure(value)
            value = captured
            iterator = source.iterator()
            destination = target
        }

        // Empty or finished source returns the accumulator unchanged.
        if (!iterator.hasNext()) {
            return value
        }
        // Only null elements pass the element cast
        if (iterator.next() != null) {
            throw ClassCastException()
        }
        captured = destination
        this.iterator = iterator
        // Iterator, destination and accumulator are stored before the throw so state 1 can rebuild
        // them.
        pending = value
        label = 1
        throw NullPointerException()
    }
}
