/*
 * Function0 that a download loop polls for cancellation. It returns true once the service's
 * cancelled flag is set, or when DownloadManager no longer treats downloadId as the active
 * download for this service.
 */
package unnamed;

import com.aldalin.wristtale.update.UpdateDownloadService;

import kotlin.jvm.functions.Function0;

public final class DownloadCancelCheck implements Function0 {
	public final UpdateDownloadService service;
	public final String downloadId;
	public DownloadCancelCheck(UpdateDownloadService service, String downloadId) {
		this.service = service;
		this.downloadId = downloadId;
	}

	@Override
	public final Object invoke() {
		// The check short-circuits: when cancelled is already true, the DownloadManager is not
		// queried.
		return service.cancelled || !DownloadManager.INSTANCE.isActiveDownload(service, downloadId);
	}
}
