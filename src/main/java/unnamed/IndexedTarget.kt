package unnamed

/** An unidentified target that MultiHandler tests or acts on by index. */
interface IndexedTarget {
    fun test(index: Int): Boolean

    fun perform(index: Int)
}
