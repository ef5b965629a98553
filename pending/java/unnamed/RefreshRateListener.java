package unnamed;

import android.hardware.display.DisplayManager;

public final class RefreshRateListener implements DisplayManager.DisplayListener {
	public final DisplayManager displayManager;
	public final RefreshRateController listener;
	public RefreshRateListener(RefreshRateController listener, DisplayManager displayManager) {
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
			RefreshRateController thisRefreshRateController = listener;
			thisRefreshRateController.a = (long)(1.0E9 / (double)fps);
			thisRefreshRateController.b.setRefreshRateFPS(fps);
		}
	}

	@Override
	public final void onDisplayRemoved(int id) {
	}
}
