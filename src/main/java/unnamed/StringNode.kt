package unnamed

/** A string value of the Connect IQ message serializer, with its offset in the string table. */
class StringNode(@JvmField val text: String) : TreeNode() {
    @JvmField
    var offset = 0
}
