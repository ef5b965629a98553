/*
 * Resolves the update file on the IO dispatcher, then opens it in the system package installer
 * through a FileProvider content URI, answering true once the activity starts, or
 * UPDATE_INSTALL_FAILED on any exception.
 */
package unnamed

import android.content.Intent
import androidx.core.content.FileProvider
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun installUpdateCoroutine(
    host: UpdateChannelHost,
    result: MethodChannel.Result
) {
    try {
        val file = withContext(Dispatchers.IO) {
            resolveUpdateFile(host)
        }
        host.prepareInstall()
        val authority = host.activity.packageName + ".fileprovider"
        val uri = FileProvider.getUriForFile(host.activity, authority, file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // Without this read grant the installer could not open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        host.activity.startActivity(intent)
        result.success(true)
    } catch (_: Exception) {
        result.error("UPDATE_INSTALL_FAILED", "Could not open verified update", null)
    }
}
