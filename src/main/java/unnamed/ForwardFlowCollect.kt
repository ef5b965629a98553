/*
 * Collects the operator's upstream flow straight into the given collector, with no channel or
 * buffer between them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChannelFlowOperator

internal suspend fun forwardFlowCollectSuspend(operator: ChannelFlowOperator<Any?, Any?>, collector: FlowCollector<Any?>) {
    operator.flow.collect(collector)
}
