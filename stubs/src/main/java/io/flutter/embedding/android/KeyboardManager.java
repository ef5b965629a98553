// Stand-in for the Flutter embedding's KeyboardManager, for its responders' callback: told whether
// the framework handled a key event.
package io.flutter.embedding.android;

public class KeyboardManager {
    public interface Responder {
        interface OnKeyEventHandledCallback {
            void onKeyEventHandled(boolean canHandleEvent);
        }
    }
}
