/*
 * Static helpers that forward to the platform's async trace sections, passing the string as
 * section name and the int as cookie.
 */
package unnamed;

import android.os.Trace;

public abstract class AsyncTrace {
    public static void beginAsync(int i, String str) {
        Trace.beginAsyncSection(str, i);
    }

    public static void endAsync(int i, String str) {
        Trace.endAsyncSection(str, i);
    }

    public static boolean isTracing() {
        return Trace.isEnabled();
    }
}
