package unnamed

import java.util.concurrent.atomic.AtomicBoolean

/**
 * androidx.datastore MutablePreferences (its frozen flag is internal there), as the preferences
 * pieces use it.
 */
class Handle(startFrozen: Boolean) {
    val handled: Lazy<AtomicBoolean> = lazyOf(AtomicBoolean(startFrozen))
}
