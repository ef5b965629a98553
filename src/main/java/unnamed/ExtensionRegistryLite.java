/*
 * Holds a lazily created, process-wide registry. getInstance first reads the volatile
 * defaultInstance without a lock, and only on a miss takes the class lock and asks the
 * reflectively found registry class for its empty registry. An absent class or any exception from
 * that call falls back to EMPTY_REGISTRY. The chosen value is stored, so later calls return it
 * without locking.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class ExtensionRegistryLite
{
	public static volatile ExtensionRegistryLite defaultInstance;
	public static final ExtensionRegistryLite EMPTY_REGISTRY = new ExtensionRegistryLite();

	static
	{
		Map map = Collections.EMPTY_MAP;
	}

	/**
	 * Returns the shared registry, created once through the reflectively loaded registry class,
	 * or the empty registry when that class is unavailable.
	 */
	public static ExtensionRegistryLite getInstance()
	{
		Settings settings = Settings.instance;
		ExtensionRegistryLite protocol = defaultInstance;
		if (protocol != null)
		{
			return protocol;
		}
		else
		{
			ExtensionRegistryLite state;
			synchronized (ExtensionRegistryLite.class)
			{
				// Rechecking under the lock keeps two threads that both missed the fast path from
				// publishing different instances.
				state = defaultInstance;
                if (state == null)
                {
                	Class registryClass = TinkExtensionRegistryLookup.extensionRegistryClass;
                	state = null;
                	if (registryClass != null)
                	{
                		try
                		{
                			state = (ExtensionRegistryLite) registryClass.getDeclaredMethod("getEmptyRegistry").invoke(null);
                		}
                		catch (Exception e)
                		{
                		}
                	}
                	if (state == null)
                	{
                		state = EMPTY_REGISTRY;
                	}
                	defaultInstance = state;
                }
			}
			return state;
		}
	}
}
