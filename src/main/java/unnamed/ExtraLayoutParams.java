/*
 * Margin layout params that add a position and a gravity to the standard fields.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ExtraLayoutParams extends ViewGroup.MarginLayoutParams {
    public int position;
    public int gravity = 0;

    /**
     * Margins and size come through super and gravity is copied here, while position keeps its
     * default of 0. The other constructors leave both gravity and position at 0.
     */
    public ExtraLayoutParams(ExtraLayoutParams extraLayoutParams) {
        super(extraLayoutParams);
        this.gravity = extraLayoutParams.gravity;
    }

    public ExtraLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }

    public ExtraLayoutParams(int i, int i2) {
        super(i, i2);
    }

    public ExtraLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
