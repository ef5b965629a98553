package unnamed;

import com.google.android.gms.common.api.Api;

import java.util.HashMap;
import java.util.Map;

/**
 * Play services' internal per-API connection handler, with the members the queued calls use:
 * the connected client, the registered listeners, and a step run later by index (IndexRunnable).
 */
public class IndexHandler {
    public Api.Client client;
    public final Map<Object, Object> listeners = new HashMap<>();

    public void onIndex(int index) {
    }
}
