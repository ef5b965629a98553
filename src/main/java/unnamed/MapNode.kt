package unnamed

/** A map value of the Connect IQ message serializer. */
class MapNode(@JvmField val map: Map<TreeNode, TreeNode>) : TreeNode()
