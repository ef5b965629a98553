/*
 * Applies permitUnsafeIntentLaunch to a StrictMode VM policy builder and returns the resulting
 * builder for chaining.
 */
package unnamed;

import android.os.StrictMode;

public abstract class StrictModeHelper {
    public static StrictMode.VmPolicy.Builder allowUnsafeIntentLaunch(StrictMode.VmPolicy.Builder builder) {
        StrictMode.VmPolicy.Builder result = builder.permitUnsafeIntentLaunch();
        return result;
    }
}
