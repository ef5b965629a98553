/*
 * Abstract FrameLayout base whose constructor hands a null Context to its superclass.
 */
package unnamed;

import android.widget.FrameLayout;

public abstract class BaseFrameLayout extends FrameLayout {
    protected BaseFrameLayout() {
        super(null);
    }
}
