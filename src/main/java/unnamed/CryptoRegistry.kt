/*
 * Gives one object four untyped slots and lets each constructor and method treat them as a
 * different role: Tink key and parameters registries, builders for an AES-CTR-HMAC key and HMAC
 * parameters, a fragment state and saved-state store, a once-only coroutine round, and a
 * three-round J-PAKE payload check. Which constructor ran, or which setter filled the slots,
 * decides the slot types. Each method casts the slots to the types it needs, so calling a method
 * on an instance set up for another role fails with a ClassCastException. In validatePayload the
 * rounds must run in order 1, 2, 3, because each round leaves state in the participant and in the
 * slots for the next.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import org.bouncycastle.crypto.agreement.jpake.JPAKEPrimeOrderGroups
import org.bouncycastle.util.Arrays as ArrayHelpers
import org.bouncycastle.util.BigIntegers
import io.flutter.embedding.engine.FlutterJNI
import java.io.File
import java.io.Serializable
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.regex.Pattern

import com.google.crypto.tink.Key
import com.google.crypto.tink.Parameters
import com.google.crypto.tink.aead.AesCtrHmacAeadKey
import com.google.crypto.tink.aead.AesCtrHmacAeadParameters
import com.google.crypto.tink.internal.KeyParser
import com.google.crypto.tink.internal.ParametersParser
import com.google.crypto.tink.mac.HmacParameters
import com.google.crypto.tink.util.SecretBytes
import com.google.crypto.tink.util.Bytes
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.sync.Mutex
import org.bouncycastle.crypto.CryptoException
import org.bouncycastle.crypto.agreement.jpake.JPAKEUtil
import com.google.crypto.tink.internal.KeySerializer
import com.google.crypto.tink.internal.ParametersSerializer
import kotlinx.coroutines.CompletableDeferred
/**
 * Implements OperationResult, so a caller can store an error through onResult or a value through
 * onSuccess in the same slots the other roles use.
 */
class CryptoRegistry : OperationResult {
    /**
     * Holds, by role: the parameters-serializer map, the AES-CTR-HMAC parameters, the HMAC key
     * size, the J-PAKE participant, the round mutex, the handler list, or a success result.
     */
    @JvmField
    var serializers: Any? = null

    /**
     * Holds, by role: the key-serializer map, the AES key bytes, the HMAC tag size, the fragment
     * state map, the round's CompletableDeferred, or error details.
     */
    @JvmField
    var registrations: Any? = null

    /**
     * Holds, by role: the key-parser map, the HMAC key bytes, the hash type, the inbound message
     * list, the saved-state bundle map, a copy of the round-1 payload, or an error marker.
     */
    @JvmField
    var parsers: Any? = null

    /**
     * Holds, by role: the parameters-parser map, the ID requirement, the HMAC variant, the relay,
     * a LogSink, the retained state, the J-PAKE keying material, or an error message.
     */
    @JvmField
    var parserMap: Any? = null

    companion object {
        /**
         * Writes a fixed-width 416-byte pair: the first integer as 384 unsigned big-endian bytes
         * and the second as 32. readIntegerPair reads the same layout back.
         */
        @JvmStatic
        fun writeIntegerPair(buffer: java.nio.ByteBuffer, integers: Array<java.math.BigInteger>) {
            buffer.put(BigIntegers.asUnsignedByteArray(384, integers[0]))
            buffer.put(BigIntegers.asUnsignedByteArray(32, integers[1]))
        }

        /**
         * Reads exactly 384 bytes and turns them into a non-negative integer (signum 1), moving
         * the buffer position forward. A buffer with fewer bytes left throws
         * BufferUnderflowException.
         */
        @JvmStatic
        fun readElement(buffer: java.nio.ByteBuffer): java.math.BigInteger {
            val arr = ByteArray(384)
            buffer.get(arr)
            val value = java.math.BigInteger(1, arr)
            // Accepts only values strictly between zero and the group prime p; a zero or oversized
            // element fails with IllegalArgumentException.
            require(value > java.math.BigInteger.ZERO && value < JPAKEPrimeOrderGroups.NIST_3072.p)
            return value
        }

        /**
         * The first value gets the full range check of readElement. The second value, taken from
         * the next 32 bytes, is only checked to be below p, so zero is accepted for it.
         */
        @JvmStatic
        fun readIntegerPair(buffer: java.nio.ByteBuffer): Array<java.math.BigInteger> {
            val a = readElement(buffer)
            val arr = ByteArray(32)
            buffer.get(arr)
            val b = java.math.BigInteger(1, arr)
            require(b < JPAKEPrimeOrderGroups.NIST_3072.p)
            return arrayOf(a, b)
        }
    }

