package unnamed;

import android.os.IInterface;

/** The unidentified remote service interface that BinderProxy implements. */
public interface RemoteInterface extends IInterface {
}
