// Stand-in for androidx.window.sidecar's SidecarProvider, which a device maker replaces with its
// own sidecar library. This one answers as a device without a sidecar implementation does: both
// calls fail with UnsupportedOperationException.
package androidx.window.sidecar;

import android.content.Context;

public final class SidecarProvider {
    private SidecarProvider() {
    }

    public static SidecarInterface getSidecarImpl(Context context) {
        throw new UnsupportedOperationException("No sidecar implementation on this device");
    }

    public static String getApiVersion() {
        throw new UnsupportedOperationException("No sidecar implementation on this device");
    }
}
