package unnamed;

import android.os.IBinder;

public final class RemoteBinderProxy extends BinderProxyBase {
  public RemoteBinderProxy(IBinder remote, String interfaceName, int code) {
    super(remote, interfaceName, code);
  }
}
