package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentContainer;

/**
 * androidx.fragment's FragmentContainer under the names DialogViewFinder uses.
 */
public abstract class ViewFinder extends FragmentContainer {
    public abstract View findView(int id);

    public abstract boolean isHostActive();

    @Override
    public View onFindViewById(int id) {
        return findView(id);
    }

    @Override
    public boolean onHasView() {
        return isHostActive();
    }
}
