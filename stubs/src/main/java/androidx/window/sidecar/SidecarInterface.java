// Stand-in for androidx.window.sidecar's SidecarInterface, the device maker's window sidecar
// (folding features, device posture). Only its type is used here; no device here provides one.
package androidx.window.sidecar;

public interface SidecarInterface {
}
