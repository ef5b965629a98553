/*
 * Static wrappers around the View, WindowInsets.Builder and WindowInsetsController calls. The
 * helper classes call these instead of the platform APIs.
 */
package unnamed;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public abstract class WindowInsetsUtils {
	public static void clearInsetsAnimationCallback(View view) {
		// Passing null removes any insets animation callback set on the view.
		view.setWindowInsetsAnimationCallback(null);
	}

	public static void setInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
		builder.setInsets(typeMask, insets);
	}

	public static void setLightStatusBarsAppearance(WindowInsetsController controller) {
		// setSystemBarsAppearance(appearance, mask) changes only the mask bits. Passing 8 for both
		// sets bit 8, while (0, 8) in the clearing method resets it.
		controller.setSystemBarsAppearance(8, 8);
	}

	public static void clearLightStatusBarsAppearance(WindowInsetsController controller) {
		controller.setSystemBarsAppearance(0, 8);
	}

	public static void setLightNavigationBarsAppearance(WindowInsetsController controller) {
		// Uses the same scheme on bit 16: (16, 16) sets it and (0, 16) clears it.
		controller.setSystemBarsAppearance(16, 16);
	}

	public static void clearLightNavigationBarsAppearance(WindowInsetsController controller) {
		controller.setSystemBarsAppearance(0, 16);
	}
}
