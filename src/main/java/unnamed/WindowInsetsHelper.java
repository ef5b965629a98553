/*
 * Switches the light appearance of the status and navigation bars in two ways. It sets or clears a
 * bit in the decor view's system UI visibility, and it updates the window's WindowInsetsController
 * through WindowInsetsUtils. The controller is fetched once from the window in the constructor and
 * reused for every later call.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

public class WindowInsetsHelper extends WindowInsetsControllerImpl {
	public final WindowInsetsController controller;
	public final Window window;

	public WindowInsetsHelper(Window window) {
		WindowInsetsController insetsController;
		insetsController = window.getInsetsController();
		controller = insetsController;
		this.window = window;
	}

	@Override
	public final void setLightNavigationBars(boolean isLight) {
		Window currentWindow;
		if (isLight) {
			currentWindow = window;
			if (currentWindow != null) {
				// OR-ing 16 sets that bit and leaves the other visibility bits unchanged.
				currentWindow.getDecorView().setSystemUiVisibility(currentWindow.getDecorView().getSystemUiVisibility() | 16);
			}

			WindowInsetsUtils.setLightNavigationBarsAppearance(controller);
		} else {
			currentWindow = window;
			if (currentWindow != null) {
				// -17 equals ~16, so the AND clears only bit 16. For example, a visibility of 48
				// becomes 32.
				currentWindow.getDecorView().setSystemUiVisibility(currentWindow.getDecorView().getSystemUiVisibility() & -17);
			}

			WindowInsetsUtils.clearLightNavigationBarsAppearance(controller);
		}

	}

	@Override
	public final void setLightStatusBars(boolean isLight) {
		Window currentWindow;
		if (isLight) {
			currentWindow = window;
			if (currentWindow != null) {
				// OR-ing 8192 sets that bit and leaves the other visibility bits unchanged.
				currentWindow.getDecorView().setSystemUiVisibility(currentWindow.getDecorView().getSystemUiVisibility() | 8192);
			}

			WindowInsetsUtils.setLightStatusBarsAppearance(controller);
		} else {
			currentWindow = window;
			if (currentWindow != null) {
				// -8193 equals ~8192, so the AND clears only that bit and keeps the rest.
				currentWindow.getDecorView().setSystemUiVisibility(currentWindow.getDecorView().getSystemUiVisibility() & -8193);
			}

			WindowInsetsUtils.clearLightStatusBarsAppearance(controller);
		}

	}
}
