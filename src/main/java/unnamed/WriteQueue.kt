package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/*
 * CryptoRegistry as androidx.datastore's SimpleActor (DataStoreImpl.requests), its fields under the
 * names ChannelCollector uses: the scope, the unlimited channel and the number of queued requests.
 */

val CryptoRegistry.scope: CoroutineScope
    get() = serializers as CoroutineScope

/**
 * The element type is not checked at runtime; a wrong element fails only where it is read.
 */
@Suppress("UNCHECKED_CAST")
val CryptoRegistry.inbox: Channel<Any?>
    get() = parsers as Channel<Any?>

/**
 * Each read redoes both casts; lazyOf only wraps the value fetched.
 */
val CryptoRegistry.pendingCount: Lazy<AtomicInteger>
    get() = lazyOf((parserMap as ActiveCounter).owner as AtomicInteger)
