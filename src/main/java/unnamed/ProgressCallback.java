package unnamed;

import com.aldalin.wristtale.update.UpdateDownloadService;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref.LongRef;

/**
 * The copy loop's progress callback (bytes copied, total). Every call records the bytes in
 * downloaded; the record and the notification are updated at the start, at the end, and after
 * each further 1% or 256 KiB, reported holding the bytes last reported. A record that no longer
 * accepts the update means the download is no longer wanted.
 */
public final class ProgressCallback implements Function2<Long, Long, Unit> {
	/**
	 * 256 KiB, i.e. 262,144 bytes; the 1% step is used instead whenever it is smaller.
	 */
	private static final long STEP_BYTES = 256 * 1024;

	public final LongRef downloaded;
	public final LongRef reported;
	public final UpdateDownloadService service;
	public final String downloadId;

	public ProgressCallback(LongRef downloaded, LongRef reported, UpdateDownloadService service, String downloadId) {
		this.downloaded = downloaded;
		this.reported = reported;
		this.service = service;
		this.downloadId = downloadId;
	}

	@Override
	public Unit invoke(Long copied, Long total) {
		downloaded.element = copied;
		long step = copied - reported.element;
		// Skipped unless this is the first or last call, or 256 KiB or 1% has passed since the
		// last report. With total 10,000,000 the 1% step (100,000 bytes) comes first. A total of 0
		// or less uses only the byte step.
		if (copied != 0L && copied != total.longValue() && step < STEP_BYTES && (total <= 0L || step * 100 < total)) {
			return Unit.INSTANCE;
		}
		// Set before the update, so a refused update still counts as reported.
		reported.element = copied;
		if (!DownloadManager.updateDownloadProgress(service, downloadId, "downloading", copied, total)) {
			throw new CancellationException();
		}
		service.showNotification(downloadId);
		return Unit.INSTANCE;
	}
}