    // The kind selects which holders the fields start out with.
    constructor(kind: Int) {
        when (kind) {
            6 -> {
                val loader = NativeLibraryLoader(3)
                val options = ConnectionTimeoutOptions(22, false)
                serializers = HashSet<Any?>()
                registrations = loader
                parsers = options
            }
            // Kind 7 creates four HashMaps. The register methods and the copy constructor expect
            // this layout.
            7 -> {
                registrations = HashMap<Any?, Any?>()
                parsers = HashMap<Any?, Any?>()
                serializers = HashMap<Any?, Any?>()
                parserMap = HashMap<Any?, Any?>()
            }
            // Kind 11 uses no HashMap, so the map-based methods need an instance of kind 7
            // instead.
            11 -> {
                serializers = CompactMap(0)
                registrations = SparseArray<Any?>()
                parsers = LongSparseMap()
                parserMap = CompactMap(0)
            }
            else -> {
                serializers = ArrayList<Any?>()
                registrations = HashMap<Any?, Any?>()
                parsers = HashMap<Any?, Any?>()
            }
        }
    }

    /**
     * Copies each of the four maps into a new HashMap. Registering into the copy leaves the source
     * unchanged, but the entries themselves are shared. All four slots of the source must be maps,
     * or a cast fails.
     */
    constructor(registrations: CryptoRegistry) {
        this.registrations = HashMap(registrations.registrations as Map<*, *>)
        this.parsers = HashMap(registrations.parsers as Map<*, *>)
        this.serializers = HashMap(registrations.serializers as Map<*, *>)
        this.parserMap = HashMap(registrations.parserMap as Map<*, *>)
    }

    /**
     * Leaves every slot null. The callback or builder role fills them afterwards.
     */
    constructor()

    /**
     * Error callback. It overwrites three slots with a fixed marker, the message and the details,
     * so whatever they held before is lost.
     */
    override fun onResult(details: HashMap<*, *>?, message: String?) {
        parsers = "sqlite_error"
        parserMap = message
        registrations = details
    }

    override fun onSuccess(result: Serializable?) {
        serializers = result
    }

