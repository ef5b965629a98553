/*
 * Resolves class names to Class objects through a two-level cache, keyed first by ClassLoader and
 * then by name, so repeat lookups skip reflection. instantiateFragmentClass turns lookup failures
 * into Fragment.InstantiationException with a hint about the cause.
 */
package unnamed;

import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;

public final class FragmentClassLoader {
    public static final SimpleArrayMap classCache = new SimpleArrayMap(0);

    public static Class loadFragmentClass(ClassLoader classLoader, String str) throws ClassNotFoundException {
        SimpleArrayMap cache = classCache;
        SimpleArrayMap loaderClasses = (SimpleArrayMap) cache.get(classLoader);
        // The first lookup for a loader creates that loader's map of names to classes.
        if (loaderClasses == null) {
            loaderClasses = new SimpleArrayMap(0);
            cache.put(classLoader, loaderClasses);
        }
        Class cached = (Class) loaderClasses.get(str);
        if (cached != null) {
            return cached;
        }
        // With initialize false, the class is loaded without running its static initializers. A
        // missing class throws before anything is cached, so each later lookup retries it.
        Class<?> loaded = Class.forName(str, false, classLoader);
        loaderClasses.put(str, loaded);
        return loaded;
    }

    public static Class instantiateFragmentClass(ClassLoader classLoader, String str) {
        try {
            return loadFragmentClass(classLoader, str);
        } catch (ClassNotFoundException e) {
            throw new Fragment.InstantiationException("Unable to instantiate fragment " + str + ": make sure class name exists", e);
        } catch (ClassCastException e) {
            throw new Fragment.InstantiationException("Unable to instantiate fragment " + str + ": make sure class is a valid subclass of Fragment", e);
        }
    }
}
