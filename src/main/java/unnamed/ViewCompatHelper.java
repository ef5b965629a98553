package unnamed;

import android.view.View;

/**
 * androidx.transition ViewUtils (package-private there), on the platform calls of API 29.
 */
public class ViewCompatHelper {
    /**
     * The class holds no state, so this one instance is shared by all callers.
     */
    public static final ViewCompatHelper IMPL = new ViewCompatHelper();

    /**
     * View.setLeftTopRightBottom exists only from API 29.
     */
    public static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }

    public void setTransitionAlpha(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    public float getTransitionAlpha(View view) {
        return view.getTransitionAlpha();
    }
}
