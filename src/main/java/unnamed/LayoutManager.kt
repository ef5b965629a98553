package unnamed

import android.view.View

/** recyclerview's ViewBoundsCheck.Callback (package-private there): the parent's and the children's bounds along the layout axis. */
interface LayoutManager {
    fun getParentStart(): Int

    fun getParentEnd(): Int

    fun getChildAt(index: Int): View

    fun getChildStart(view: View): Int

    fun getChildEnd(view: View): Int
}
