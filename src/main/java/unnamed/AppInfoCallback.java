/*
 * Receives the ConnectIQ answer to an application-info query and turns it into a single
 * installed-or-not verdict for MainActivity.finishAppCheck. The shared completion flag, handler,
 * start time, label and Flutter result captured at construction are passed along with it. A
 * received app counts as installed only when its status is INSTALLED, while a null app or the
 * not-installed callback yields false. Each path logs a line prefixed with the label and passes
 * its own callback name, so finishAppCheck can tell which path ended the check.
 */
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

	public final String label;
	/**
	 * Shared by reference with the caller and handed unchanged to finishAppCheck on either
	 * callback path.
	 */
	public final AtomicBoolean completed;
	public final Handler handler;
	public final long startTime;
	public final MainActivity activity;
	public final MethodChannel.Result result;

	public AppInfoCallback(String label, AtomicBoolean completed, Handler handler, long startTime, MainActivity activity, MethodChannel.Result result)
	{
		this.label = label;
		this.completed = completed;
		this.handler = handler;
		this.startTime = startTime;
		this.activity = activity;
		this.result = result;
	}

	@Override
	public final void onApplicationInfoReceived(IQApp app)
	{
		// A null app leaves installed false, so a missing reply is reported as not installed
		// rather than failing on getStatus.
		boolean installed;
		if (app != null)
		{
			IQApp.IQAppStatus status = app.getStatus();
			installed = status == IQApp.IQAppStatus.INSTALLED;
		}
		else
		{
			installed = false;
		}
		boolean appReceived;
		if (app != null)
		{
			appReceived = true;
		}
		else
		{
			appReceived = false;
		}
		IQApp.IQAppStatus appStatus = null;
		if (app != null)
		{
			appStatus = app.getStatus();
		}
		String details = " callback onApplicationInfoReceived: app=" + appReceived + ", appStatus=" + appStatus + ", installed=" + installed;
		String msg = label + details;
		System.out.println(msg);
		MainActivity.finishAppCheck(completed, handler, startTime, label, activity, result, installed, "onApplicationInfoReceived");
	}

	@Override
	public final void onApplicationNotInstalled(String applicationId)
	{
		String msg = label + " callback onApplicationNotInstalled: applicationId=" + applicationId;
		System.out.println(msg);
		MainActivity.finishAppCheck(completed, handler, startTime, label, activity, result, false, "onApplicationNotInstalled");
	}
}