    /**
     * Builds a key from the parameters (serializers), the AES bytes (registrations), the HMAC
     * bytes (parsers) and an optional ID (parserMap). The checks run in this order: parameters
     * present, both byte sets present, each size equal to the size in the parameters, then the
     * variant agreeing with whether an ID is set. Example: TINK with a null ID fails, and
     * NO_PREFIX with ID 5 fails too.
     */
    @Throws(GeneralSecurityException::class)
    fun buildAeadKey(): AesCtrHmacAeadKey {
        val parameters = serializers as AesCtrHmacAeadParameters?
            ?: throw GeneralSecurityException("Cannot build without parameters")
        val aesKey = registrations as SecretBytes?
        if (aesKey != null) {
            val hmacKey = parsers as SecretBytes?
            if (hmacKey != null) {
                val aesLength = aesKey.size()
                if (parameters.aesKeySizeBytes != aesLength) {
                    throw GeneralSecurityException("AES key size mismatch")
                }
                val hmacLength = hmacKey.size()
                if (parameters.hmacKeySizeBytes != hmacLength) {
                    throw GeneralSecurityException("HMAC key size mismatch")
                }
                val noPrefix = AesCtrHmacAeadParameters.Variant.NO_PREFIX
                val variant = parameters.variant
                if (variant !== noPrefix && (parserMap as Int?) == null) {
                    throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                }
                if (variant === noPrefix && (parserMap as Int?) != null) {
                    throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                }
                // Derives the output prefix for each variant. NO_PREFIX gives no bytes. CRUNCHY
                // gives marker 0 followed by the big-endian ID, and TINK gives marker 1 followed
                // by the ID. Example: TINK with ID 0x01020304 gives 01 01 02 03 04. Any other
                // variant throws IllegalStateException.
                if (variant === noPrefix) {
                    Bytes.copyFrom(ByteArray(0))
                } else if (variant === AesCtrHmacAeadParameters.Variant.CRUNCHY) {
                    Bytes.copyFrom(ByteBuffer.allocate(5).put(0.toByte()).putInt(parserMap as Int).array())
                } else {
                    if (variant !== AesCtrHmacAeadParameters.Variant.TINK) {
                        throw IllegalStateException("Unknown AesCtrHmacAeadParameters.Variant: " + (serializers as AesCtrHmacAeadParameters).variant)
                    }
                    Bytes.copyFrom(ByteBuffer.allocate(5).put(1.toByte()).putInt(parserMap as Int).array())
                }
                // The builder gets the same ID that the variant checks used, which is null for
                // NO_PREFIX.
                return AesCtrHmacAeadKey.builder().setParameters(parameters).setAesKeyBytes(aesKey).setHmacKeyBytes(hmacKey).setIdRequirement(parserMap as Int?).build()
            }
        }
        throw GeneralSecurityException("Cannot build without key material")
    }

