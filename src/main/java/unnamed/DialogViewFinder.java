package unnamed;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * Searches the delegate while its host is active and otherwise the dialog. Returns null when the
 * delegate is inactive and no dialog exists.
 */
public final class DialogViewFinder extends ViewFinder {
    public final ViewFinder delegate;
    public final DialogFragment host;

    public DialogViewFinder(DialogFragment dialogHost, ViewFinder viewFinder) {
        this.host = dialogHost;
        this.delegate = viewFinder;
    }

    @Override
    public final View findView(int i) {
        ViewFinder viewFinder = this.delegate;
        if (viewFinder.isHostActive()) {
            return viewFinder.findView(i);
        }
        Dialog dialog = this.host.getDialog();
        if (dialog != null) {
            return dialog.findViewById(i);
        }
        return null;
    }

    @Override
    public final boolean isHostActive() {
        // Active when either the delegate's host or the dialog host is active.
        return this.delegate.isHostActive() || this.host.getDialog() != null;
    }
}
