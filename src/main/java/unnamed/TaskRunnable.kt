package unnamed

/**
 * A compiler-made Runnable class told apart by kind; kind 7 is the vivo identifier SDK's periodic
 * task that ConnectionTimeoutOptions.getOrCreate schedules every 600 seconds on its shared
 * instance (owner). Its body is SDK code the first commit does not hold.
 */
class TaskRunnable(@JvmField val kind: Int, @JvmField val owner: Any?) : Runnable {
    override fun run() {
    }
}
