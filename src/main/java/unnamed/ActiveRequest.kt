package unnamed

import kotlinx.coroutines.CompletableDeferred

/**
 * The one message a transfer waits an answer for: the answer's type, for a chunk its chapter and
 * part, and the answer (true = acked).
 */
class ActiveRequest(
    @JvmField val type: String,
    @JvmField val chapterIndex: Int?,
    @JvmField val partIndex: Int?,
    @JvmField val response: CompletableDeferred<Boolean>,
)
