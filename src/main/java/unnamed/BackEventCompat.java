/*
 * Copies touch position, progress and swipe edge out of a platform BackEvent through Api34Impl
 * into final fields, and prints all four in toString.
 */
package unnamed;

import android.window.BackEvent;

import androidx.activity.Api34Impl;

public final class BackEventCompat
{
    public final float touchX, touchY;
    public final int swipeEdge;
    public final float progress;

    public BackEventCompat(BackEvent backEvent) {
        // All four values are read from the event before any field is set, so the object never
        // exists half-filled.
        float x = Api34Impl.INSTANCE.touchX(backEvent);
        float y = Api34Impl.INSTANCE.touchY(backEvent);
        float eventProgress = Api34Impl.INSTANCE.progress(backEvent);
        int edge = Api34Impl.INSTANCE.swipeEdge(backEvent);
        this.touchX = x;
        this.touchY = y;
        this.progress = eventProgress;
        this.swipeEdge = edge;
    }

    public final String toString() {
        return "BackEventCompat{touchX=" + this.touchX + ", touchY=" + this.touchY + ", progress=" + this.progress + ", swipeEdge=" + this.swipeEdge + "}";
    }
}
