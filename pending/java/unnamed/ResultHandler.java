package unnamed;

import android.view.KeyEvent;

public interface ResultHandler
{
	/**
	 * Each key event arrives with its own ack callback.
	 */
	void handleKeyEvent(KeyEvent metadata, KeyEventCallback ack);
}
