package unnamed

/** A list value of the Connect IQ message serializer. */
class ListNode(@JvmField val items: ArrayList<TreeNode>) : TreeNode()
