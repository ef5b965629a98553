package unnamed

import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicBoolean
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

open class FileStreamScope(private val file: File) : Releasable {
    private val closed = AtomicBoolean(false)
    /**
     * Throws once closed; a missing file yields emptyPreferences() instead of an exception.
     */
    open suspend fun readFile(): Preferences {
        check(!closed.get()) { "This scope has already been closed." }
        try {
            return file.inputStream().use { ConnectionTimeoutOptions.readFrom(it) }
        } catch (_: FileNotFoundException) {
            // Retry once if the file has appeared meanwhile, otherwise return the default.
            if (file.exists()) {
                return file.inputStream().use { ConnectionTimeoutOptions.readFrom(it) }
            }
            return emptyPreferences()
        }
    }

    override fun close() {
        // Only blocks later reads; a read already running continues.
        closed.set(true)
    }
}
