package unnamed;

import android.window.BackEvent;

public final class BackEventCompat
{
    public final float touchX, touchY;
    public final int swipeEdge;
    public final float progress;

    /**
     * Copies the four values out of the platform event at construction, so this object holds no
     * reference to the BackEvent.
     */
    public BackEventCompat(BackEvent backEvent) {
        float x = v2.a.d(backEvent);
        float y = v2.a.e(backEvent);
        float eventProgress = v2.a.b(backEvent);
        int edge = v2.a.c(backEvent);
        this.touchX = x;
        this.touchY = y;
        this.progress = eventProgress;
        this.swipeEdge = edge;
    }

    public final String toString() {
        return "BackEventCompat{touchX=" + this.touchX + ", touchY=" + this.touchY + ", progress=" + this.progress + ", swipeEdge=" + this.swipeEdge + "}";
    }
}
