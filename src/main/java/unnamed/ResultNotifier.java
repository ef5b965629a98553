package unnamed;

import com.aldalin.wristtale.update.UpdateDownloadService;

/** Posted to the main thread when an update download task ends. */
public final class ResultNotifier implements Runnable {
	public final UpdateDownloadService service;
	public final String downloadId;
	public final int startId;

	public ResultNotifier(UpdateDownloadService service, String downloadId, int startId) {
		this.service = service;
		this.downloadId = downloadId;
		this.startId = startId;
	}

	@Override
	public void run() {
		// Runs where this is posted, the main thread, with the start id the task was given.
		UpdateDownloadService.finishDownload(service, downloadId, startId);
	}
}
