/*
 * Runs view lookups against a Fragment's current view. onHasView reports whether the fragment has
 * a view, and onFindViewById searches that view, throwing IllegalStateException instead of
 * returning null when there is none.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainer;

public final class FragmentViewAccess extends FragmentContainer {

  public final Fragment fragment;

  public FragmentViewAccess(Fragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final View onFindViewById(int id) {
    View view = this.fragment.getView();
    if (view != null) {
      return view.findViewById(id);
    }
    throw new IllegalStateException("Fragment " + this.fragment + " does not have a view");
  }

  @Override
  public final boolean onHasView() {
    return this.fragment.getView() != null;
  }
}
