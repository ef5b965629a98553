package unnamed;

import android.hardware.display.DisplayManager;

import io.flutter.view.VsyncWaiter;

public final class RefreshRateListener implements DisplayManager.DisplayListener {
	public final DisplayManager displayManager;
	public final VsyncWaiter listener;
	public RefreshRateListener(VsyncWaiter listener, DisplayManager displayManager) {
		this.listener = listener;
		this.displayManager = displayManager;
	}

	@Override
	public final void onDisplayAdded(int id) {
	}

	@Override
	public final void onDisplayChanged(int id) {
		if (id == 0) {
			float fps = displayManager.getDisplay(0).getRefreshRate();
			VsyncWaiter thisRefreshRateController = listener;
			thisRefreshRateController.refreshPeriodNanos = (long)(1.0E9 / (double)fps);
			thisRefreshRateController.flutterJNI.setRefreshRateFPS(fps);
		}
	}

	@Override
	public final void onDisplayRemoved(int id) {
	}
}
