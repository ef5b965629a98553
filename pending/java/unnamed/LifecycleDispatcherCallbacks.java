package unnamed;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;

/**
 * Attaches lifecycle reporting to each activity as it is created.
 */
public final class LifecycleDispatcherCallbacks extends D9 {

  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {
    int reportFragmentValue = ap.b;
    // From API 29 activities can take lifecycle callbacks directly.
    if (Build.VERSION.SDK_INT >= 29) {
      ap.a.Companion.getClass();
      activity.registerActivityLifecycleCallbacks(
          new ap.a());
    }
    FragmentManager fragmentManager = activity.getFragmentManager();
    // The tag check stops a second report fragment being added when an activity is recreated.
    if (fragmentManager.findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
      fragmentManager.beginTransaction().add(new ap(), "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
      // Runs the commit now so the fragment exists before any later lifecycle events.
      fragmentManager.executePendingTransactions();
    }
  }
}
