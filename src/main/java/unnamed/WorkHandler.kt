package unnamed

import android.os.Handler
import android.os.Looper

/** The vivo identifier SDK's handler on its "SqlWorkThread" (ConnectionTimeoutOptions); the messages it is sent are handled by SDK code the first commit does not hold. */
class WorkHandler(looper: Looper, @JvmField val kind: Int, @JvmField val flag: Boolean) : Handler(looper)
