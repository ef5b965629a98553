package unnamed

/** An unidentified tracker that MultiHandler tells each index it handles. */
interface IndexTracker {
    fun track(index: Int)
}
