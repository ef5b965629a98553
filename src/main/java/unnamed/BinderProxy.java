package unnamed;

import android.os.IBinder;

/**
 * Binds a binder and descriptor to a transaction code.
 */
public final class BinderProxy extends BinderProxyBase implements RemoteInterface {
   public BinderProxy(IBinder binder, String descriptor, int code) {
      super(binder, descriptor, code);
   }
}
