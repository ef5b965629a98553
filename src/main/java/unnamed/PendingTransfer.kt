package unnamed

import org.json.JSONObject

/**
 * A book queued for a watch, kept until its receipt comes back; [saved] is the receipt's outcome,
 * null while none has been settled.
 */
data class PendingTransfer(
    val nonce: String,
    val targetNodeId: String,
    val phoneNodeId: String,
    val sourceKey: String,
    val bytes: Long,
    val sha256: String,
    val dataPath: String,
    val saved: Boolean? = null
) {
    /**
     * The nonce is not written: it is the preferences key, and fromJson takes it back as a
     * parameter.
     */
    fun toJson(): String = JSONObject()
        .put("targetNodeId", targetNodeId)
        .put("phoneNodeId", phoneNodeId)
        .put("sourceKey", sourceKey)
        .put("bytes", bytes)
        .put("sha256", sha256)
        .put("dataPath", dataPath)
        .put("saved", saved ?: JSONObject.NULL)
        .toString()

    companion object {
        fun fromJson(nonce: String, json: String): PendingTransfer {
            val o = JSONObject(json)
            // A missing or JSON-null saved reads back as null; any other missing field throws
            // JSONException.
            return PendingTransfer(
                nonce, o.getString("targetNodeId"), o.getString("phoneNodeId"), o.getString("sourceKey"),
                o.getLong("bytes"), o.getString("sha256"), o.getString("dataPath"),
                if (o.isNull("saved")) null else o.getBoolean("saved")
            )
        }
    }
}
