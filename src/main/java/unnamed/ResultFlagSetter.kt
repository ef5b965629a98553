/*
 * Runs block, then sets the handled flag on the handle it returns.
 */
package unnamed

suspend fun Handle.setResultFlag(block: suspend (Handle) -> Handle): Handle {
        val result = block(this)
        result.handled.value.set(true)
        return result
    }
