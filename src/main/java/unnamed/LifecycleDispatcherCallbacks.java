/*
 * Activity lifecycle callback that attaches lifecycle reporting each time an activity is created.
 * On API 29 and above it also registers ReportFragment.LifecycleCallbacks on the activity. In
 * every case it adds a ReportFragment under a fixed tag unless one is already present.
 */
package unnamed;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;

import androidx.lifecycle.EmptyActivityLifecycleCallbacks;
import androidx.lifecycle.ReportFragment;

public final class LifecycleDispatcherCallbacks extends EmptyActivityLifecycleCallbacks {

  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {
    Object reportFragmentValue = ReportFragment.Companion;
    if (Build.VERSION.SDK_INT >= 29) {
      ReportFragment.LifecycleCallbacks.Companion.getClass();
      activity.registerActivityLifecycleCallbacks(
          new ReportFragment.LifecycleCallbacks());
    }
    FragmentManager fragmentManager = activity.getFragmentManager();
    if (fragmentManager.findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
      fragmentManager.beginTransaction().add(new ReportFragment(), "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
      // Runs the committed add immediately instead of leaving it queued, so the fragment is
      // attached before this callback returns and a later tag lookup finds it.
      fragmentManager.executePendingTransactions();
    }
  }
}
