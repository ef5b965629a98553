package unnamed

/**
 * Hands the request straight to handleRequest with no queueing.
 */
suspend fun ReceiverSession.forwardRequest(request: QueuedRequest) {
        handleRequest(request)
    }
