/*
 * Forwards scroll-limit and scroll-progress reports unchanged to a platform
 * `ScrollFeedbackProvider`.
 */
package unnamed;

import android.view.ScrollFeedbackProvider;

import androidx.core.widget.NestedScrollView;

public final class ScrollFeedbackImpl implements ScrollFeedbackListener {
    public final ScrollFeedbackProvider scrollFeedback;

    public ScrollFeedbackImpl(NestedScrollView nestedScrollView) {
        // Creates the provider once for this view and reuses it for every report.
        this.scrollFeedback = ScrollFeedbackProvider.createProvider(nestedScrollView);
    }

    @Override
    public final void onScrollLimit(int i, int i2, int i3, boolean z) {
        this.scrollFeedback.onScrollLimit(i, i2, i3, z);
    }

    @Override
    public final void onScrollProgress(int i, int i2, int i3, int i4) {
        this.scrollFeedback.onScrollProgress(i, i2, i3, i4);
    }
}
