package unnamed;

import com.aldalin.wristtale.update.UpdateDownloadService;

import kotlin.jvm.functions.Function0;

public final class UpdateCheckSupplier implements Function0 {
	public final UpdateDownloadService service;
	public final String apkPath;
	public UpdateCheckSupplier(UpdateDownloadService service, String apkPath) {
		this.service = service;
		this.apkPath = apkPath;
	}

	@Override
	public final Object invoke() {
		UpdateDownloadService thisService = service;
		boolean cancelled = thisService.cancelled || !DownloadManager.INSTANCE.isActiveDownload(thisService, apkPath);
		return cancelled;
	}
}
