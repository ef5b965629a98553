package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * androidx.activity's OnBackPressedCallback: optional start, progress and stop hooks. Subclasses must
 * provide handleOnBackPressed.
 */
public abstract class BackPressedCallback {

  public BackPressedCallback(boolean enabled) {
    this.enabled = enabled;
    new CopyOnWriteArrayList();
  }

  /**
   * The hooks are no-ops by default; override only those that are needed.
   */
  public void onStart() {}

  public void handleOnBackProgressed(BackEventCompat event) {}

  public void onStop() {}

  public abstract void handleOnBackPressed();

  public boolean enabled;
}
