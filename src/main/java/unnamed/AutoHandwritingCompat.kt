package unnamed

import android.view.View

/** The compiler-made API-33 call of Flutter's ScribePlugin (MultiHandler kind 22): the view does not start handwriting by itself. */
object AutoHandwritingCompat {
    @JvmStatic
    fun disableAutoHandwriting(view: View) {
        // setAutoHandwritingEnabled exists only from API 33, so calling it on older devices throws
        // NoSuchMethodError.
        view.setAutoHandwritingEnabled(false)
    }
}
