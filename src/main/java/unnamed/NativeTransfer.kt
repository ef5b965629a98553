/*
 * Sends one book from the phone to a watch as a fixed series of messages, each of which waits for
 * a matching acknowledgement. runTransfer drives the whole series: a handshake, then
 * transfer_request and book_meta, then every chapter split into UTF-8 byte-limited chunks, then
 * transfer_complete. Every wait goes through the single activeRequest slot, guarded by lock. An
 * incoming ack fills that slot through completeRequest, which is called from outside this class,
 * so only one wait can be pending at a time. cancelRequested and failureReason are read between
 * steps to stop or redirect the run, and each state change is reported to stateListener as a
 * TransferStatus built by buildStatus.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray

class NativeTransfer(
  @JvmField
  val context: Context,
  @JvmField
  val transferConfig: Config,
  val stateListener: TransferListener,
) {
  /**
   * Cleared in runTransfer's finally block, however the run ends.
   */
  @JvmField
  @Volatile
  var active = true

  /**
   * runTransfer moves this through requesting, transferring and completing, and ends at completed,
   * failed or cancelled.
   */
  @JvmField
  @Volatile
  var state = "idle"

  /**
   * Stays "none" until a failure. The code also reads it for "watchBusy" and "watchStorageError",
   * but this class only writes those values back when the field already holds them.
   */
  @JvmField
  @Volatile
  var failureReason = "none"

  /**
   * The one pending wait. Registering a new request replaces any older one, and readers take it
   * under lock.
   */
  @JvmField
  @Volatile
  var activeRequest: ActiveRequest? = null

  /**
   * Set fresh for each handshake so that completeRequest can reject a handshake_ack meant for an
   * earlier probe.
   */
  @Volatile
  var probeId: String? = null

  /**
   * Nothing in this class sets this flag. It is checked before every send and between steps.
   */
  @JvmField
  @Volatile
  var cancelRequested: Boolean = false

  /**
   * Becomes true only once the watch has accepted transfer_request. Failures before that point
   * skip the transfer_cancel cleanup.
   */
  @Volatile
  var transferring: Boolean = false

  @JvmField
  @Volatile
  var finished: Boolean = false

  /**
   * Counted once at the start of a run over all chapters, using the same splitting the chunk loop
   * uses.
   */
  var totalPartCount: Int = 0
  /**
   * Derived from ackedChapters on every read, so it is never stored separately.
   */
  val sentChapterCount: Int get() = ackedChapters.size
  @JvmField
  var sentChunkCount: Int = 0

  @JvmField
  val lock = Any()
  @JvmField
  val ackedChunkKeys = mutableSetOf<Any>()
  @JvmField
  val ackedPartsByChapter = mutableMapOf<Int, MutableSet<Int>>()
  /**
   * Filled with chapter index → part count as each chapter starts sending.
   */
  @JvmField
  val partCountByChapter = mutableMapOf<Int, Int>()
  @JvmField
  val ackedChapters = mutableSetOf<Int>()
  /**
   * Replaced as a whole by restoreSavedChapters and reported sorted in every status.
   */
  @JvmField
  val savedChapters = mutableSetOf<Int>()
  /**
   * cancelAfterTimeout waits up to 15 s for this before it reports a cancellation.
   */
  @JvmField
  val cancelConfirmed = CompletableDeferred<Any>()

  companion object {
    @JvmField
    val controlMessageTypes = setOf(
      "handshake_ack",
      "watch_app_opened",
      "transfer_ready",
      "transfer_busy",
      "ack_book_meta",
      "ack_chunk",
      "nack_chunk",
      "ack_complete",
      "transfer_cancel",
      "transfer_cancel_ack",
    )

    // Numbers are truncated by toInt, so 3.9 gives 3. Strings must parse exactly, so "12" gives 12
    // and "x" gives null. Any other type gives null.
    @JvmStatic
    fun Any?.asInteger(): Int? = when (this) {
      is Number -> this.toInt()
      is String -> this.toIntOrNull()
      else -> null
    }

    // Limits the text to 96 code points.
    fun String.truncateCodePoints(): String {
      // Counts code points rather than chars, so a surrogate pair counts as one, and
      // offsetByCodePoints never cuts a pair in half.
      val count = codePointCount(0, length)
      if (count <= 96) return this
      return substring(0, offsetByCodePoints(0, 96))
    }

    fun String?.truncateOrNull(): String? = this?.truncateCodePoints()
  }

  internal suspend fun sendHandshake(timeoutMillis: Long): Boolean {
    // Adding nanoTime makes each handshake's probe id distinct, even when the same transferId is
    // retried.
    val id = "${transferConfig.transferId}-${System.nanoTime()}"
    // Stored before the message goes out, so an ack that arrives at once can already be checked
    // against it.
    probeId = id
    return sendAndAwaitAck("handshake_ack", null, null, timeoutMillis) {
      sendOutgoing(
        mapOf(
          "type" to "handshake",
          "transferId" to transferConfig.transferId,
          "probeId" to id,
        ),
      )
    }
  }

  /** Waits for the watch app's ready signal (watch_app_opened or handshake_ack). */
  suspend fun sendWatchReadySignal(): Boolean = probeWatch("watch_ready_signal", 15000L)

  /** Asks Connect IQ to open the watch app; runs on a plain thread. */
  fun wakeWatchApp() {
    // Blocks the calling thread until openWatchApp returns.
    runBlocking { openWatchApp() }
  }

  suspend fun runHandshake(): Boolean = coroutineScope {
    // With an ackTimeoutSeconds of 10 this waits up to 10000 ms.
    sendHandshake(transferConfig.ackTimeoutSeconds * 1000L)
  }

  suspend fun cancelTransferCleanup() {
    try {
      // Sends transfer_cancel and waits up to 15 s for transfer_cancel_ack. Errors are only
      // logged, so the caller still goes on to finish.
      sendAndAwaitAck("transfer_cancel_ack", null, null, 15000L) {
        sendOutgoing(
          mapOf(
            "type" to "transfer_cancel",
            "transferId" to transferConfig.transferId,
          ),
        )
      }
    } catch (e: Exception) {
      println("[WT-SYNC][NativeTransfer] failure cleanup failed: ${e.message}")
    }
  }

  // Completes the pending request when an ack of its type arrives.
  fun completeRequest(
    type: String,
    ok: Boolean = true,
    payload: Map<String, Any?>? = null,
  ) {
    // The request is read under lock but checked outside it. An ack of another type, or one with
    // nothing pending, is dropped.
    val request = synchronized(lock) { activeRequest }
    if (request == null || request.type != type) return
    if (payload != null && payload["type"] == "handshake_ack") {
      val incoming = payload["probeId"]?.toString()
      val expected = this.probeId
      // An ack for an older probe does not answer the current handshake.
      if (incoming != null && expected != null && incoming != expected) {
        println("[WT-SYNC][NativeTransfer] ignore mismatched handshake_ack probeId: incoming=$incoming, expected=$expected")
        return
      }
    }
    // Only the first completion counts, so a duplicate ack has no effect. A handshake_ack with no
    // probeId on either side is accepted.
    if (!request.response.isCompleted) {
      request.response.complete(ok)
    }
  }

  fun restoreSavedChapters(payload: Map<String, Any?>): Boolean {
    // If the key is missing, the method returns false and leaves savedChapters untouched.
    val raw = payload["savedChapterIndices"] ?: return false
    // Entries that cannot be read as integers are skipped. A value of any other type yields an
    // empty list, which clears the set while the method still returns true.
    val indices = when (raw) {
      is List<*> -> raw.mapNotNull { it.asInteger() }
      is JSONArray -> buildList {
        for (i in 0 until raw.length()) {
          val value = raw.opt(i)
          when (value) {
            is Number -> add(value.toInt())
            is String -> value.toIntOrNull()?.let(::add)
          }
        }
      }
      else -> emptyList()
    }
    savedChapters.clear()
    savedChapters.addAll(indices)
    // Re-emits the current state unchanged so the listener receives the new saved chapters.
    setState(state)
    return true
  }

  fun computeTimeout(parts: Int): Long {
    val safeParts = if (parts < 0) 0 else parts
    val base = transferConfig.ackTimeoutSeconds * 1000L
    val per = 250L * safeParts
    // The timeout is 250 ms per part on top of the base, capped at 300000 ms. With a 10 s base, 40
    // parts give 20000 ms, while 2000 parts would give 510000 ms and are capped.
    return (base + per).coerceIn(base, 300000L)
  }

  fun countPendingParts(): Int {
    var totalParts = 0
    transferConfig.chapters.forEach { chapter ->
      totalParts += splitIntoChunks(chapter.content).size
    }
    return totalParts
  }

  /**
   * Returning null tells the caller to keep going. A non-null value is the final result to return.
   */
  suspend fun finishIfCancelled(): TransferResult? {
    if (cancelRequested) {
      return cancelAfterTimeout()
    }
    return null
  }

  /**
   * Completing with false ends the current wait at once instead of letting it run to its timeout.
   */
  fun failActiveRequest() {
    val request = synchronized(lock) { activeRequest }
    if (request != null && !request.response.isCompleted) {
      request.response.complete(false)
    }
  }

  fun buildStatus(): TransferStatus = TransferStatus(
    transferConfig.transferId,
    state,
    transferConfig.book.id,
    transferConfig.book.title,
    transferConfig.deviceName,
    totalPartCount,
    sentChapterCount,
    sentChunkCount,
    failureReason,
    savedChapters.toList().sorted(),
  )

  fun setState(nextState: String) {
    state = nextState
    stateListener.onStateChanged(buildStatus())
  }

  fun finish(nextState: String, ok: Boolean): TransferResult {
    // On success any earlier reason is reset. A failure other than a cancellation keeps the reason
    // already recorded.
    state = nextState
    if (ok) {
      failureReason = "none"
    } else if (nextState == "cancelled") {
      failureReason = "cancelled"
    }
    val status = buildStatus()
    stateListener.onStateChanged(status)
    return TransferResult(ok, status)
  }

  suspend fun cancelAfterTimeout(): TransferResult {
    // The wait of up to 15 s for cancelConfirmed applies only while a transfer is underway and not
    // finished; either way the result is "cancelled".
    if (transferring && !finished && !cancelConfirmed.isCompleted) {
      // When the 15 s wait times out it yields null, which is ignored, so the outcome is still
      // "cancelled".
      withTimeoutOrNull(15000L) { cancelConfirmed.await() }
    }
    return finish("cancelled", ok = false)
  }

  suspend fun failWithReason(reason: String): TransferResult {
    // Once cancelRequested is set, any failure is reported as a cancellation and the given reason is
    // not recorded.
    if (cancelRequested) {
      return cancelAfterTimeout()
    }
    failureReason = reason
    // Cleanup runs only after the watch has entered the transfer and before anything marks it
    // finished.
    if (transferring && !finished) {
      cancelTransferCleanup()
    }
    // Checked again because a cancellation can arrive during the cleanup wait of up to 15 s.
    if (!cancelRequested) {
      return finish("failed", ok = false)
    }
    return cancelAfterTimeout()
  }

  /**
   * Only keys that are strings are copied. slot and deviceId come from the transport map and fall
   * back to the configured values.
   */
  fun emitIncoming(payload: Map<*, *>, transport: Map<*, *>) {
    val enriched = linkedMapOf<String, Any?>()
    payload.forEach { (k, v) ->
      if (k is String) {
        enriched[k] = v
      }
    }
    enriched["slot"] = transport["slot"] ?: transferConfig.slot
    enriched["deviceId"] = transport["deviceId"] ?: transferConfig.deviceId
    WatchTransferBridge.postToDart("onNativeTransferIncoming", enriched)
  }

  suspend fun runTransfer(): TransferResult {
    return try {
      // Counted before the first state change so the listener sees the total from the start.
      totalPartCount = countPendingParts()

      setState("requesting")

      // If Connect IQ does not initialise, the run fails as watchNotReady without ever contacting
      // the watch.
      val connectIqReady = ConnectIqHolder.initialize(context, "native-transfer")
      if (!connectIqReady) {
        failureReason = "watchNotReady"
        return finish("failed", false)
      }
      if (!runHandshake()) {
        if (cancelRequested) {
          // No wait on cancelConfirmed is needed here, because transferring is still false.
          return finish("cancelled", false)
        }
        failureReason = "watchNotReady"
        return finish("failed", false)
      }
      val bookTitle = transferConfig.book.title.truncateCodePoints()
      val bookAuthor = transferConfig.book.author.truncateOrNull()

      val chapterCount = if (transferConfig.chapters.isEmpty()) {
        transferConfig.chapterCount
      } else {
        // Taken from the highest index, so chapters with indices 0, 2 and 5 give 6.
        transferConfig.chapters.maxOf { it.index } + 1
      }

      val ready = sendWithRetries("transfer_ready") {
        sendOutgoing(
          mapOf(
            "type" to "transfer_request",
            "transferId" to transferConfig.transferId,
            "title" to bookTitle,
            "totalChapters" to chapterCount,
          ),
        )
      }
      if (!ready) {
        // A watchBusy reason recorded during the attempts is kept. Any other failure is reported
        // as watchNotReady.
        return failWithReason(if (failureReason == "watchBusy") "watchBusy" else "watchNotReady")
      }

      // Set before book_meta is sent, so every later failure sends transfer_cancel.
      transferring = true
      setState("transferring")
      val metaPayload = buildMap<String, Any?> {
        put("type", "book_meta")
        put("transferId", transferConfig.transferId)
        put("bookId", transferConfig.book.id)
        put("title", bookTitle)
        // book_meta carries book.totalChapters, while transfer_request and transfer_complete carry
        // the chapterCount computed above.
        put("totalChapters", transferConfig.book.totalChapters)
        put("totalChars", transferConfig.book.totalChars)
        put("contentType", transferConfig.book.contentType)
        if (bookAuthor != null) put("author", bookAuthor)
      }
      if (!sendWithRetries("ack_book_meta") { sendOutgoing(metaPayload) }) {
        return failWithReason("metaAckTimeout")
      }

      for (chapter in transferConfig.chapters) {
        // These checks run before each chapter, each part and each attempt, so a cancelRequested change
        // stops the transfer at the next step.
        finishIfCancelled()?.let { return it }
        val parts = splitIntoChunks(chapter.content)
        partCountByChapter[chapter.index] = parts.size
        val chapterTitle = chapter.title.truncateCodePoints()
        for (partIdx in 0 until parts.size) {
          finishIfCancelled()?.let { return it }
          val part = parts[partIdx]
          val partBytes = part.toByteArray(Charsets.UTF_8).size
          // If maxChunkAttempts is 0 or less, the loop never runs and the part fails as
          // chunkAckTimeout.
          val maxAttempts = transferConfig.maxChunkAttempts
          var acked = false
          var attempt = 0
          // A storage error on the watch stops the retries for this part.
          while (attempt < maxAttempts) {
            finishIfCancelled()?.let { return it }
            if (attempt > 0) {
              println("[WT-SYNC][NativeTransfer] retry chunk ${chapter.index}/$partIdx attempt=${attempt + 1}")
            }
            val chunkPayload = buildMap<String, Any?> {
              put("type", "chunk")
              put("transferId", transferConfig.transferId)
              put("bookId", transferConfig.book.id)
              put("chapterIdx", chapter.index)
              put("partIdx", partIdx)
              put("totalParts", parts.size)
              put("content", part)
              // The chapter title travels only with the first part of each chapter.
              if (partIdx == 0) put("chapterTitle", chapterTitle)
            }
            val kilobytes = Math.ceil(partBytes / 1024.0).toLong()
            // For a 3000-byte part the size rounds up to 3 KB. With 10 ack seconds and 2 seconds
            // per kilobyte, the wait is (10 + 6) × 1000 = 16000 ms.
            val timeout = (transferConfig.ackTimeoutSeconds + transferConfig.secondsPerKilobyte * kilobytes) * 1000L
            acked = sendAndAwaitAck("ack_chunk", chapter.index, partIdx, timeout) {
              sendOutgoing(chunkPayload)
            }
            if (acked) break
            finishIfCancelled()?.let { return it }
            if (failureReason == "watchStorageError") {
              println("[WT-SYNC][NativeTransfer] watchStorageError, skip remaining retries for ${chapter.index}/$partIdx")
              break
            }
            // No delay follows the final attempt.
            if (attempt < transferConfig.maxChunkAttempts - 1) {
              delay(500)
            }
            attempt++
          }
          if (!acked) {
            return failWithReason(
              if (failureReason == "watchStorageError") "watchStorageError" else "chunkAckTimeout",
            )
          }
        }
      }

      setState("completing")

      // Sized by the part count of the whole book, since the watch may need longer to finish large
      // books.
      val timeout = computeTimeout(totalPartCount)
      val completed = sendWithRetries("ack_complete", timeout) {
        sendOutgoing(
          mapOf(
            "type" to "transfer_complete",
            "transferId" to transferConfig.transferId,
            "totalChapters" to chapterCount,
          ),
        )
      }
      if (!completed) {
        return failWithReason(
          if (failureReason == "watchStorageError") {
            "watchStorageError"
          } else {
            "completeAckTimeout"
          },
        )
      }

      finish("completed", true)
    } catch (e: CancellationException) {
      // A cancelled run (the service stopping) is not reported as a failure here; the cancellation
      // goes on to the caller.
      throw e
    } catch (e: Exception) {
      println("[WT-SYNC][NativeTransfer] exception: ${e.message}")
      // A reason recorded earlier is kept rather than overwritten with "unknown".
      if (failureReason == "none") {
        failureReason = "unknown"
      }
      if (!cancelRequested) {
        finish("failed", false)
      } else {
        cancelAfterTimeout()
      }
    } finally {
      active = false
    }
  }

  suspend fun sendOutgoing(payload: Map<String, Any?>) {
    val sanitized = linkedMapOf<String, Any?>()
    // The copy posted to Dart drops null values and gains a slot key. The watch is sent the
    // payload as given.
    payload.forEach { (k, v) -> if (v != null) sanitized[k] = v }

    val slot = transferConfig.slot
    WatchTransferBridge.postToDart("onNativeTransferOutgoing", sanitized + ("slot" to slot))

    ConnectIqHolder.sendMessage(context, transferConfig.deviceId, slot, payload)
  }

  // Registers the request, sends it and waits for the matching ack or the timeout.
  suspend fun sendAndAwaitAck(
    type: String,
    chapterIndex: Int?,
    partIndex: Int?,
    timeoutMillis: Long,
    perform: suspend () -> Unit,
  ): Boolean {
    // When a cancellation has been requested, this returns false without sending anything.
    if (cancelRequested) return false

    val request = ActiveRequest(type, chapterIndex, partIndex, CompletableDeferred())
    // The request is registered before perform runs, so an ack that comes back immediately still
    // finds it.
    synchronized(lock) { activeRequest = request }
    try {
      perform()
      // A timeout gives null, and so does a completion with false; both yield false.
      return withTimeoutOrNull(timeoutMillis) { request.response.await() } ?: false
    } finally {
      synchronized(lock) {
        // The identity check keeps a newer request, registered in the meantime, from being
        // cleared.
        if (activeRequest === request) {
          activeRequest = null
        }
      }
    }
  }

  fun splitIntoChunks(s: String): List<String> {
    // In singleChunk mode the whole text is one part, however large it is.
    if (transferConfig.singleChunk) return listOf(s)
    // An empty text still yields one empty part, so every chapter sends at least one chunk and
    // gets a partCountByChapter entry.
    if (s.isEmpty()) return listOf("")

    val maxBytes = if (transferConfig.singleChunk) 5120 else transferConfig.maxChunkBytes
    val chunks = mutableListOf<String>()
    var i = 0
    val buffer = StringBuilder()
    var bufferBytes = 0

    while (i < s.length) {
      val codePoint = Character.codePointAt(s, i)
      val next = String(Character.toChars(codePoint))
      val nextBytes = next.toByteArray(Charsets.UTF_8).size

      // Parts are filled greedily by whole code points. With maxBytes 4, "aé€" gives "aé" (3
      // bytes) and then "€", because adding its 3 bytes would make 6. A single code point larger
      // than the limit still forms a part of its own.
      if (bufferBytes > 0 && bufferBytes + nextBytes > maxBytes) {
        chunks.add(buffer.toString())
        buffer.setLength(0)
        bufferBytes = 0
      }

      buffer.append(next)
      bufferBytes += nextBytes
      i += Character.charCount(codePoint)
    }

    if (buffer.isNotEmpty()) {
      chunks.add(buffer.toString())
    }

    return chunks
  }

  /**
   * Registers a wait without sending anything, so only an incoming message passed to
   * completeRequest can satisfy it.
   */
  suspend fun probeWatch(type: String, timeoutMillis: Long): Boolean {
    if (cancelRequested) return false
    val request = ActiveRequest(type, null, null, CompletableDeferred())
    synchronized(lock) { activeRequest = request }
    try {
      return withTimeoutOrNull(timeoutMillis) { request.response.await() } ?: false
    } finally {
      synchronized(lock) {
        if (activeRequest === request) {
          activeRequest = null
        }
      }
    }
  }

  suspend fun sendWithRetries(
    type: String,
    timeoutMillis: Long = transferConfig.ackTimeoutSeconds * 1000L,
    maxAttempts: Int = 2,
    perform: suspend () -> Unit,
  ): Boolean {
    // Retries stop on success, on a cancellation, on a watchBusy or watchStorageError reason, or
    // after maxAttempts sends, with 500 ms between sends. With the default of 2 attempts this
    // means at most two sends.
    if (maxAttempts < 1) return false
    var attempt = 1
    var ok = sendAndAwaitAck(type, null, null, timeoutMillis, perform)
    while (!ok && !cancelRequested &&
      failureReason != "watchBusy" && failureReason != "watchStorageError" && attempt < maxAttempts
    ) {
      println("[WT-SYNC][NativeTransfer] retry control message for $type attempt=${attempt + 1}/$maxAttempts")
      delay(500)
      attempt += 1
      ok = sendAndAwaitAck(type, null, null, timeoutMillis, perform)
    }
    return ok && attempt <= maxAttempts
  }
}
