package unnamed

import io.flutter.embedding.android.KeyboardManager
import org.json.JSONObject

/**
 * The compiler-made reply lambdas of Flutter's key event channel: kind 1 reads the framework's
 * answer ({"handled": bool}) and passes it to its kind-0 target, which tells the key responder's
 * callback.
 */
class KeyReplyAdapter(@JvmField val kind: Int, @JvmField val target: Any) : ChannelReply {
    override fun onResult(result: Any?) {
        val handled = when (result) {
            is JSONObject -> result.optBoolean("handled")
            is Map<*, *> -> result["handled"] == true
            else -> false
        }
        respond(handled)
    }

    fun respond(handled: Boolean) {
        if (kind == 1) {
            (target as KeyReplyAdapter).respond(handled)
        } else {
            (target as KeyboardManager.Responder.OnKeyEventHandledCallback).onKeyEventHandled(handled)
        }
    }
}
