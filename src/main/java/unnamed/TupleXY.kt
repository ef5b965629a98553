package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.TintTypedArray

/**
 * A compiler-merged class with one value: appcompat's TintTypedArray (the value is the wrapped
 * TypedArray) for MultiHandler's image-view kind, and the queue of sent configurations of
 * Flutter's SettingsChannel for its reply kind.
 */
class TupleXY(@JvmField val value: Any?) {
    /**
     * Only the private constructor sets this. On an instance made with the public constructor it
     * stays null, and getColorStateList and recycle throw NullPointerException.
     */
    private var tinted: TintTypedArray? = null

    private constructor(array: TintTypedArray) : this(array.wrappedTypeArray as Any?) {
        tinted = array
    }

    fun getColorStateList(index: Int): ColorStateList? = tinted!!.getColorStateList(index)

    fun recycle() {
        tinted!!.recycle()
    }

    companion object {
        /**
         * The style resource passed on is always 0.
         */
        @JvmStatic
        fun obtain(context: Context, set: AttributeSet?, attrs: IntArray, defStyleAttr: Int): TupleXY =
            TupleXY(TintTypedArray.obtainStyledAttributes(context, set, attrs, defStyleAttr, 0))
    }
}
