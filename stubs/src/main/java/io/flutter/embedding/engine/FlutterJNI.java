// Stand-in for the Flutter embedding's FlutterJNI, the engine's native interface: with no native
// engine, it takes what the code hands the engine (semantics on or off, accessibility features,
// the accessibility delegate, the refresh rate) and keeps only the listeners told when Flutter UI
// is shown.
package io.flutter.embedding.engine;

import android.util.Log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import unnamed.FlutterUiListener;

public class FlutterJNI {
    private final Set<FlutterUiListener> displayListeners = new CopyOnWriteArraySet<>();
    private boolean surfaceAttached = true;

    public interface AccessibilityDelegate {
    }

    /**
     * The embedding's native-library logger, which CryptoRegistry.log calls when a logger is set:
     * the message goes to the Android log.
     */
    public static void log(String message) {
        Log.d("FlutterJNI", message);
    }

    /**
     * These setters have empty bodies here; in Flutter each passes its value on to the native
     * engine.
     */
    public void setAccessibilityDelegate(AccessibilityDelegate delegate) {
    }

    public void setSemanticsEnabled(boolean enabled) {
    }

    public void setAccessibilityFeatures(int flags) {
    }

    public void setRefreshRateFPS(float fps) {
    }

    public void addIsDisplayingFlutterUiListener(FlutterUiListener listener) {
        displayListeners.add(listener);
    }

    public void removeIsDisplayingFlutterUiListener(FlutterUiListener listener) {
        displayListeners.remove(listener);
    }

    /** The engine lets go of its surface; the UI is no longer shown. */
    public void onSurfaceDestroyed() {
        if (surfaceAttached) {
            surfaceAttached = false;
            for (FlutterUiListener listener : displayListeners) {
                listener.onFlutterUiNoLongerDisplayed();
            }
        }
    }
}
