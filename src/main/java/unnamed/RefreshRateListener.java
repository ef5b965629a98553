/*
 * Display listener that keeps a Flutter VsyncWaiter in step with the default display's refresh
 * rate. Added and removed events are ignored.
 */
package unnamed;

import android.hardware.display.DisplayManager;

import io.flutter.view.VsyncWaiter;

public final class RefreshRateListener implements DisplayManager.DisplayListener {
	public final DisplayManager displayManager;
	public final VsyncWaiter vsyncWaiter;
	public RefreshRateListener(VsyncWaiter vsyncWaiter, DisplayManager displayManager) {
		this.vsyncWaiter = vsyncWaiter;
		this.displayManager = displayManager;
	}

	@Override
	public final void onDisplayAdded(int id) {
	}

	@Override
	public final void onDisplayChanged(int id) {
		// Only display 0, the default display, is handled.
		if (id == 0) {
			float fps = displayManager.getDisplay(0).getRefreshRate();
			// Converts frames per second to a frame period in nanoseconds. For example, 60 fps
			// gives 1e9/60, which the cast truncates to 16666666, and 120 fps gives 8333333.
			vsyncWaiter.refreshPeriodNanos = (long)(1.0E9 / (double)fps);
			vsyncWaiter.flutterJNI.setRefreshRateFPS(fps);
		}
	}

	@Override
	public final void onDisplayRemoved(int id) {
	}
}
