package unnamed;

import android.os.IInterface;

/** Play services' internal remote call bound to its service interface. */
public class ServiceCallImpl implements ServiceCall {
    /**
     * The interface the call is sent through, fixed at construction.
     */
    public final IInterface service;

    public ServiceCallImpl(IInterface service) {
        this.service = service;
    }

    public IInterface getService() {
        return service;
    }
}
