/*
 * Concrete layout params whose constructors all delegate to LayoutParamsBase. It can be built from
 * a width and height, from XML attributes, or from existing plain or margin layout params.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class LayoutParamsImpl extends LayoutParamsBase {
	public LayoutParamsImpl(int i, int i2) {
		super(i, i2);
	}

	public LayoutParamsImpl(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public LayoutParamsImpl(ViewGroup.LayoutParams layoutParams) {
		super(layoutParams);
	}

	public LayoutParamsImpl(ViewGroup.MarginLayoutParams marginLayoutParams) {
		super(marginLayoutParams);
	}
}
