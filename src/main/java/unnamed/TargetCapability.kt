package unnamed

/** What the capability query says about the watch a book is queued for. */
enum class TargetCapability { CAPABLE, MISSING, QUERY_FAILED }
