/*
 * Wraps a Flutter MethodChannel.Result so that success, error and notImplemented are each posted
 * to a Handler on the main looper instead of running on the caller's thread, and each posted
 * runnable carries this wrapper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

public final class MainThreadResult implements MethodChannel.Result
{
    public final MethodChannel.Result delegate;
    public final Handler mainHandler;


    public MainThreadResult(MethodChannel.Result delegate)
    {
        this.delegate = delegate;
        // Binding to the main looper explicitly lets the wrapper be built on a thread without a
        // looper.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void success(final Object result)
    {
        this.mainHandler.post(new ResultRunnable(this, 8, result));
    }

    @Override
    public final void error(final String errorCode, final String errorMessage, final Object errorDetails)
    {
        this.mainHandler.post(new ErrorRunnable(this, errorCode, errorMessage, errorDetails, 1));
    }

    @Override
    public final void notImplemented()
    {
        mainHandler.post(new DelayedStopTask(6, this));
    }
}
