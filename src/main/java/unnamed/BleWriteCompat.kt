package unnamed

import android.view.View

/** The compiler-made API-33 call of Flutter's ScribePlugin (MultiHandler kind 22): the view does not start handwriting by itself. */
object BleWriteCompat {
    @JvmStatic
    fun prepareView(view: View) {
        view.setAutoHandwritingEnabled(false)
    }
}
