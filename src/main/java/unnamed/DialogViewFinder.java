/*
 * Looks up views first in the wrapped `FragmentContainer` and, when that has no view, in the host
 * `DialogFragment`'s dialog. `onHasView` is true if either source exists, and `onFindViewById`
 * returns null when neither does.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentContainer;

public final class DialogViewFinder extends FragmentContainer {
    public final FragmentContainer delegate;
    public final DialogFragment host;

    public DialogViewFinder(DialogFragment dialogHost, FragmentContainer delegate) {
        this.host = dialogHost;
        this.delegate = delegate;
    }

    @Override
    public final View onFindViewById(int i) {
        if (this.delegate.onHasView()) {
            return this.delegate.onFindViewById(i);
        }
        Dialog dialog = this.host.getDialog();
        if (dialog != null) {
            return dialog.findViewById(i);
        }
        return null;
    }

    @Override
    public final boolean onHasView() {
        return this.delegate.onHasView() || this.host.getDialog() != null;
    }
}
