package unnamed

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import androidx.appcompat.widget.TintInfo

/** appcompat's drawable tinting (ResourceManagerInternal.tintDrawable, package-private there). */
object TintApplier {
    @JvmStatic
    fun applyTint(drawable: Drawable, tint: TintInfo, state: IntArray) {
        // The state is read before mutate, which may give the drawable a fresh state.
        val drawableState = drawable.state
        // If mutate returns a different drawable, this one can't be tinted in place, so nothing
        // changes.
        if (drawable.mutate() !== drawable) {
            return
        }
        if (drawable is LayerDrawable && drawable.isStateful) {
            // Setting an empty state and then the old one makes the layers apply it again.
            drawable.setState(IntArray(0))
            drawable.setState(drawableState)
        }
        if (tint.mHasTintList || tint.mHasTintMode) {
            val list = if (tint.mHasTintList) tint.mTintList else null
            // The mode defaults to SRC_IN; a null list or mode clears the filter.
            val mode = if (tint.mHasTintMode) tint.mTintMode else PorterDuff.Mode.SRC_IN
            drawable.colorFilter = if (list == null || mode == null) null
            else PorterDuffColorFilter(list.getColorForState(state, 0), mode)
        } else {
            drawable.clearColorFilter()
        }
    }
}
