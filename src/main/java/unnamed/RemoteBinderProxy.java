/*
 * Forwards the remote binder, descriptor and kind unchanged to BinderProxyBase and adds no
 * behaviour of its own.
 */
package unnamed;

import android.os.IBinder;

public final class RemoteBinderProxy extends BinderProxyBase {
  public RemoteBinderProxy(IBinder remote, String descriptor, int kind) {
    super(remote, descriptor, kind);
  }
}
