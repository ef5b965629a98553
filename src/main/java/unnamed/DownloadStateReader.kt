package unnamed

/** The update download's state for Dart, read on the IO dispatcher by downloadStateCoroutine. */
fun readDownloadState(host: UpdateChannelHost): Map<*, *> =
    DownloadManager.INSTANCE.getStatus(host.activity)
