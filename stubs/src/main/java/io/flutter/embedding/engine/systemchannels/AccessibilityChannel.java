// Stand-in for the Flutter embedding's AccessibilityChannel: the accessibility message handler it
// hands the engine (delegate) and the engine interface it talks to (view).
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.FlutterJNI;

public class AccessibilityChannel {
    public FlutterJNI view;
    public FlutterJNI.AccessibilityDelegate delegate;
}
