package unnamed

/** A compiler-made helper: the ordinal of an enum constant, as when-mappings index by it. */
object InlineSupport {
    @JvmStatic
    fun ordinalOf(value: Enum<*>): Int = value.ordinal
}
