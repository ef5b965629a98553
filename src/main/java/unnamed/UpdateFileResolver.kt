package unnamed

import java.io.File

/**
 * The completed update package, read on the IO dispatcher by installUpdateCoroutine. The package
 * is verified again, and must still have the hash recorded when it completed, before it is handed
 * to the installer.
 */
fun resolveUpdateFile(host: UpdateChannelHost): File {
    // checkNotNull and check throw IllegalStateException with their own message, so each failed
    // step can be told apart.
    val record = checkNotNull(DownloadManager.getRecord(host.activity)) { "No update download" }
    check(record.getString("state") == "completed") { "Update download is not complete" }
    val file = DownloadManager.getUpdateFile(host.activity, record.getString("id"), false)
    // The hash of the file as it is now, compared with the hash stored when the download
    // completed.
    val sha256 = DownloadManager.verifyPackage(host.activity, file, record.getJSONObject("versionInfo"))
    check(sha256 == record.optString("sha256")) { "Update package changed" }
    return file
}
