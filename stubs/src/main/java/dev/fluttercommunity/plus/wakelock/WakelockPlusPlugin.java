// Stand-in for the wakelock_plus plugin's WakelockPlusPlugin (with its Wakelock helper): keeps the
// screen on by setting FLAG_KEEP_SCREEN_ON on the activity's window, as the plugin does.
package dev.fluttercommunity.plus.wakelock;

import android.app.Activity;
import android.view.WindowManager;

import unnamed.StatusException;

public final class WakelockPlusPlugin {
    private final Activity activity;

    public WakelockPlusPlugin(Activity activity) {
        this.activity = activity;
    }

    private boolean enabled() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** Throws the plugin's NoActivityException (the repo's StatusException()) without an activity. */
    public void toggle(ToggleMessage message) throws StatusException {
        if (activity == null) {
            throw new StatusException();
        }
        boolean enabled = enabled();
        if (message.enable) {
            if (!enabled) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else if (enabled) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public IsEnabledMessage isEnabled() throws StatusException {
        if (activity == null) {
            throw new StatusException();
        }
        return new IsEnabledMessage(enabled());
    }
}
