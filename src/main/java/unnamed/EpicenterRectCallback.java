/*
 * Transition epicenter callback that returns a stored rectangle.
 */
package unnamed;

import android.graphics.Rect;
import android.transition.Transition;

public final class EpicenterRectCallback
        extends Transition.EpicenterCallback {
    public final int mode;
    public final Rect epicenter;

    public EpicenterRectCallback(int mode, Rect epicenter) {
        super();
        this.mode = mode;
        this.epicenter = epicenter;
    }

    @Override
    public final Rect onGetEpicenter(Transition transition) {
        // Mode 0 returns the rectangle as stored, even when it is null or empty. Any other mode
        // returns null for a null or empty rectangle. The rectangle is read on each call, so
        // changes made to it later are seen.
        switch (this.mode) {
            case 0:
                return this.epicenter;
            default:
                Rect rect;
                return (rect = this.epicenter) != null && !rect.isEmpty()
                        ? rect
                        : null;
        }
    }
}