    /**
     * Requires key size (serializers), tag size (registrations), hash type (parsers) and variant
     * (parserMap), checked in that order. It then requires a key size of at least 16 bytes and a
     * tag size of at least 10 bytes.
     */
    @Throws(GeneralSecurityException::class)
    fun buildMacParameters(): HmacParameters {
        val keySize = serializers as Int? ?: throw GeneralSecurityException("key size is not set")
        if ((registrations as Int?) == null) {
            throw GeneralSecurityException("tag size is not set")
        }
        if ((parsers as HmacParameters.HashType?) == null) {
            throw GeneralSecurityException("hash type is not set")
        }
        if ((parserMap as HmacParameters.Variant?) == null) {
            throw GeneralSecurityException("variant is not set")
        }
        if (keySize < 16) {
            throw InvalidAlgorithmParameterException(
                String.format("Invalid key size in bytes %d; must be at least 16 bytes", serializers as Int?)
            )
        }
        val tagSize = registrations as Int
        val hashType = parsers as HmacParameters.HashType
        if (tagSize < 10) {
            throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes", tagSize))
        }
        // The upper tag bound depends on the hash: 20 for SHA1, 28 for SHA224, 32 for SHA256, 48
        // for SHA384 and 64 for SHA512. Example: SHA256 with tag 33 throws, and with tag 32 it
        // passes.
        if (hashType === HmacParameters.HashType.SHA1) {
            if (tagSize > 20) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", tagSize))
            }
        } else if (hashType === HmacParameters.HashType.SHA224) {
            if (tagSize > 28) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", tagSize))
            }
        } else if (hashType === HmacParameters.HashType.SHA256) {
            if (tagSize > 32) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", tagSize))
            }
        } else if (hashType === HmacParameters.HashType.SHA384) {
            if (tagSize > 48) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", tagSize))
            }
        } else {
            if (hashType !== HmacParameters.HashType.SHA512) {
                throw GeneralSecurityException("unknown hash type; must be SHA256, SHA384 or SHA512")
            }
            if (tagSize > 64) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", tagSize))
            }
        }
        return HmacParameters.builder().setKeySizeBytes(serializers as Int).setTagSizeBytes(registrations as Int).setVariant(parserMap as HmacParameters.Variant).setHashType(parsers as HmacParameters.HashType).build()
    }

    /**
     * If messages are pending, wraps the relay and this instance in a SyncCoroutine and dispatches
     * it through the relay's host. If the list is null or empty, it uses
     * DataStoreImpl.dispatch(relay, false) instead. Either result then goes to the relay's
     * out.send.
     */
    suspend fun processInbound() {
        val messages = parsers as List<*>?
        val relay = parserMap as DataStoreImpl
        val sent = if (messages != null && !messages.isEmpty()) {
            val bridge = relay.host()
            val env = SyncCoroutine(relay, this, null)
            bridge.dispatch(env)
        } else {
            DataStoreImpl.dispatch(relay, false)
        }
        (parserMap as DataStoreImpl).out.send(sent)
    }

    /**
     * Looks up a fragment by its key in the registrations map. An absent key and a null entry both
     * give null.
     */
    fun findByKey(who: String?): UiFragment? {
        val fi = (registrations as HashMap<*, *>)[who] as FragmentStateHolder?
        return fi?.fragment
    }

    /**
     * Skips null entries, which makeInactive leaves behind, so the list can be shorter than the
     * map.
     */
    fun activeStates(): ArrayList<FragmentStateHolder> {
        val list = ArrayList<FragmentStateHolder>()
        for (state in (registrations as HashMap<*, *>).values) {
            if (state != null) {
                list.add(state as FragmentStateHolder)
            }
        }
        return list
    }

    /**
     * Unlike activeStates, this adds a null for each null entry, so the list size always equals
     * the map size.
     */
    fun activeFragments(): ArrayList<UiFragment?> {
        val list = ArrayList<UiFragment?>()
        for (state in (registrations as HashMap<*, *>).values) {
            if (state != null) {
                list.add((state as FragmentStateHolder).fragment)
            } else {
                list.add(null)
            }
        }
        return list
    }

    // Copy of the list taken under its lock; an empty list is answered without locking.
    val handlers: List<Any?>
        get() {
            if ((serializers as ArrayList<*>).isEmpty()) {
                return Collections.emptyList()
            }
            synchronized(serializers as ArrayList<*>) {
                return ArrayList(serializers as ArrayList<*>)
            }
        }

    /**
     * Builds the platform file name for the flutter library (libflutter.so on Android) inside the
     * app's private lib directory. getDir creates that directory if it is absent. The method does
     * not check that the file exists.
     */
    fun workaroundLibraryFile(context: Context): File {
        val name = System.mapLibraryName("flutter")
        return File(context.getDir("lib", 0), name)
    }

    /**
     * Formats with Locale.US so numbers don't change with the device locale. The text goes to
     * FlutterJNI only when a LogSink is set in parserMap.
     */
    fun log(format: String, vararg args: Any?) {
        val message = String.format(Locale.US, format, *args)
        if ((parserMap as LogSink?) != null) {
            FlutterJNI.log(message)
        }
    }

    /**
     * First drops a retained fragment from the retained state. It then clears the active entry
     * only if that entry still points to this exact state object. The key stays in the map with a
     * null value, which is why activeFragments can report nulls.
     */
    fun makeInactive(state: FragmentStateHolder) {
        val fragment = state.fragment
        if (fragment.mRetainInstance) {
            (parserMap as RetainedState).removeRetained(fragment)
        }
        val active = registrations as HashMap<String?, FragmentStateHolder?>
        // put returns the old value, so the logging branch runs only when a non-null entry was
        // actually cleared.
        if (active[fragment.mWho] === state && active.put(fragment.mWho, null) != null && FragmentManager.isLoggingEnabled(2)) {
            fragment.toString()
        }
    }

    /**
     * Registers one parser per type URL, under a RegistryKey tied to Key. Registering again is
     * ignored when the two parsers are equal in both directions, and throws otherwise. Example:
     * registering the same instance twice returns quietly.
     */
    @Throws(GeneralSecurityException::class)
    fun registerKeyParser(parser: KeyParser) {
        val key = RegistryKey(
            Key::class.java, parser.typeUrl
        )
        val parsers = parsers as HashMap<RegistryKey, Any?>
        if (parsers.containsKey(key)) {
            val existingParser = parsers[key] as KeyParser
            if (existingParser != parser || parser != existingParser) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal parser for already existing object of type: $key"
                )
            }
            return
        }
        parsers[key] = parser
    }

    /**
     * Follows the same rule as registerKeyParser. Here the key is the serializer's key class and
     * the entry is stored in registrations.
     */
    @Throws(GeneralSecurityException::class)
    fun registerKeySerializer(serializer: KeySerializer<*>) {
        val key = SerializerKey(
            serializer.keyClass, Key::class.java
        )
        val serializers = registrations as HashMap<SerializerKey, Any?>
        if (serializers.containsKey(key)) {
            val existingSerializer = serializers[key] as KeySerializer<*>
            if (existingSerializer != serializer || serializer != existingSerializer) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal serializer for already existing object of type: $key"
                )
            }
            return
        }
        serializers[key] = serializer
    }

    /**
     * Follows the same rule as registerKeyParser, but for Parameters, with entries kept in
     * parserMap.
     */
    @Throws(GeneralSecurityException::class)
    fun registerParametersParser(parser: ParametersParser) {
        val key = RegistryKey(
            Parameters::class.java, parser.typeUrl
        )
        val parsers = parserMap as HashMap<RegistryKey, Any?>
        if (parsers.containsKey(key)) {
            val existingParser = parsers[key] as ParametersParser
            if (existingParser != parser || parser != existingParser) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal parser for already existing object of type: $key"
                )
            }
            return
        }
        parsers[key] = parser
    }

    /**
     * Keyed by the parameters class and stored in serializers. Each of the four register methods
     * uses its own slot, so an equal key can appear in two maps.
     */
    @Throws(GeneralSecurityException::class)
    fun registerParametersSerializer(serializer: ParametersSerializer<*>) {
        val key = SerializerKey(
            serializer.parametersClass, Parameters::class.java
        )
        val serializers = serializers as HashMap<SerializerKey, Any?>
        if (serializers.containsKey(key)) {
            val existingSerializer = serializers[key] as ParametersSerializer<*>
            if (existingSerializer != serializer || serializer != existingSerializer) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal serializer for already existing object of type: $key"
                )
            }
            return
        }
        serializers[key] = serializer
    }

    /**
     * Runs processInbound at most once per deferred. The first check skips the lock once the round
     * is done. The second check, made under the mutex, stops a coroutine that was waiting on the
     * lock from running it again. If processInbound throws, the deferred stays incomplete and the
     * finally releases the lock, so a later call tries again.
     */
    suspend fun runRound() {
        if ((registrations as CompletableDeferred<Unit>).isCompleted) return
        val lock = serializers as Mutex
        lock.lock()
        try {
            if (!(registrations as CompletableDeferred<Unit>).isCompleted) {
                processInbound()
                (registrations as CompletableDeferred<Unit>).complete(Unit)
            }
        } finally {
            lock.unlock(null)
        }
    }

    /**
     * A non-null bundle replaces the entry and a null bundle removes it. Either way, the previous
     * bundle for the key is returned, or null if there was none.
     */
    fun putSavedState(key: String?, bundle: Bundle?): Bundle? {
        val saved = parsers as HashMap<String?, Bundle?>
        if (bundle != null) {
            return saved.put(key, bundle)
        }
        return saved.remove(key)
    }

    // Checks one round of the partner's key exchange payload and stores what the next round needs.
    @Throws(CryptoException::class)
    fun validatePayload(round: Int, payload: ByteArray) {
        // Starts false and is set only in round 3, so the tag check fails unless the comparison
        // below runs and matches.
        var macMatches = false
        // The sizes follow the layout: 1 round byte and 38 ID bytes, then the round's own data.
        // Round 1 has two 384-byte elements and two 416-byte pairs (1+38+768+832 = 1639). Round 2
        // has one element and one pair (1+38+384+416 = 839). Round 3 has a 32-byte tag (1+38+32 =
        // 71). Any other round expects 0 bytes, and its empty buffer then fails when the round
        // byte is read.
        val expectedSize = when (round) {
            1 -> 1639
            2 -> 839
            3 -> 71
            else -> 0
        }
        require(payload.size == expectedSize)
        val buffer = ByteBuffer.wrap(payload)
        require(buffer.get().toInt() == round)
        val idBytes = ByteArray(38)
        buffer.get(idBytes)
        val partnerId = String(idBytes, Charsets.UTF_8)
        // The ID must be exactly "watch:" followed by 32 lowercase hex digits, which is 38
        // characters and matches the 38 bytes read. matches() requires the whole string to fit the
        // pattern.
        val pattern = Pattern.compile("watch" + ":[0-9a-f]{32}")
        require(pattern.matcher(partnerId).matches())
        val participant = serializers as PakeParticipant
        when (round) {
            // Round 1 refuses to run if state is already 20 or more. It stores the partner ID,
            // g^x3 and g^x4, checks that the two IDs differ, and checks both zero-knowledge
            // proofs. It then sets state 20 and keeps a copy of the raw payload in parsers.
            1 -> {
                val gx3 = readElement(buffer)
                val gx4 = readElement(buffer)
                val proof3 = readIntegerPair(buffer)
                val proof4 = readIntegerPair(buffer)
                val proof3Copy = ArrayHelpers.copyOf(proof3, 2)
                val proof4Copy = ArrayHelpers.copyOf(proof4, 2)
                val state = participant.state
                val participantId = participant.participantId
                if (state >= 20) {
                    throw IllegalStateException("Validation already attempted for round1 payload for" + participantId)
                }
                participant.partnerId = partnerId
                participant.gx3 = gx3
                participant.gx4 = gx4
                val proofX3 = ArrayHelpers.copyOf(proof3Copy, proof3Copy.size)
                val proofX4 = ArrayHelpers.copyOf(proof4Copy, proof4Copy.size)
                JPAKEUtil.validateParticipantIdsDiffer(participantId, partnerId)
                if (participant.gx4 == BigInteger.ONE) {
                    throw CryptoException("g^x validation failed.  g^x should not be 1.")
                }
                val p = participant.p
                val q = participant.q
                val g = participant.g
                JPAKEUtil.validateZeroKnowledgeProof(p, q, g, participant.gx3, proofX3, partnerId, participant.digest)
                JPAKEUtil.validateZeroKnowledgeProof(p, q, g, participant.gx4, proofX4, partnerId, participant.digest)
                participant.state = 20
                parsers = payload.copyOf(payload.size)
            }
            // Round 2 needs state from 20 to 39. It builds ga = gx3·gx1·gx2 mod p as the base for
            // the partner's proof and requires the partner ID to equal the one stored in round 1.
            2 -> {
                val partnerB = readElement(buffer)
                val proof = readIntegerPair(buffer)
                val proofCopy = ArrayHelpers.copyOf(proof, 2)
                val state = participant.state
                val participantId = participant.participantId
                if (state >= 40) {
                    throw IllegalStateException("Validation already attempted for round2 payload for" + participantId)
                }
                if (state < 20) {
                    throw IllegalStateException("Round1 payload must be validated prior to validating Round2 payload for " + participantId)
                }
                val p = participant.p
                val ga = participant.gx3.multiply(participant.gx1).multiply(participant.gx2).mod(p)
                participant.partnerB = partnerB
                val proofX = ArrayHelpers.copyOf(proofCopy, proofCopy.size)
                JPAKEUtil.validateParticipantIdsDiffer(participantId, partnerId)
                JPAKEUtil.validateParticipantIdsEqual(participant.partnerId, partnerId)
                if (ga == BigInteger.ONE) {
                    throw CryptoException("ga is equal to 1.  It should not be.  The chances of this happening are on the order of 2^160 for a 160-bit q.  Try again.")
                }
                val q = participant.q
                JPAKEUtil.validateZeroKnowledgeProof(p, q, ga, participant.partnerB, proofX, partnerId, participant.digest)
                participant.state = 40
                // The password characters are zeroed and the reference dropped as soon as the
                // secret is derived.
                val secret = participant.calculateSecret()
                Arrays.fill(participant.password, '\u0000')
                participant.password = null
                val gx4 = participant.gx4
                val x2 = participant.x2
                val b = participant.partnerB
                // Keying material is (gx4^(−x2·s mod q) · B)^x2 mod p, where s is the secret. Both
                // exponents are blinded with the participant's random source. Afterwards x1, x2
                // and B are cleared, and state 50 plus the result in parserMap feed round 3.
                val exponent = x2.multiply(secret).negate().mod(q)
                val random = participant.random
                val keyingMaterial = gx4.modPow(BigIntegers.createBlindedExponent(exponent, q, random), p)
                    .multiply(b)
                    .modPow(BigIntegers.createBlindedExponent(x2, q, random), p)
                participant.x1 = null
                participant.x2 = null
                participant.partnerB = null
                participant.state = 50
                parserMap = keyingMaterial
            }
            // Round 3 reads a 32-byte signed tag. It needs the round-2 keying material
            // (checkNotNull throws IllegalStateException without it) and state from 50 to 69, and
            // it recomputes the MAC tag expected from the partner.
            3 -> {
                val tagBytes = ByteArray(32)
                buffer.get(tagBytes)
                val tag = BigInteger(tagBytes)
                val keyingMaterial = checkNotNull(parserMap as BigInteger?)
                val state = participant.state
                val participantId = participant.participantId
                if (state >= 70) {
                    throw IllegalStateException("Validation already attempted for round3 payload for" + participantId)
                }
                if (state < 50) {
                    throw IllegalStateException("Keying material must be calculated validated prior to validating Round3 payload for " + participantId)
                }
                JPAKEUtil.validateParticipantIdsDiffer(participantId, partnerId)
                JPAKEUtil.validateParticipantIdsEqual(participant.partnerId, partnerId)
                val expected = JPAKEUtil.calculateMacTag(
                    participant.partnerId, participant.participantId,
                    participant.gx3, participant.gx4, participant.gx1, participant.gx2,
                    keyingMaterial, participant.digest
                ).toByteArray()
                val length = expected.size
                // Sign-extends the received tag to the expected length before the constant-time compare.
                if (tag.bitLength() < length * 8) {
                    val padded = ByteArray(length)
                    if (tag.signum() < 0) {
                        Arrays.fill(padded, (-1).toByte())
                    }
                    val raw = tag.toByteArray()
                    // Right-aligns the raw bytes inside the padded array. Example: with an
                    // expected length of 32 and a positive tag whose toByteArray has 31 bytes,
                    // they fill positions 1 to 31 after a zero byte. Both temporary arrays are
                    // zeroed after the compare.
                    System.arraycopy(raw, 0, padded, length - raw.size, raw.size)
                    macMatches = ArrayHelpers.constantTimeAreEqual(expected, padded)
                    Arrays.fill(raw, 0.toByte())
                    Arrays.fill(padded, 0.toByte())
                }
                if (!macMatches) {
                    throw CryptoException("Partner MacTag validation failed. Therefore, the password, MAC, or digest algorithm of each participant does not match.")
                }
                // On success the four g^x values are cleared, and state 70 blocks any repeat of
                // this round.
                participant.gx1 = null
                participant.gx2 = null
                participant.gx3 = null
                participant.gx4 = null
                participant.state = 70
            }
        }
        // Requires every byte of the payload to have been read. A leftover byte throws
        // IllegalStateException.
        check(!buffer.hasRemaining())
    }
}
