package unnamed

import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URISyntaxException
import java.util.concurrent.CancellationException

// The app-update HTTP code: validateUpdateUri, openUpdateConnection and copyUpdatePackage.
class UpdateConnection {
    companion object {
        @Throws(URISyntaxException::class)
        fun validateUpdateUri(url: String): URI {
            val uri = URI(url)
            val scheme = uri.scheme
            // Only https with a non-blank host and no user info or fragment is accepted. Port -1
            // means no explicit port.
            if (scheme != null && scheme.equals("https", ignoreCase = true)) {
                val host = uri.host
                if (host != null && !host.isBlank() && uri.rawUserInfo == null && uri.rawFragment == null) {
                    val port = uri.port
                    if (port in -1..65535) {
                        return uri
                    }
                }
            }
            throw IllegalArgumentException("Invalid update URL")
        }

        @Throws(IOException::class, URISyntaxException::class)
        fun openUpdateConnection(url: String, configurer: ConnectionConfigurer): HttpURLConnection {
            var uri = validateUpdateUri(url)
            // At most six requests are made: the first plus five redirects. After that the call
            // fails with "Too many redirects".
            for (attempt in 0 until 6) {
                // Each attempt opens a fresh connection to the URI of the current hop.
                val connection = uri.toURL().openConnection() as HttpURLConnection
                // The configurer runs first, so the settings below override anything it sets for
                // redirects, timeouts or Accept-Encoding.
                configurer.configure(connection)
                try {
                    // Redirects are followed by hand so every hop passes validateUpdateUri again
                    // and cannot leave https.
                    connection.instanceFollowRedirects = false
                    // 15,000 ms is 15 s to connect, and 30,000 ms is 30 s for each read.
                    connection.connectTimeout = 15000
                    connection.readTimeout = 30000
                    // Asks the server for the body without any content encoding.
                    connection.setRequestProperty("Accept-Encoding", "identity")
                    val responseCode = connection.responseCode
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        return connection
                    }
                    // 301, 302, 303, 307 and 308 are followed. Any other non-200 code fails.
                    if (responseCode != 307 && responseCode != 308) {
                        when (responseCode) {
                            HttpURLConnection.HTTP_MOVED_PERM, HttpURLConnection.HTTP_MOVED_TEMP, HttpURLConnection.HTTP_SEE_OTHER -> {
                            }
                            else -> throw IOException("Update server rejected download")
                        }
                    }
                    // A redirect without a Location header fails, and that hop's connection is
                    // closed through the catch below.
                    val location = connection.getHeaderField("Location") ?: throw IOException("Missing redirect")
                    // A relative Location is resolved against the current URI before validation.
                    uri = validateUpdateUri(uri.resolve(location).toString())
                } catch (e: Exception) {
                    // Any failure in this hop closes its connection before rethrowing. A 200
                    // connection is returned open for the caller to close.
                    connection.disconnect()
                    throw e
                }
                // The redirect response is closed before the next hop.
                connection.disconnect()
            }
            // Reached when the sixth response is still a redirect.
            throw IOException("Too many redirects")
        }

        @Throws(IOException::class)
        fun copyUpdatePackage(
            input: InputStream,
            output: FileOutputStream,
            expectedLength: Long,
            isCancelled: () -> Boolean,
            onProgress: (Long, Long) -> Unit
        ) {
            // 268,435,456 bytes is 256 MiB. A negative expectedLength means unknown, and
            // onProgress then gets a total of 0.
            if (expectedLength > 268435456L) {
                throw IllegalArgumentException("Update package too large")
            }
            // Reads go through a 64 KiB buffer, at most 65,536 bytes per read.
            val buffer = ByteArray(65536)
            onProgress(0L, if (expectedLength < 0L) 0L else expectedLength)
            var copied = 0L
            // Cancellation and interrupts are checked only between reads, so a blocked read delays
            // them until it returns.
            while (!isCancelled() && !Thread.currentThread().isInterrupted) {
                val read = input.read(buffer)
                if (read < 0) {
                    // End of stream is an error if nothing was read, or if a known length was not
                    // reached exactly.
                    if (copied == 0L || expectedLength >= 0L && copied != expectedLength) {
                        throw IOException("Incomplete update package")
                    }
                    return
                }
                // A zero-byte read adds nothing and loops back to check cancellation again.
                if (read != 0) {
                    copied += read.toLong()
                    // Limits are checked before writing, so the chunk that crosses a limit is
                    // never written.
                    if (copied > 268435456L || expectedLength >= 0L && copied > expectedLength) {
                        throw IOException("Update package too large")
                    }
                    output.write(buffer, 0, read)
                    // Called after each write. For example, two full reads of a 1,000,000-byte
                    // package report 131,072 of 1,000,000.
                    onProgress(copied, if (expectedLength < 0L) 0L else expectedLength)
                }
            }
            // Leaving the loop without end of stream means cancelled or interrupted. The partial
            // output is left to the caller.
            throw CancellationException()
        }
    }
}
