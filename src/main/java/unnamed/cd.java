package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentContainer;

/**
 * androidx.fragment's FragmentContainer under the shortened names FragmentViewAccess uses.
 */
public abstract class cd extends FragmentContainer {
    public abstract View a(int id);

    public abstract boolean b();

    @Override
    public View onFindViewById(int id) {
        return a(id);
    }

    @Override
    public boolean onHasView() {
        return b();
    }
}
