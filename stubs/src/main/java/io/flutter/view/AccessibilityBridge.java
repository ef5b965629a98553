// Stand-in for the Flutter embedding's AccessibilityBridge, with the state its listeners (the
// repo's AccessibilityStateListener and ObserverAdapter) read and set.
package io.flutter.view;

import android.content.ContentResolver;
import android.view.accessibility.AccessibilityManager;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.systemchannels.AccessibilityChannel;

import unnamed.ChannelOwner;

public class AccessibilityBridge {
    public AccessibilityChannel accessibilityChannel;
    public AccessibilityManager accessibilityManager;
    public ContentResolver contentResolver;
    public FlutterJNI.AccessibilityDelegate accessibilityMessageHandler;
    public ChannelOwner onAccessibilityChangeListener;
    public boolean isReleased;
    public int accessibilityFeatureFlags;
    public boolean accessibleNavigation;

    /** Accessible navigation on or off: flag 1 of the features sent to the engine. */
    public void setAccessibleNavigation(boolean value) {
        if (accessibleNavigation == value) {
            return;
        }
        accessibleNavigation = value;
        if (value) {
            accessibilityFeatureFlags |= 1;
        } else {
            accessibilityFeatureFlags &= ~1;
        }
        accessibilityChannel.view.setAccessibilityFeatures(accessibilityFeatureFlags);
    }
}
