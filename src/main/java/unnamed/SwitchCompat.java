package unnamed;

import android.content.Context;

/**
 * androidx.appcompat's SwitchCompat with the thumb position ViewProperty reads and writes
 * (package-private there).
 */
public class SwitchCompat extends androidx.appcompat.widget.SwitchCompat {
    public float mThumbPosition;

    public SwitchCompat(Context context) {
        super(context);
    }

    public void setThumbPosition(float position) {
        this.mThumbPosition = position;
        // Every change requests a redraw.
        invalidate();
    }
}
