package unnamed;

import android.view.KeyEvent;

import io.flutter.embedding.android.KeyboardManager;

/**
 * Takes a key event and a callback through which the implementation reports whether the event was
 * handled.
 */
public interface ResultHandler
{
	void sendKeyEvent(KeyEvent metadata, KeyboardManager.Responder.OnKeyEventHandledCallback ack);
}
