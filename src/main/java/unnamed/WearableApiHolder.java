/*
 * Creates the shared Wearable.API descriptor once, when the class loads.
 */
package unnamed;

public abstract class WearableApiHolder {
    public static final MultiHandler API;

    static {
        ConnectionTimeoutOptions options = new ConnectionTimeoutOptions(20, false);
        ApiClientFactory factory = new ApiClientFactory(3);
        API = new MultiHandler("Wearable.API", factory, options);
    }
}
