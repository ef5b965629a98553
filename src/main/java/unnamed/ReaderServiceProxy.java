/*
 * Binder proxy for the reader service that adds no behaviour beyond BinderProxyBase.
 */
package unnamed;

import android.os.IBinder;

public final class ReaderServiceProxy extends BinderProxyBase {

  public ReaderServiceProxy(IBinder remote, String descriptor, int kind) {
    super(remote, descriptor, kind);
  }
}
