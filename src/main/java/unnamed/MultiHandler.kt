/*
 * Gathers many small helpers into one class. Each constructor sets an integer kind and fills two
 * untyped slots, primary and secondary, and most methods cast those slots to the types their
 * matching constructor stored. The pairs include an ImageView with an optional tint, a hex digit
 * table with its reverse lookup, two registration maps, a fragment manager with a listener list, a
 * KeyStore alias tied to a Context, a Flutter message channel with its handler, and flow sources
 * with collectors. Shared overrides such as onResult, toString and collect branch on kind. A
 * method works only on a handler built by the matching constructor; otherwise its casts fail at
 * run time.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.content.res.Configuration
import android.content.res.TypedArray
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.security.keystore.KeyGenParameterSpec
import android.text.TextUtils
import android.util.Log
import android.util.LongSparseArray
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.BasePendingResult

import io.flutter.plugin.common.BasicMessageChannel

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.spec.AlgorithmParameterSpec
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.PriorityQueue
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock

import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.security.auth.x500.X500Principal

import kotlin.coroutines.coroutineContext

import androidx.appcompat.widget.DrawableUtils
import androidx.appcompat.widget.TintInfo
import androidx.core.provider.FontsContractCompat.FontRequestCallback
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import io.flutter.embedding.android.KeyboardManager.Responder.OnKeyEventHandledCallback
import io.flutter.embedding.engine.systemchannels.ScribeChannel
import io.flutter.plugin.common.BasicMessageChannel.MessageHandler
import io.flutter.plugin.common.BinaryMessenger.BinaryMessageHandler
import io.flutter.plugin.common.BinaryMessenger.BinaryReply
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.flow.internal.SafeCollector

open class MultiHandler : ResultHandler,
    ChannelReply, FlowProducer, BinaryMessageHandler, CompletionListener, PresenceListener {

    /**
     * Chosen once at construction. It tells what primary and secondary hold, and toString,
     * onResult and collect read it to pick a branch.
     */
    @JvmField
    val kind: Int

    /**
     * Untyped first slot whose content depends on the constructor. Methods cast it without a
     * check, so calling a method on a handler of the wrong kind throws ClassCastException.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Untyped second slot, filled by the same constructor as primary. Several constructors leave
     * it null.
     */
    @JvmField
    var secondary: Any? = null

    companion object {
        @JvmField
        var sharedInstance: MultiHandler? = null

        @JvmField
        var sharedHelper: StaticHelper? = null

        /**
         * Accepts only a non-empty path that starts with exactly one slash. "/a" passes, while "a"
         * and "//a" throw IllegalArgumentException before any Uri is built. The path is placed in
         * a wear-scheme Uri and wrapped in a DataRequest with an empty Bundle and the default sync
         * deadline, giving a kind-20 handler.
         */
        @JvmStatic
        fun fromPath(path: String): MultiHandler {
            val creator = DataRequest.CREATOR
            if (TextUtils.isEmpty(path)) throw IllegalArgumentException("An empty path was supplied.")
            if (!path.startsWith("/")) throw IllegalArgumentException("A path must start with a single / .")
            if (path.startsWith("//")) throw IllegalArgumentException("A path must start with a single / .")
            val uri = Uri.Builder().scheme("wear").path(path).build()
            if (uri == null) throw NullPointerException("uri must not be null")
            return MultiHandler(DataRequest(uri, Bundle(), null, DataRequest.DEFAULT_SYNC_DEADLINE))
        }
    }

    /**
     * Sets only kind, so both slots stay null until something assigns them.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Takes secondary before primary. onMessage uses this form to pair itself, as secondary, with
     * a BinaryReply, as primary, in a kind-4 reply.
     */
    constructor(secondary: Any?, kind: Int, primary: Any?) {
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
    }

    /**
     * Fills the same slots as the previous constructor, but takes primary first.
     */
    constructor(primary: Any?, secondary: Any?, kind: Int, flag: Boolean) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Kind 20, as built by fromPath. It holds the request and a fresh MutableHolder.
     */
    constructor(path: DataRequest) {
        this.kind = 20
        this.primary = path
        this.secondary = MutableHolder()
    }

    /**
     * Applies the ImageView attributes for defStyleAttr. If the view has no drawable yet, index 1
     * supplies a resource that is loaded and set on the view. Index 2 sets the tint list and index
     * 3 the tint mode, each only when the attribute is present. The TypedArray wrapper is recycled
     * in finally, so it is released even when loading or parsing throws.
     */
    fun applyImageAttributes(defStyleAttr: Int) {
        val view: ImageView = this.primary as ImageView
        val pair = TupleXY.obtain(view.context, null, AttributeIds.IMAGE_VIEW, defStyleAttr)
        try {
            var drawable: Drawable? = view.drawable
            val typedArray = pair.value as TypedArray
            if (drawable == null) {
                val resourceId = typedArray.getResourceId(1, -1)
                // -1 is the fallback for a missing attribute, so nothing is loaded when no
                // resource is given.
                if (resourceId != -1) {
                    drawable = DrawableLoader.getDrawable(view.context, resourceId)
                    if (drawable != null)
                        view.setImageDrawable(drawable)
                }
            }
            if (drawable != null) {
                val rect: Rect = DrawableUtils.INSETS_NONE
            }
            if (typedArray.hasValue(2))
                view.imageTintList = pair.getColorStateList(2)
            if (typedArray.hasValue(3))
                view.imageTintMode = DrawableUtils.parseTintMode(typedArray.getInt(3, -1), null)
        } finally {
            pair.recycle()
        }
    }

    /**
     * Kind 17. Secondary is the object being described, and primary collects the "name=value"
     * strings that addField appends and toString joins.
     */
    constructor(entry: Any?) {
        this.kind = 17
        this.secondary = entry
        this.primary = ArrayList<String>()
    }

    constructor(name: String, clientBuilder: Api.AbstractClientBuilder<*, *>, clientKey: ConnectionTimeoutOptions?) {
        this.kind = 0
        this.secondary = name
        this.primary = clientBuilder
    }

    /**
     * Kind 16. Both slots are set before the registry's counter is replaced with one built on this
     * handler.
     */
    constructor(info: RegistryOwner, registry: RegistryHolder) {
        this.kind = 16
        this.primary = info
        this.secondary = registry
        registry.counter = ActiveCounter(this)
    }

    /**
     * Kind 12. A fragment manager paired with a copy-on-write list, which can be iterated while
     * other threads modify it.
     */
    constructor(fragment: FragmentManagerImpl) {
        this.kind = 12
        this.primary = fragment
        this.secondary = CopyOnWriteArrayList<Any>()
    }

    /**
     * Kind 14. Each handler gets its own DeadKeyCombiner, so combining state is not shared between
     * input services.
     */
    constructor(inputService: ActiveCounter) {
        this.kind = 14
        this.secondary = DeadKeyCombiner()
        this.primary = inputService
    }

    /**
     * Chooses slot contents by kind. 13 gets the hex tables, 15 a LongSparseArray with a
     * PriorityQueue, 19 two HashMaps, and 29 two synchronized WeakHashMaps. Any other kind gets a
     * ReentrantLock with a LinkedHashMap, which is what the StateProvider constructor gets by
     * passing 6.
     */
    constructor(kind: Int) {
        var index = 0
        this.kind = kind
        when (kind) {
            13 -> {
                // Lower-case hex digits and a reverse lookup table for decoding.
                this.primary = byteArrayOf(48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102)
                // Every char code below 128 has a slot. Entries left at -1 mark characters that
                // are not digits, and decodeHex detects them through a negative result.
                this.secondary = ByteArray(128)
                val table = this.secondary as ByteArray
                for (i in table.indices) {
                    table[i] = -1
                }
                val digits = this.primary as ByteArray
                while (index < digits.size) {
                    // Maps each digit's char code to its position in primary, so the digit at
                    // index 10 decodes to 10.
                    table[digits[index].toInt()] = index.toByte()
                    index++
                }
                // Copies the values stored at the codes of the six letter digits into six further
                // codes, so those codes also decode to 10 through 15.
                table[65] = table[97]
                table[66] = table[98]
                table[67] = table[99]
                table[68] = table[100]
                table[69] = table[101]
                table[70] = table[102]
            }
            15 -> {
                this.primary = LongSparseArray<Any>()
                this.secondary = PriorityQueue<Any>()
            }
            19 -> {
                this.primary = HashMap<Any, Any>()
                this.secondary = HashMap<Any, Any>()
            }
            29 -> {
                // Both maps are weakly keyed and wrapped for synchronization. completePending
                // locks each one while copying it, and an entry can vanish once its key is no
                // longer referenced elsewhere.
                this.primary = Collections.synchronizedMap(WeakHashMap<Any, Any>())
                this.secondary = Collections.synchronizedMap(WeakHashMap<Any, Any>())
            }
            else -> {
                this.primary = ReentrantLock()
                this.secondary = LinkedHashMap<Any, Any>()
            }
        }
    }

    /**
     * Kind 22. Auto handwriting is turned off only on API 33 and higher. The handler registers
     * itself on the ScribeChannel last, after both slots are set.
     */
    constructor(view: View, inputMethodManager: InputMethodManager, receiver: ScribeChannel) {
        this.kind = 22
        if (Build.VERSION.SDK_INT >= 33) AutoHandwritingCompat.disableAutoHandwriting(view)
        this.secondary = view
        this.primary = inputMethodManager
        receiver.handler = this
    }

    @Throws(
        IOException::class, InvalidAlgorithmParameterException::class, KeyStoreException::class,
        NoSuchAlgorithmException::class, NoSuchProviderException::class, UnrecoverableKeyException::class,
        CertificateException::class
    )
    /**
     * Kind 21. Stores the context, then the alias, so that buildKeySpec can read the alias from
     * secondary. It ensures the AndroidKeyStore holds an RSA key pair under that alias and
     * generates one only when the alias has no key yet. An existing entry is reused unchanged.
     */
    constructor(context: Context) {
        this.kind = 21
        this.primary = context
        val keyAlias = getKeyAlias()
        this.secondary = keyAlias
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        if (keyStore.getKey(keyAlias, null) == null) {
            // The key pair is generated while the default locale is English.
            val initialLocale = Locale.getDefault()
            try {
                setAppLocale(Locale.ENGLISH)
                val start: Calendar = Calendar.getInstance()
                val end: Calendar = Calendar.getInstance()
                // The certificate is valid from the moment of creation until 25 years later.
                end.add(Calendar.YEAR, 25)
                val generator: KeyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
                generator.initialize(buildKeySpec(start, end))
                generator.generateKeyPair()
            } finally {
                // Runs in finally, so the caller's locale comes back even if key generation
                // throws.
                setAppLocale(initialLocale)
            }
        }
    }

    /**
     * Purpose 3 combines the platform's encrypt (1) and decrypt (2) flags. The self-signed
     * certificate is named after the alias, has serial 1 and is valid from start to end. The
     * SHA-256 digest, ECB block mode and PKCS1 padding line up with the RSA/ECB/PKCS1Padding
     * transformation that createCipher requests.
     */
    fun buildKeySpec(start: Calendar, end: Calendar): KeyGenParameterSpec {
        val alias = secondary as String
        return KeyGenParameterSpec.Builder(alias, 3)
            .setCertificateSubject(X500Principal("CN=" + alias))
            .setDigests("SHA-256")
            .setBlockModes("ECB")
            .setEncryptionPaddings("PKCS1Padding")
            .setCertificateSerialNumber(BigInteger.valueOf(1L))
            .setCertificateNotBefore(start.time)
            .setCertificateNotAfter(end.time)
            .build()
    }

    /**
     * Code 0 counts as success and posts the loaded value to the callback. Any other code posts a
     * failure carrying that code. Either way the callback runs on the stored executor, not on the
     * calling thread.
     */
    fun deliverResult(result: LoadResult) {
        val code = result.code
        val executor = secondary as Executor
        val callback = primary as FontRequestCallback
        if (code == 0) {
            executor.execute(TaskRunnable(callback, result.value, 2, false))
            return
        }
        executor.execute(FailureRunnable(callback, code))
    }

    /**
     * Keys each factory by its key class together with PrimitiveBase. Registering the same factory
     * again, or an equal one, is a no-op that keeps the first instance. A factory that is not
     * equal throws GeneralSecurityException and leaves the stored entry in place.
     */
    @Throws(GeneralSecurityException::class)
    fun registerPrimitiveConstructor(constructor: PrimitiveFactory) {
        val key = PrimitiveKey(constructor.keyClass, PrimitiveBase::class.java)
        val constructors = primary as HashMap<Any?, Any?>
        if (constructors.containsKey(key)) {
            val existing = constructors[key] as PrimitiveFactory
            // Equality is checked in both directions, so a mismatch found from either side rejects
            // the call.
            if (existing != constructor || constructor != existing) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal PrimitiveConstructor object for already existing object of type: "
                            + key
                )
            }
            return
        }
        constructors[key] = constructor
    }

    /**
     * Works like registerPrimitiveConstructor, but keys wrappers by their primitive class. A null
     * wrapper throws NullPointerException before the map is touched.
     */
    @Throws(GeneralSecurityException::class)
    fun registerPrimitiveWrapper(wrapper: WrapperEntry?) {
        if (wrapper == null) {
            throw NullPointerException("wrapper must be non-null")
        }
        val primitiveClass = wrapper.getPrimitiveClass()
        val wrappers = secondary as HashMap<Any?, Any?>
        if (wrappers.containsKey(primitiveClass)) {
            val existing = wrappers[primitiveClass] as WrapperEntry
            if (existing != wrapper || wrapper != existing) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal PrimitiveWrapper object or input class object for already existing object of type"
                            + primitiveClass
                )
            }
            return
        }
        wrappers[primitiveClass] = wrapper
    }

    /**
     * Records the index on the tracker before asking the target, so the index is tracked even when
     * the test returns false.
     */
    fun trackAndTest(index: Int): Boolean {
        (secondary as IndexTracker).track(index)
        return (primary as IndexedTarget).test(index)
    }

    /**
     * Records the index first, then performs the action at that index on the target.
     */
    fun trackAndApply(index: Int) {
        (secondary as IndexTracker).track(index)
        (primary as IndexedTarget).perform(index)
    }

    /**
     * Copies both maps under their own locks, then fails entries outside the locks, so callbacks
     * never run while a lock is held. With failAll false, only entries whose flag is true are
     * failed. For example, with results {r1=true, r2=false}, only r1 is failed, while failAll true
     * fails both.
     */
    fun completePending(failAll: Boolean, status: Status) {
        val results = synchronized(primary as Map<*, *>) {
            HashMap<Any?, Any?>(primary as Map<Any?, Any?>)
        }
        val sources = synchronized(secondary as Map<*, *>) {
            HashMap<Any?, Any?>(secondary as Map<Any?, Any?>)
        }
        for ((key, value) in results) {
            if (!failAll && !(value as Boolean)) {
                continue
            }
            (key as BasePendingResult<*>).forceFailureUnlessReady(status)
        }
        for ((key, value) in sources) {
            if (!failAll && !(value as Boolean)) {
                continue
            }
            (key as TaskCompletionSource<*>).trySetException(StatusException(status))
        }
    }

    @Throws(UnsupportedEncodingException::class)
    fun collectStrings(node: TreeNode) {
        if (node is StringNode) {
            var index = 0
            var offset = 0
            var pool: StringPool
            while (true) {
                pool = primary as StringPool
                if (index >= pool.size || (pool[index] as StringNode) == node) {
                    break
                }
                offset += (pool[index] as StringNode).text.toByteArray(charset("UTF-8")).size + 3
                index++
            }
            node.offset = offset
            // An equal string already in the pool adds nothing to byteSize, so repeated strings
            // are stored once.
            if (!pool.contains(node)) {
                pool.add(node)
                val size = pool.byteSize
                pool.byteSize = node.text.toByteArray(charset("UTF-8")).size + 3 + size
            }
            node.offset = offset
            return
        }
        if (node is ListNode) {
            // List children are visited in order, and for maps each key is visited before its
            // value, which sets the order of new pool entries.
            for (child in node.items as ArrayList<TreeNode>) {
                collectStrings(child)
            }
        } else if (node is MapNode) {
            for ((key, value) in node.map as Map<*, *>) {
                collectStrings(key as TreeNode)
                collectStrings(value as TreeNode)
            }
        }
    }

    /**
     * Reapplies the stored TintInfo to the current drawable using the view's drawable state.
     * Nothing happens when the view has no drawable or no tint is stored, as with the kind-2
     * constructor, which never sets one.
     */
    fun applyImageTint() {
        val view = primary as ImageView
        val drawable = view.drawable
        if (drawable != null) {
            val rect: Rect = DrawableUtils.INSETS_NONE
        }
        if (drawable != null) {
            val tint = secondary as TintInfo?
            if (tint != null) {
                TintApplier.applyTint(drawable, tint, view.drawableState)
            }
        }
    }

    /**
     * Removes this completion source from the map in the other handler's secondary slot, so a
     * later completePending no longer reaches a task that has already finished.
     */
    override fun onComplete(task: Task<Any?>) {
        ((secondary as MultiHandler).secondary as MutableMap<Any?, Any?>).remove(primary as TaskCompletionSource<*>)
    }

    /**
     * Decodes the first length characters of s, two per byte. Length 4 on "0fA0" yields 2 bytes. A
     * negative length, or one longer than s, throws IndexOutOfBoundsException. An odd length
     * throws IOException before any decoding.
     */
    fun decodeHex(length: Int, s: String?): ByteArray {
        if (s == null) {
            throw NullPointerException("'str' cannot be null")
        }
        if (length < 0 || s.length - length < 0) {
            throw IndexOutOfBoundsException("invalid offset and/or length specified")
        }
        if ((length and 1) != 0) {
            throw IOException("a hexadecimal encoding must have an even number of characters")
        }
        val byteCount = length ushr 1
        val bytes = ByteArray(byteCount)
        var position = 0
        for (i in 0 until byteCount) {
            val next = position + 1
            val first = s[position]
            val table = this.secondary as ByteArray
            val high = table[first.code].toInt()
            position += 2
            // For "0f": high 0, low 15, so the value is (0 shl 4) or 15 = 15. A bad first digit
            // gives -1 shl 4 = -16, and a bad second digit gives -1. OR keeps the result negative
            // in both cases, so one check rejects either position.
            val value = table[s[next].code].toInt() or (high shl 4)
            if (value < 0) {
                throw IOException("invalid characters encountered in Hex string")
            }
            bytes[i] = value.toByte()
        }
        return bytes
    }

    /**
     * Forwards the event to the parent manager's dispatcher with onlyRecursive set to true, so
     * listeners registered higher up also see child fragments. A manager without a parent skips
     * this step.
     */
    fun dispatchOnFragmentPreAttached(f: Fragment, onlyRecursive: Boolean) {
        val parent = (this.primary as FragmentManagerImpl).parent
        if (parent != null) {
            val parentManager: FragmentManagerImpl = parent.parentFragmentManager
            parentManager.lifecycleCallbacksDispatcher.dispatchOnFragmentPreAttached(f, true)
        }
        val iterator = (this.secondary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Forwards the attached event to the parent manager in the same way as
     * dispatchOnFragmentPreAttached.
     */
    fun dispatchOnFragmentAttached(f: Fragment, onlyRecursive: Boolean) {
        val parent = (this.primary as FragmentManagerImpl).parent
        if (parent != null) {
            val parentManager: FragmentManagerImpl = parent.parentFragmentManager
            parentManager.lifecycleCallbacksDispatcher.dispatchOnFragmentAttached(f, true)
        }
        val iterator = (this.secondary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Forwards the started event to the parent manager with onlyRecursive set to true.
     */
    fun dispatchOnFragmentStarted(f: Fragment, onlyRecursive: Boolean) {
        val parent = (this.primary as FragmentManagerImpl).parent
        if (parent != null) {
            val parentManager: FragmentManagerImpl = parent.parentFragmentManager
            parentManager.lifecycleCallbacksDispatcher.dispatchOnFragmentStarted(f, true)
        }
        val iterator = (this.secondary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Forwards the resumed event to the parent manager with onlyRecursive set to true.
     */
    fun dispatchOnFragmentResumed(f: Fragment, onlyRecursive: Boolean) {
        val parent = (this.primary as FragmentManagerImpl).parent
        if (parent != null) {
            val parentManager: FragmentManagerImpl = parent.parentFragmentManager
            parentManager.lifecycleCallbacksDispatcher.dispatchOnFragmentResumed(f, true)
        }
        val iterator = (this.secondary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Decodes the buffer with the channel's codec and passes the handler a kind-4 reply, whose
     * onResult encodes the answer with the same codec. A RuntimeException from decoding or
     * handling is logged under the channel's name.
     */
    override fun onMessage(buffer: ByteBuffer?, reply: BinaryReply) {
        val channel = this.secondary as BasicMessageChannel<Any?>
        try {
            (this.primary as MessageHandler<Any?>).onMessage(
                channel.codec.decodeMessage(buffer),
                MultiHandler(this, 4, reply)
            )
            return
        } catch (e: RuntimeException) {
            Log.e("BasicMessageChannel#" + channel.name, "Failed to handle message", e)
            // Replying null still answers the sender, so it is not left waiting after a failure.
            reply.reply(null)
            return
        }
    }

    /**
     * Forwards the paused event to the parent manager with onlyRecursive set to true.
     */
    fun dispatchOnFragmentPaused(f: Fragment, onlyRecursive: Boolean) {
        val parent = (this.primary as FragmentManagerImpl).parent
        if (parent != null) {
            val parentManager: FragmentManagerImpl = parent.parentFragmentManager
            parentManager.lifecycleCallbacksDispatcher.dispatchOnFragmentPaused(f, true)
        }
        val iterator = (this.secondary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Forwards the stopped event to the parent manager with onlyRecursive set to true.
     */
    fun dispatchOnFragmentStopped(f: Fragment, onlyRecursive: Boolean) {
        val parent = (this.primary as FragmentManagerImpl).parent
        if (parent != null) {
            val parentManager: FragmentManagerImpl = parent.parentFragmentManager
            parentManager.lifecycleCallbacksDispatcher.dispatchOnFragmentStopped(f, true)
        }
        val iterator = (this.secondary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Forwards the created event, together with the saved state, to the parent manager with
     * onlyRecursive set to true.
     */
    fun dispatchOnFragmentCreated(f: Fragment, savedInstanceState: Bundle?, onlyRecursive: Boolean) {
        val parent = (this.primary as FragmentManagerImpl).parent
        if (parent != null) {
            val parentManager: FragmentManagerImpl = parent.parentFragmentManager
            parentManager.lifecycleCallbacksDispatcher.dispatchOnFragmentCreated(f, savedInstanceState, true)
        }
        val iterator = (this.secondary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Forwards the view-destroyed event to the parent manager with onlyRecursive set to true.
     */
    fun dispatchOnFragmentViewDestroyed(f: Fragment, onlyRecursive: Boolean) {
        val parent = (this.primary as FragmentManagerImpl).parent
        if (parent != null) {
            val parentManager: FragmentManagerImpl = parent.parentFragmentManager
            parentManager.lifecycleCallbacksDispatcher.dispatchOnFragmentViewDestroyed(f, true)
        }
        val iterator = (this.secondary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Forwards the destroyed event to the parent manager with onlyRecursive set to true.
     */
    fun dispatchOnFragmentDestroyed(f: Fragment, onlyRecursive: Boolean) {
        val parent = (this.primary as FragmentManagerImpl).parent
        if (parent != null) {
            val parentManager: FragmentManagerImpl = parent.parentFragmentManager
            parentManager.lifecycleCallbacksDispatcher.dispatchOnFragmentDestroyed(f, true)
        }
        val iterator = (this.secondary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Kind 17 prints the simple class name of secondary followed by the collected fields. A Foo
     * with fields ["x=1", "y=2"] gives "Foo{x=1, y=2}", and no fields give "Foo{}". Every other
     * kind uses the default toString.
     */
    override fun toString(): String {
        when (kind) {
            17 -> {
                val builder = StringBuilder(100)
                builder.append(secondary!!.javaClass.simpleName)
                builder.append('{')
                val fields = this.primary as ArrayList<*>
                val size = fields.size
                for (i in 0 until size) {
                    builder.append(fields[i] as String)
                    if (i < size - 1) {
                        builder.append(", ")
                    }
                }
                return builder.append('}').toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * Forwards the view-created event, together with the view, to the parent manager with
     * onlyRecursive set to true.
     */
    fun dispatchOnFragmentViewCreated(f: Fragment, v: View, onlyRecursive: Boolean) {
        val parent = (this.primary as FragmentManagerImpl).parent
        if (parent != null) {
            val parentManager: FragmentManagerImpl = parent.parentFragmentManager
            parentManager.lifecycleCallbacksDispatcher.dispatchOnFragmentViewCreated(f, v, true)
        }
        val iterator = (this.secondary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Forwards the detached event to the parent manager with onlyRecursive set to true.
     */
    fun dispatchOnFragmentDetached(f: Fragment, onlyRecursive: Boolean) {
        val parent = (this.primary as FragmentManagerImpl).parent
        if (parent != null) {
            val parentManager: FragmentManagerImpl = parent.parentFragmentManager
            parentManager.lifecycleCallbacksDispatcher.dispatchOnFragmentDetached(f, true)
        }
        val iterator = (this.secondary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Walks from fromIndex toward toIndex, excluding toIndex, in steps of +1 or -1, loading each
     * child's bounds into the shared state. The first child that matches preferredFlags is
     * returned at once. Otherwise the result is the last child in walk order that matches
     * acceptableFlags, or null. A flag value of 0 skips that check. For 0 to 3, with acceptable
     * matches at 0 and 2, the result is child 2. Equal indices return null.
     */
    fun findViewInRange(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        var index = fromIndex
        val callback = this.primary as LayoutManager
        val parentStart = callback.getParentStart()
        val parentEnd = callback.getParentEnd()
        val step = if (toIndex > index) 1 else -1
        var acceptable: View? = null
        while (index != toIndex) {
            val child = callback.getChildAt(index)
            val childStart = callback.getChildStart(child)
            val childEnd = callback.getChildEnd(child)
            val state = this.secondary as LayoutState
            state.parentStart = parentStart
            state.parentEnd = parentEnd
            state.childStart = childStart
            state.childEnd = childEnd
            if (preferredFlags != 0) {
                state.flags = preferredFlags
                if (state.matches()) {
                    return child
                }
            }
            if (acceptableFlags != 0) {
                state.flags = acceptableFlags
                if (state.matches()) {
                    acceptable = child
                }
            }
            index += step
        }
        return acceptable
    }

    /**
     * Depends only on the package name, so every instance in the app resolves to the same key
     * entry.
     */
    fun getKeyAlias(): String {
        return (primary as Context).packageName + ".FlutterSecureStoragePluginKey"
    }

    /**
     * Uses the fixed transformation that matches the padding and block mode set in buildKeySpec.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchProviderException::class, NoSuchPaddingException::class)
    fun createCipher(): Cipher {
        return Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround")
    }

    /**
     * Changes the JVM default locale and the locale in the context's resource configuration. The
     * kind-21 constructor calls it twice, once to switch before key generation and once to restore
     * afterward.
     */
    fun setAppLocale(locale: Locale?) {
        Locale.setDefault(locale)
        val context = this.primary as Context
        val config: Configuration = context.resources.configuration
        config.setLocale(locale)
        context.createConfigurationContext(config)
    }

    @Throws(
        Exception::class
    )
    /**
     * Loads the key stored under the alias in secondary, requires it to be a PrivateKey, and
     * unwraps wrappedKey as an AES secret key with the RSA cipher. A missing entry, or one that is
     * not a private key, throws Exception with the alias in its message.
     */
    open fun unwrapKey(wrappedKey: ByteArray?): Key? {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val alias = secondary as String

        val privateKey = keyStore.getKey(alias, null)
            ?: throw Exception("No key found under alias: " + alias)
        if (privateKey !is PrivateKey) throw Exception("Not an instance of a PrivateKey")
        val cipher = createCipher()
        cipher.init(Cipher.UNWRAP_MODE, privateKey, getAlgorithmSpec())
        return cipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY)
    }

    /**
     * Returns null, so unwrapKey initializes the cipher without extra parameters.
     */
    fun getAlgorithmSpec(): AlgorithmParameterSpec? {
        return null
    }

    /**
     * Appends one "name=value" entry for toString; the builder is sized to that exact length.
     */
    fun addField(value: Any?, name: String) {
        // Kotlin's toString on a null value yields "null", so a missing value still produces an
        // entry such as "id=null".
        val valueString = value.toString()
        val entry = StringBuilder(name.length + 1 + valueString.length)
            .append(name).append("=").append(valueString).toString()
        (this.primary as ArrayList<String>).add(entry)
    }

    /**
     * Copies the registry's maps, so later registrations here do not change the registry.
     */
    constructor(registry: PrimitiveRegistrySnapshot) {
        this.kind = 19
        primary = HashMap<Any, Any>(registry.constructors)
        secondary = HashMap<Any, Any>(registry.wrappers)
    }

    /**
     * Kind 27. The provider is paired with a new kind-6 handler, which holds a ReentrantLock and a
     * LinkedHashMap.
     */
    constructor(provider: StateProvider) {
        this.kind = 27
        val builder = MultiHandler(6)
        this.primary = provider
        this.secondary = builder
    }

    /**
     * Kind 11 built from an Animation. Only primary is set.
     */
    constructor(animation: Animation) {
        this.kind = 11
        this.primary = animation
        this.secondary = null
    }

    /**
     * Kind 11 built from an Animator. The animator is placed inside a new AnimatorSet held in
     * secondary, and primary stays null.
     */
    constructor(animator: Animator) {
        this.kind = 11
        this.primary = null
        val animation = AnimatorSet()
        this.secondary = animation
        animation.play(animator)
    }

    /**
     * Kind 26. The state starts with flags 0, and findViewInRange overwrites the flags and bounds
     * on each step.
     */
    constructor(callback: LayoutManager) {
        this.kind = 26
        this.primary = callback
        val state = LayoutState()
        state.flags = 0
        this.secondary = state
    }

    /**
     * Kind 2. Only the ImageView is stored, so applyImageTint finds no tint until secondary is
     * assigned.
     */
    constructor(target: ImageView) {
        this.kind = 2
        this.primary = target
    }

    /**
     * Only key-down and key-up events are sent over the channel. Any other action is answered
     * false at once. The dead-key combiner sees both down and up events, and its combined
     * character goes out as a string, next to the raw code points and key metadata.
     */
    override fun sendKeyEvent(event: KeyEvent, callback: OnKeyEventHandledCallback) {
        when (event.action) {
            KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP -> {
                val character = (secondary as DeadKeyCombiner).applyCombiningCharacter(event.unicodeChar)
                val type = if (event.action == KeyEvent.ACTION_UP) "keyup" else "keydown"

                var reply = KeyReplyAdapter(0, callback)
                val inputService = primary as ActiveCounter
                val data = HashMap<String, Any>()
                data["type"] = type
                data["keymap"] = "android"
                data["flags"] = event.flags
                // A meta state of 0 gives the code point without modifier keys, while codePoint
                // below keeps the modifiers.
                data["plainCodePoint"] = event.getUnicodeChar(0)
                data["codePoint"] = event.unicodeChar
                data["keyCode"] = event.keyCode
                data["scanCode"] = event.scanCode
                data["metaState"] = event.metaState
                data["character"] = character.toString()
                data["source"] = event.source
                data["deviceId"] = event.deviceId
                data["repeatCount"] = event.repeatCount
                reply = KeyReplyAdapter(1, reply)
                (inputService.channel as BasicMessageChannel<Any?>).send(data, reply)
            }

            else -> callback.onKeyEventHandled(false)
        }
    }

    /**
     * Kind 4 encodes the result with the channel's codec and sends it through the stored
     * BinaryReply. Every other kind removes its DisplayHolder entry from the concurrent queue held
     * in the TupleXY.
     */
    override fun onResult(result: Any?) {
        when (this.kind) {
            4 -> {
                val channel = (this.secondary as MultiHandler).secondary as BasicMessageChannel<Any?>
                val buffer: ByteBuffer? = channel
                    .codec
                    .encodeMessage(result)
                (this.primary as BinaryReply).reply(buffer)
            }
            else -> {
                val tupleXY = this.secondary as TupleXY
                val queue = tupleXY.value as ConcurrentLinkedQueue<*>
                val entry = this.primary as DisplayHolder
                queue.remove(entry)
                if (!(tupleXY.value as ConcurrentLinkedQueue<*>).isEmpty()) Log.e(
                    "SettingsChannel",
                    "The queue becomes empty after removing config generation " + entry.id.toString()
                )
            }
        }
    }

    /**
     * True whenever primary holds a value, so a stored false still counts as present.
     */
    fun isPresent(): Boolean {
        return (primary as Boolean?) != null
    }

    /**
     * Kind 8 first runs an action on a SafeCollector, then collects the source, so the action's
     * emissions come before the source's. Kind 9 drops items through a stateful collector. Every
     * other kind filters the upstream flow.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            8 -> {
                val scoped = SafeCollector(collector, coroutineContext)
                try {
                    (this.primary as CollectorAction).invoke(scoped)
                } finally {
                    // Runs in finally, so the wrapper is released even when the action throws,
                    // before the source runs with the original collector.
                    scoped.releaseIntercepted()
                }
                (this.secondary as SourceFlow).collect(collector)
            }
            9 -> {
                // A fresh marker for each collect call, so every collection starts with the drop
                // state reset.
                val marker = Ref.BooleanRef()
                val stateful = StatefulCollector(marker, collector, this.secondary as DropWhilePredicate)
                (this.primary as MultiHandler).collect(stateful)
            }
            else -> {
                // A new filter is built for each collection, and the abort check below compares
                // against this exact instance.
                val filter = FilteringCollector(this.secondary as CollectorPredicate, collector)
                try {
                    (this.primary as MultiHandler).collect(filter)
                } catch (e: AbortFlowException) {
                    // Only an abort raised by this collector ends the flow quietly.
                    if (e.owner !== filter) {
                        throw e
                    }
                }
            }
        }
    }

}
