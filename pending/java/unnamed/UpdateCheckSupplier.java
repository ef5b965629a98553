package unnamed;

import com.aldalin.wristtale.update.UpdateDownloadService;

public final class UpdateCheckSupplier implements LazyValue {
	public final UpdateDownloadService service;
	public final String apkPath;
	public UpdateCheckSupplier(UpdateDownloadService service, String apkPath) {
		this.service = service;
		this.apkPath = apkPath;
	}

	@Override
	public final Object invoke() {
		UpdateDownloadService thisService = service;
		boolean cancelled = thisService.cancelled || !DownloadManager.a.a(thisService, apkPath);
		return cancelled;
	}
}
