package unnamed

import android.content.Context

/** The vivo identifier SDK's store, kept by ConnectionTimeoutOptions with the application context. */
class IdentifierStore {
    var context: Context? = null
}
