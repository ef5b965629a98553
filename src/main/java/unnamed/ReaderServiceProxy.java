package unnamed;

import android.os.IBinder;

/**
 * Binder proxy for the reader service; the base class does all the marshalling.
 */
public final class ReaderServiceProxy extends BinderProxyBase {

  public ReaderServiceProxy(IBinder remote, String serviceName, int timeout) {
    super(remote, serviceName, timeout);
  }
}
