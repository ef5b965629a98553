package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/** Unidentified layout-params base class of LayoutParamsImpl, with the margin layout params' four constructors. */
public class LayoutParamsBase extends ViewGroup.MarginLayoutParams {
    /**
     * Width and height may also be MATCH_PARENT or WRAP_CONTENT; the margins start at zero.
     */
    public LayoutParamsBase(int width, int height) {
        super(width, height);
    }

    public LayoutParamsBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A plain source has no margins, so all four start at zero.
     */
    public LayoutParamsBase(ViewGroup.LayoutParams source) {
        super(source);
    }

    /**
     * Copies the four margins along with the size.
     */
    public LayoutParamsBase(ViewGroup.MarginLayoutParams source) {
        super(source);
    }
}
