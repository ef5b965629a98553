package unnamed

// Names CryptoRegistry gives generic library types, bound to the real types (a Kotlin import alias cannot carry
// type arguments). The repo's Serializer is Tink's key serializer, its KeySerializer Tink's parameters serializer.
typealias Serializer = com.google.crypto.tink.internal.KeySerializer<*>
typealias KeySerializer = com.google.crypto.tink.internal.ParametersSerializer<*>
typealias ReadySignal = kotlinx.coroutines.CompletableDeferred<Unit>
