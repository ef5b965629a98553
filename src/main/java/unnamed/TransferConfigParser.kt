package unnamed

import org.json.JSONObject
import java.io.File

/**
 * Reads a transfer's config file (UTF-8 JSON). transferId, deviceId, book.id, book.title and each
 * chapter's content are required; a missing one throws.
 */
object TransferConfigParser {
    fun parse(path: String): Config {
        // A file that is not valid JSON throws JSONException.
        val json = JSONObject(File(path).readText(Charsets.UTF_8))
        val chapterList = json.optJSONArray("chapters")
        // A missing chapters array gives no chapters.
        val chapters = (0 until (chapterList?.length() ?: 0)).map { i ->
            val chapter = chapterList!!.getJSONObject(i)
            // index defaults to the array position and title to an empty string.
            TransferChapter(chapter.optInt("index", i), chapter.optString("title"), chapter.getString("content"))
        }
        val book = json.getJSONObject("book")
        // Totals default from the chapters read; for example, contents of 1,200 and 800 chars give
        // totalChars 2,000. Other defaults are an ack timeout of 15 s, 2 s per KB, 3 attempts and
        // 2,048-byte chunks.
        return Config(
            transferId = json.getString("transferId"),
            slot = json.optString("slot", "reader"),
            deviceId = json.getString("deviceId"),
            deviceName = json.optString("deviceName"),
            book = NativeTransferBook(
                book.getString("id"),
                book.getString("title"),
                if (book.isNull("author")) null else book.getString("author"),
                book.optInt("totalChapters", chapters.size),
                book.optInt("totalChars", chapters.sumOf { it.content.length }),
                book.optString("contentType", "text/plain"),
            ),
            chapters = chapters,
            chapterCount = json.optInt("chapterCount", chapters.size),
            ackTimeoutSeconds = json.optInt("ackTimeoutSeconds", 15),
            secondsPerKilobyte = json.optInt("secondsPerKilobyte", 2),
            maxChunkAttempts = json.optInt("maxChunkAttempts", 3),
            maxChunkBytes = json.optInt("maxChunkBytes", 2048),
            singleChunk = json.optBoolean("singleChunk", false),
        )
    }
}
