package unnamed

/**
 * recyclerview's ViewBoundsCheck.BoundFlags (package-private there): a child's bounds against the
 * parent's, tested against the wanted flags. Each group of four bits compares one child edge with
 * one parent edge: greater than, equal, less than.
 */
class LayoutState {
    @JvmField var flags = 0
    @JvmField var parentStart = 0
    @JvmField var parentEnd = 0
    @JvmField var childStart = 0
    @JvmField var childEnd = 0

    /**
     * Maps a comparison to one bit (1 greater, 2 equal, 4 less), which is then shifted into the
     * edge pair's group.
     */
    private fun compare(x: Int, y: Int): Int = if (x > y) 1 else if (x == y) 2 else 4

    fun matches(): Boolean {
        // An empty group sets no condition; otherwise the actual relation's bit must be wanted.
        // Example: flags 0x3 accepts childStart >= parentStart.
        if (flags and 0x7 != 0 && flags and (compare(childStart, parentStart) shl 0) == 0) return false
        if (flags and 0x70 != 0 && flags and (compare(childStart, parentEnd) shl 4) == 0) return false
        if (flags and 0x700 != 0 && flags and (compare(childEnd, parentStart) shl 8) == 0) return false
        if (flags and 0x7000 != 0 && flags and (compare(childEnd, parentEnd) shl 12) == 0) return false
        return true
    }
}
