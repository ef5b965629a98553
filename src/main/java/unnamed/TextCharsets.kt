package unnamed

import java.nio.charset.Charset

/** The app's charsets by use: the pairing payload's participant id is UTF-8 (ASCII in practice). */
object TextCharsets {
    @JvmField
    val payloadCharset: Charset = Charsets.UTF_8
}
