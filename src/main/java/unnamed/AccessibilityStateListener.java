/*
 * Reacts to the system accessibility switch being turned on or off, and does nothing once the
 * bridge has been released. When it turns on, the bridge's message handler is attached to the
 * accessibility channel and its view, and semantics are turned on. When it turns off, all of that
 * is undone. Either way, the new state is then reported to an optional callback, together with
 * whether touch exploration is on. The listener keeps only the bridge it was built with and reads
 * the bridge's fields directly on each change.
 */
package unnamed;

import android.view.accessibility.AccessibilityManager;

import io.flutter.embedding.engine.systemchannels.AccessibilityChannel;
import io.flutter.view.AccessibilityBridge;

public final class AccessibilityStateListener implements AccessibilityManager.AccessibilityStateChangeListener {
    public final AccessibilityBridge owner;

    public AccessibilityStateListener(AccessibilityBridge bridge) {
        this.owner = bridge;
    }

    @Override // android.view.accessibility.AccessibilityManager.AccessibilityStateChangeListener
    public final void onAccessibilityStateChanged(boolean enabled) {
        AccessibilityBridge bridge = this.owner;
        // A released bridge must not touch the channel or its view again, so the change is
        // dropped.
        if (bridge.isReleased) {
            return;
        }
        AccessibilityChannel channel = bridge.accessibilityChannel;
        if (enabled) {
            channel.delegate = bridge.accessibilityMessageHandler;
            channel.view.setAccessibilityDelegate(channel.delegate);
            channel.view.setSemanticsEnabled(true);
        } else {
            // Accessible navigation is cleared before the delegate is detached, so no navigation
            // state is left on while semantics go off.
            bridge.setAccessibleNavigation(false);
            channel.delegate = null;
            channel.view.setAccessibilityDelegate(null);
            channel.view.setSemanticsEnabled(false);
        }
        // The listener is optional. When it is set, its callback is cast to AccessibilityCallback
        // and receives the enabled flag plus the touch-exploration state read from the system
        // manager at this moment.
        ChannelOwner channelOwner = bridge.onAccessibilityChangeListener;
        if (channelOwner != null) {
            boolean isTouchExplorationEnabled = bridge.accessibilityManager.isTouchExplorationEnabled();
            ((AccessibilityCallback) channelOwner.callback).setAccessibilityState(enabled, isTouchExplorationEnabled);
        }
    }
}
