package unnamed

/** The Connect IQ message serializer's string table: its strings and their encoded size. */
class StringPool : ArrayList<Any?>() {
    @JvmField
    var byteSize = 0
}
