package unnamed;

import android.os.IBinder;

/**
 * Binds a binder and descriptor; kind tells the merged proxies apart.
 */
public final class BinderProxy extends BinderProxyBase implements RemoteInterface {
   public BinderProxy(IBinder binder, String descriptor, int kind) {
      super(binder, descriptor, kind);
   }
}
