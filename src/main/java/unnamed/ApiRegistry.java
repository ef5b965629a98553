package unnamed;

import java.util.HashMap;

/**
 * Snapshots both maps of the given handler, so later changes to its maps do not show here.
 */
public final class ApiRegistry {
    public final HashMap clientsByKey;
    public final HashMap servicesByKey;

    public ApiRegistry(MultiHandler multiHandler) {
        this.clientsByKey = new HashMap<>((HashMap) multiHandler.primary);
        this.servicesByKey = new HashMap<>((HashMap) multiHandler.secondary);
    }
}
