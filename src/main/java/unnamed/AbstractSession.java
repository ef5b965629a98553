package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base session with optional start, event and stop hooks. Subclasses must provide onRun.
 */
public abstract class AbstractSession {

  public AbstractSession(boolean enabled) {
    this.enabled = enabled;
    new CopyOnWriteArrayList();
  }

  public void onStart() {}

  public void onEvent(BackEventCompat event) {}

  public void onStop() {}

  public abstract void onRun();

  public boolean enabled;
}
