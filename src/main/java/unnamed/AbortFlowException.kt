package unnamed

import kotlinx.coroutines.CancellationException

/**
 * kotlinx.coroutines' AbortFlowException (internal there): stops a collection early; owner tells
 * which collector threw it.
 */
class AbortFlowException(@JvmField val owner: Any) : CancellationException("Flow was aborted, no more elements needed")
