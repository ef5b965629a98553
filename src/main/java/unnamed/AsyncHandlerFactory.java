/*
 * Builds Android Handlers whose messages are posted as asynchronous, falling back to an ordinary
 * Handler where no async API is reachable. On API 28 and above it calls Handler.createAsync by
 * reflection. Below that it tries the hidden (Looper, Callback, boolean) constructor with async
 * set to true. Class loading also tries to wrap a main-looper async Handler in a coroutine
 * HandlerContext, keeping null if that fails.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;

import kotlin.Result;
import kotlinx.coroutines.android.HandlerContext;

public abstract class AsyncHandlerFactory {
    private static volatile Choreographer choreographer;

    static {
        Object obj;
        try {
            obj = new HandlerContext(createAsyncHandler(Looper.getMainLooper()), null);
        } catch (Throwable error) {
            // The failure is captured as a Result.Failure, so the cast below yields null instead
            // of aborting class initialization.
            obj = new Result.Failure(error);
        }
        HandlerContext mainScheduler = (HandlerContext) (obj instanceof Result.Failure ? null : obj);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final Handler createAsyncHandler(Looper looper) {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                Class[] clsArr = {Looper.class};
                Method declaredMethod = Handler.class.getDeclaredMethod("createAsync", (Class[]) Arrays.copyOf(clsArr, 1));
                Object[] objArr = {looper};
                return (Handler) declaredMethod.invoke(null, Arrays.copyOf(objArr, 1));
            }
            try {
                Class[] clsArr2 = {Looper.class, Handler.Callback.class, Boolean.TYPE};
                Constructor declaredConstructor = Handler.class.getDeclaredConstructor((Class[]) Arrays.copyOf(clsArr2, 3));
                Object[] objArr2 = {looper, null, Boolean.TRUE};
                return (Handler) declaredConstructor.newInstance(Arrays.copyOf(objArr2, 3));
            } catch (NoSuchMethodException e) {
                // Only a missing constructor falls back to this point, and the Handler created
                // here delivers its messages synchronously.
                return new Handler(looper);
            }
        } catch (Throwable error) {
            // Any other reflective failure, including a missing createAsync on API 28 and above,
            // is rethrown without being wrapped.
            throw sneakyThrow(error);
        }
    }
}
