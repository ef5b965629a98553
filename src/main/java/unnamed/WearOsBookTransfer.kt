package unnamed

import android.content.Context
import android.os.ParcelFileDescriptor
import android.util.JsonReader
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.wearable.Asset
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.tasks.await

/**
 * The Wear OS side of the book transfer (the BookTransferHost role of the merged
 * ConnectionTimeoutOptions): lists the watches that run the app and queues a book for one of them
 * as a data item with the book as an asset.
 */
object WearOsBookTransfer {
    /** The capability the watch app advertises (its android_wear_capabilities). */
    const val CAPABILITY = "wristtale_reader"

    /**
     * The map always has available and targets, and errorCode appears only when available is
     * false. Exceptions other than cancellation become CAPABILITY_QUERY_FAILED.
     */
    suspend fun queryNodes(context: Context): Map<String, Any?> {
        // A non-zero result means the required Play services version is unusable. The map keeps
        // the success keys, with an empty target list.
        if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            return mapOf(
                "available" to false,
                "errorCode" to "PLAY_SERVICES_UNAVAILABLE",
                "targets" to emptyList<Any?>()
            )
        }
        return try {
            val client = Wearable.getCapabilityClient(context)
            // Filter 0 asks for all nodes with the capability, and filter 1 asks only for
            // reachable ones.
            val capableNodes = client.getCapability(CAPABILITY, 0).await().nodes
            val reachableNodes = client.getCapability(CAPABILITY, 1).await().nodes
            // These are the node ids from the second query. A capable node is marked reachable
            // only if its id appears here.
            val reachable = reachableNodes.mapTo(LinkedHashSet()) { it.id }
            // Sorting by display name, then id, keeps the list order stable even when several
            // nodes share a name.
            val targets = capableNodes
                .sortedWith(compareBy<Node>({ it.displayName }, { it.id }))
                .map { node ->
                    mapOf(
                        "id" to node.id,
                        "name" to (node.displayName.takeUnless { it.isBlank() } ?: ""),
                        "reachable" to reachable.contains(node.id),
                        "nearby" to node.isNearby
                    )
                }
            // available is true even when no watch has the capability, and targets is then empty.
            mapOf("available" to true, "targets" to targets)
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than reported as CAPABILITY_QUERY_FAILED.
            throw e
        } catch (e: Exception) {
            mapOf(
                "available" to false,
                "errorCode" to "CAPABILITY_QUERY_FAILED",
                "targets" to emptyList<Any?>()
            )
        }
    }

    /**
     * Checks run in order: file, source key, target, export key, Play services, then the watch.
     * The first failure is returned as an error map, and nothing is queued.
     */
    suspend fun queueBookTransfer(
        context: Context, path: String, targetNodeId: String, sourceKey: String
    ): Map<String, Any?> {
        // Canonicalizing resolves "..", symlinks and relative parts before the directory check, so
        // the file is judged by where it really points. If canonicalizing fails, the file is
        // rejected.
        val requested = runCatching { File(path).canonicalFile }.getOrNull()
        val file = if (requested != null) {
            val filesDir = runCatching { context.filesDir.canonicalFile }.getOrNull()
            if (filesDir != null) {
                // Only regular files inside the app's private files directory are accepted
                val prefix = filesDir.path.trimEnd(File.separatorChar) + File.separator
                if (requested.path.startsWith(prefix) && requested.isFile) {
                    // The size must be 1 to 52,428,800 bytes (50 MiB). Empty files and anything
                    // larger are reported as FILE_INVALID.
                    if (requested.length() in 1L..52_428_800L) requested else null
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
        // Every path failure, including a canonicalization error, is reported as FILE_INVALID.
        if (file == null) {
            return errorResult("FILE_INVALID", "The export is not a readable private app file")
        }
        // The source key must be 1 to 200 characters and not all whitespace.
        if (sourceKey.isBlank() || sourceKey.length > 200) {
            return errorResult("SOURCE_KEY_INVALID", "Invalid source key")
        }
        if (targetNodeId.isBlank()) {
            return errorResult("INVALID_ARGUMENTS", "Missing target node")
        }
        // Only a top-level "sourceKey" is read, and reading stops at the first one. A file that is
        // not a JSON object, lacks the key or fails to parse yields null, which reports
        // SOURCE_KEY_MISMATCH.
        val exportedKey = runCatching {
            FileInputStream(file).use { stream ->
                JsonReader(InputStreamReader(stream, Charsets.UTF_8)).use { reader ->
                    reader.beginObject()
                    var found: String? = null
                    while (reader.hasNext()) {
                        if (reader.nextName() == "sourceKey") {
                            found = reader.nextString()
                            break
                        }
                        reader.skipValue()
                    }
                    found
                }
            }
        }.getOrNull()
        // Exact, case-sensitive match. Since sourceKey is non-blank by now, a null read never
        // matches.
        if (exportedKey != sourceKey) {
            return errorResult("SOURCE_KEY_MISMATCH", "Export source key mismatch")
        }
        // Play services is checked only after all local argument checks, so malformed requests are
        // reported as such even when it is unavailable.
        if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            return errorResult("PLAY_SERVICES_UNAVAILABLE", "Google Play services is unavailable")
        }
        // The watch is confirmed before the file is hashed, so no hashing is done for a watch that
        // cannot take the book.
        when (checkCapability(context, targetNodeId)) {
            TargetCapability.CAPABLE -> {
            }
            TargetCapability.MISSING -> {
                return errorResult("TARGET_NOT_CAPABLE", "The selected watch no longer advertises WristTale")
            }
            TargetCapability.QUERY_FAILED -> {
                return errorResult("CAPABILITY_QUERY_FAILED", "Could not verify the selected watch")
            }
        }
        // The length is read once and reused for the pending record, the payload "bytes" and the
        // result.
        val length = file.length()
        val fileDigest = MessageDigest.getInstance("SHA-256")
        FileInputStream(file).use { stream ->
            val buffer = ByteArray(8192)
            // Reads in 8 KiB blocks until end of stream, and zero-byte reads add nothing to the
            // digest.
            while (true) {
                val read = stream.read(buffer)
                if (read < 0) {
                    break
                }
                if (read > 0) {
                    fileDigest.update(buffer, 0, read)
                }
            }
        }
        // Each digest byte becomes two lowercase hex digits, giving 64 characters. "%02x" formats
        // a Byte as unsigned, so -1 gives "ff".
        val sha256 = fileDigest.digest().joinToString("") { "%02x".format(it) }
        // The NUL byte keeps the two parts apart, so ("ab", "c") and ("a", "bc") hash differently.
        // The path depends only on the watch and the source key, so repeat transfers of one book
        // to one watch reuse the same data path, and the nonce tells them apart.
        val pathDigest = MessageDigest.getInstance("SHA-256")
            .digest((targetNodeId + "\u0000" + sourceKey).toByteArray(Charsets.UTF_8))
        // The path is "/wristtale/books/" followed by 64 hex characters.
        val dataPath = "/wristtale/books/" + pathDigest.joinToString("") { "%02x".format(it) }
        return try {
            val nonce = UUID.randomUUID().toString()
            // A timeout here is caught below as "Wear OS queue timed out", like a timed-out put.
            val localNodeId: String = TimedCall.runWithTimeout(LocalNodeIdQuery(context, null))
            // The pending transfer is recorded before the data item is put. It carries the same
            // nonce, path, length and hash that go into the payload.
            PendingTransfers.record(
                context,
                PendingTransfer(nonce, targetNodeId, localNodeId, sourceKey, length, sha256, dataPath)
            )
            // use closes the descriptor whether the put returns or throws.
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
                val request = PutDataMapRequest.create(dataPath)
                val dataMap = request.dataMap
                dataMap.putString("targetNodeId", targetNodeId)
                dataMap.putString("sourceKey", sourceKey)
                dataMap.putLong("bytes", length)
                dataMap.putString("sha256", sha256)
                // The asset is built from the open descriptor, so the put has to run inside this
                // use block, before the descriptor closes.
                dataMap.putAsset("bookAsset", Asset.createFromFd(descriptor))
                dataMap.putString("nonce", nonce)
                // The put waits under the same timeout as the node id query.
                TimedCall.runWithTimeout(PutBookDataItem(context, request, null))
            }
            // The success map has queued set to true, and an error map never has that key.
            mapOf(
                "path" to dataPath,
                "bytes" to length,
                "sha256" to sha256,
                "nonce" to nonce,
                "queued" to true
            )
        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException is a CancellationException, so this clause must stay
            // ahead of the rethrow below. Otherwise a timeout would escape as cancellation.
            errorResult("PUT_DATA_FAILED", "Wear OS queue timed out")
        } catch (e: CancellationException) {
            // Real cancellation is rethrown so the coroutine stops instead of reporting a failed
            // put.
            throw e
        } catch (e: Exception) {
            errorResult("PUT_DATA_FAILED", "Could not queue the book")
        }
    }

    /**
     * Returns MISSING only when the query answers false, and QUERY_FAILED when it cannot answer at
     * all.
     */
    suspend fun checkCapability(context: Context, nodeId: String): TargetCapability {
        return try {
            val capable: Boolean = TimedCall.runWithTimeout(TargetCapabilityQuery(context, nodeId, null))
            if (capable) TargetCapability.CAPABLE else TargetCapability.MISSING
        } catch (e: TimeoutCancellationException) {
            // A timeout counts as QUERY_FAILED, not MISSING, so callers can tell "not advertised"
            // from "could not ask". This clause must precede the CancellationException rethrow.
            TargetCapability.QUERY_FAILED
        } catch (e: CancellationException) {
            // Cancellation propagates rather than turning into QUERY_FAILED.
            throw e
        } catch (e: Exception) {
            TargetCapability.QUERY_FAILED
        }
    }

    /**
     * Error maps hold only error and message, so callers can tell them from a queued result.
     */
    fun errorResult(errorCode: String, message: String) =
        mapOf("error" to errorCode, "message" to message)
}
