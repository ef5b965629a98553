package unnamed;

import java.util.HashMap;

/**
 * Tink's primitive registry: snapshots the constructors and wrappers of the given registry builder,
 * so later changes to its maps do not show here.
 */
public final class PrimitiveRegistrySnapshot {
    public final HashMap constructors;
    public final HashMap wrappers;

    public PrimitiveRegistrySnapshot(MultiHandler multiHandler) {
        // Shallow copies: the maps are new, but the constructors and wrappers in them are shared.
        this.constructors = new HashMap<>((HashMap) multiHandler.primary);
        this.wrappers = new HashMap<>((HashMap) multiHandler.secondary);
    }
}
