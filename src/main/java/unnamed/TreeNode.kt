package unnamed

/** A value of the Connect IQ message serializer that MultiHandler collects strings from (strings, lists and maps of values). */
open class TreeNode
