/*
 * Switches the status bar between light and dark content by setting or clearing bit 8192 in the
 * decor view's system UI visibility.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarController extends WindowInsetsControllerImpl {
   public final Window window;

   public StatusBarController(Window window) {
      super();
      this.window = window;
   }

   @Override
   public final void setLightStatusBars(boolean light) {
      Window window = this.window;
      if (light) {
         // Light mode also clears translucent status and asks the window to draw system bar
         // backgrounds, which the light status bar flag needs in order to take effect.
         window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         View decorView = window.getDecorView();
         decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
      } else {
         View decorView = window.getDecorView();
         // -8193 is the complement of 8192, so this clears only that bit and keeps the others. The
         // window flags added for light mode are left as they are.
         decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -8193);
      }
   }
}
