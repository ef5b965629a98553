package unnamed;

import android.os.Handler;

import com.garmin.android.connectiq.ConnectIQ;
import com.garmin.android.connectiq.IQApp;
import com.aldalin.wristtale.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper class for handling ConnectIQ SDK callbacks when target app status is known.
 */
public final class AppInfoCallback implements ConnectIQ.IQApplicationInfoListener
{

	public final String appId;
	public final AtomicBoolean completed;
	public final Handler handler;
	public final long startTime;
	public final MainActivity activity;
	public final MethodChannel.Result result;

	public AppInfoCallback(String alias, AtomicBoolean flag, Handler handler, long targetTime, MainActivity target, MethodChannel.Result result)
	{
		this.appId = alias;
		this.completed = flag;
		this.handler = handler;
		this.startTime = targetTime;
		this.activity = target;
		this.result = result;
	}

	@Override
	public final void onApplicationInfoReceived(IQApp payloadContactRequest)
	{
		// Installed is true only for a non-null app whose status is INSTALLED; a null app counts
		// as not installed.
		boolean threadGroup;
		if (payloadContactRequest != null)
		{
			IQApp.IQAppStatus localInfo = payloadContactRequest.getStatus();
			threadGroup = localInfo == IQApp.IQAppStatus.INSTALLED;
		}
		else
		{
			threadGroup = false;
		}
		boolean localInfo;
		if (payloadContactRequest != null)
		{
			localInfo = true;
		}
		else
		{
			localInfo = false;
		}
		IQApp.IQAppStatus appStatus = null;
		if (payloadContactRequest != null)
		{
			appStatus = payloadContactRequest.getStatus();
		}
		String prefix = appId;
		boolean installed = threadGroup;
		// The log records whether an app object arrived at all, separately from its status.
		String details = " callback onApplicationInfoReceived: app=" + localInfo + ", appStatus=" + appStatus + ", installed=" + installed;
		String msg = prefix + details;
		System.out.println(msg);
		MethodChannel.Result pendingResult = result;
		// Both callbacks end in the same finish call with the shared completed flag, handler and
		// start time, plus a tag naming which callback fired.
		MainActivity.checkAppInstalled$finish(completed, handler, startTime, appId, activity, pendingResult, installed, "onApplicationInfoReceived");
	}

	@Override
	public final void onApplicationNotInstalled(String applicationId)
	{
		String msg = appId + " callback onApplicationNotInstalled: applicationId=" + applicationId;
		System.out.println(msg);
		// This path always reports the app as not installed.
		MainActivity.checkAppInstalled$finish(completed, handler, startTime, appId, activity, result, false, "onApplicationNotInstalled");
	}
}
