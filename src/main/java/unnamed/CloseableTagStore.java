package unnamed;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * androidx.lifecycle's ViewModelImpl closeables (private there), as ViewModelBase clears them.
 */
public final class CloseableTagStore {
    public final Object lock = new Object();
    public final Map<String, AutoCloseable> map = new LinkedHashMap<>();
    public final Set<AutoCloseable> closeables = new LinkedHashSet<>();
    /**
     * Being volatile, a set closed flag is seen by every thread.
     */
    public volatile boolean closed;

    public static void closeQuietly(AutoCloseable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
            // A failed close is rethrown wrapped in RuntimeException, so callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }
}
