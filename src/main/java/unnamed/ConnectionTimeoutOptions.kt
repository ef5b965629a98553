/*
 * Several unrelated helpers share one class, and the kind value chooses between them. They cover a
 * JSON method codec for Flutter platform channels, a DataStore preferences proto reader and
 * writer, byte-range copying, an edit-text summary, service binding, and lookup of native
 * libraries inside the app's APKs. Codec messages are JSON text carried by StringCodec: method
 * calls are objects, and envelopes are arrays that the decoder reads back by their length. The
 * companion holds process-wide state: a lazily built singleton, its worker HandlerThread and
 * WorkHandler, event counters and a cached identifier-support flag. getOrCreate must set
 * appContext before the secondary constructor reads it, and workHandler must exist before
 * sendTypeMessage runs.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.HandlerThread
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.JsonReader
import android.util.Log
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import com.google.android.gms.wearable.Asset
import com.aldalin.wristtale.R
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URI
import java.net.URISyntaxException
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Arrays
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import java.util.zip.ZipFile
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import android.content.ServiceConnection
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.PreferencesProto
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.byteArrayPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.protobuf.ByteString
import androidx.datastore.preferences.protobuf.CodedOutputStream
import androidx.datastore.preferences.protobuf.MessageLite
import androidx.datastore.preferences.protobuf.Internal
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import com.google.android.gms.common.wrappers.Wrappers
import com.google.protobuf.GeneratedMessageLite
import com.google.protobuf.UnknownFieldSetLite
import io.flutter.plugin.common.JSONUtil
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodCodec
import io.flutter.plugin.common.StringCodec
import java.io.OutputStream

/**
 * The primary constructor only stores kind and ignores the flag. Instances built with it alone
 * therefore start no thread and never read appContext.
 */
class ConnectionTimeoutOptions(val kind: Int, unusedFlag: Boolean) : MethodCodec,
    MenuPresenter.Callback, ByteRangeCopier, ByteArrayCopier,
    SummarySource {

    /**
     * Any kind other than 2 starts a worker HandlerThread and keeps it, along with a WorkHandler
     * and an IdentifierStore, in companion fields. Each such construction overwrites the earlier
     * values. appContext must already be non-null, or the !! throws a NullPointerException. A
     * missing package in the lookup is caught and printed, so construction still completes.
     */
    constructor(kind: Int) : this(kind, false) {
        when (kind) {
            2 -> {
                ConcurrentHashMap<Any, Any>()
            }
            else -> {
                // The thread is started before its looper is read, because HandlerThread.getLooper
                // waits until a started thread has prepared its looper.
                workThread = HandlerThread("SqlWorkThread").also { it.start() }
                val looper = workThread!!.looper
                workHandler = WorkHandler(looper, 0, false)
                val store = IdentifierStore()
                store.context = appContext
                identifierStore = store
                val packageManager = appContext!!.packageManager
                try {
                    packageManager.getPackageInfo("com.vivo.vms", 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Both branches return a new array of length bytes starting at offset. For example, offset 2
     * and length 3 over [a,b,c,d,e,f] give [c,d,e]. They differ when offset+length passes the end:
     * for a 4-byte array with offset 2 and length 4, kinds 24 and 25 return [b2,b3,0,0], while
     * other kinds throw IndexOutOfBoundsException from arraycopy.
     */
    override fun copyRange(offset: Int, bytes: ByteArray, length: Int): ByteArray {
        when (kind) {
            24, 25 -> {
                return Arrays.copyOfRange(bytes, offset, offset + length)
            }
        }
        val copy = ByteArray(length)
        System.arraycopy(bytes, offset, copy, 0, length)
        return copy
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
    }

    /**
     * The call is sent as {"method": name, "args": wrapped arguments}. JSONUtil.wrap turns maps,
     * lists and arrays into JSON types. The String branch quotes and escapes a bare string so the
     * result is still valid JSON text. A JSONException is reported as IllegalArgumentException.
     */
    override fun encodeMethodCall(call: MethodCall): ByteBuffer {
        return try {
            val payload = JSONObject()
            payload.put("method", call.method)
            payload.put("args", JSONUtil.wrap(call.arguments))
            val wrapped = JSONUtil.wrap(payload)
            if (wrapped is String) {
                StringCodec.INSTANCE.encodeMessage(JSONObject.quote(wrapped))
            } else {
                StringCodec.INSTANCE.encodeMessage(wrapped.toString())
            }
        } catch (e: JSONException) {
            throw IllegalArgumentException("Invalid JSON", e)
        }
    }

    /**
     * Returns true for GeneratedMessageLite itself and for any subclass, such as generated lite
     * messages.
     */
    fun isSupported(c: Class<*>): Boolean {
        return GeneratedMessageLite::class.java.isAssignableFrom(c)
    }

    /**
     * A preference that is not an EditTextPreference throws ClassCastException here. A null or
     * empty text shows the not_set string instead.
     */
    override fun provideSummary(preference: Preference): CharSequence? {
        val editTextPreference = preference as EditTextPreference
        val text: String? = editTextPreference.text
        return if (!TextUtils.isEmpty(text)) text
        else editTextPreference.context.getString(R.string.not_set)
    }

    override fun encodeSuccessEnvelope(result: Any?): ByteBuffer? {
        // The result goes inside a one-element array, which is the success shape decodeEnvelope
        // reads back. A result of 5 becomes "[5]". A null result is wrapped as JSON null, giving
        // "[null]", which decodes back to null.
        val wrapped = JSONUtil.wrap(JSONArray().put(JSONUtil.wrap(result)))
        if (wrapped is String) {
            return StringCodec.INSTANCE.encodeMessage(JSONObject.quote(wrapped))
        }
        return StringCodec.INSTANCE.encodeMessage(wrapped.toString())
    }

    /**
     * A null buffer yields a null json, which then fails as "Invalid method call: null". A missing
     * "method" key makes get throw JSONException, reported as "Invalid JSON". A missing or
     * JSON-null "args" becomes a null argument.
     */
    override fun decodeMethodCall(byteBuffer: ByteBuffer?): MethodCall {
        return try {
            var json = if (byteBuffer == null) null else {
                val string = StringCodec.INSTANCE.decodeMessage(byteBuffer)
                val tokener = JSONTokener(string)
                val json = tokener.nextValue()
                // Text left over after the first value, as in {"method":"a"} x, is rejected rather
                // than ignored.
                if (tokener.more()) {
                    throw IllegalArgumentException("Invalid JSON")
                }
                json
            }
            var method: Any? = null
            var arguments: Any? = null
            if (json is JSONObject) {
                method = json.get("method")
                val value = json.opt("args")
                arguments = if (value === JSONObject.NULL) null else value
            }
            if (!(method is String)) {
                throw IllegalArgumentException("Invalid method call: $json")
            }
            MethodCall(method, arguments)
        } catch (e: JSONException) {
            throw IllegalArgumentException("Invalid JSON", e)
        }
    }

    override fun decodeEnvelope(byteBuffer: ByteBuffer?): Any? {
        return try {
            val json = if (byteBuffer == null) null else {
                val string = StringCodec.INSTANCE.decodeMessage(byteBuffer)
                val tokener = JSONTokener(string)
                val json = tokener.nextValue()
                if (tokener.more()) {
                    throw IllegalArgumentException("Invalid JSON")
                }
                json
            }
            // One element is a success envelope [result]. Three is an error envelope [code,
            // message, details], thrown as FlutterException. Any other shape, or a non-string
            // code, is "Invalid envelope".
            if (json is JSONArray) {
                if (json.length() == 1) {
                    val value = json.opt(0)
                    return if (value === JSONObject.NULL) null else value
                }
                if (json.length() == 3) {
                    val code = json.get(0)
                    var message = json.opt(1)
                    if (message === JSONObject.NULL) message = null
                    var details = json.opt(2)
                    if (details === JSONObject.NULL) details = null
                    // The message must be null or a string. A numeric message falls through to
                    // "Invalid envelope" just like a non-string code.
                    if (code is String && (message == null || message is String)) {
                        // FlutterException is not a JSONException, so the catch below lets it
                        // reach the caller unchanged.
                        throw FlutterException(code, message as String?, details)
                    }
                }
            }
            throw IllegalArgumentException("Invalid envelope: $json")
        } catch (e: JSONException) {
            throw IllegalArgumentException("Invalid JSON", e)
        }
    }

    /**
     * Produces the three-element shape [code, message, null], with no details.
     */
    override fun encodeErrorEnvelope(errorCode: String?, errorMessage: String?): ByteBuffer? =
        encodeErrorEnvelopeWithDetails(errorCode, errorMessage, null)

    /**
     * Builds a four-element array: "error", the message, JSON null and the stack trace.
     * decodeEnvelope in this class accepts only one or three elements, so it reports this shape as
     * "Invalid envelope".
     */
    fun encodeErrorEnvelopeWithStacktrace(message: String?, stacktrace: String?): ByteBuffer? {
        val wrapped = JSONUtil.wrap(
            JSONArray().put("error").put(JSONUtil.wrap(message)).put(JSONObject.NULL)
                .put(JSONUtil.wrap(stacktrace))
        )
        if (wrapped is String) {
            return StringCodec.INSTANCE.encodeMessage(JSONObject.quote(wrapped))
        }
        return StringCodec.INSTANCE.encodeMessage(wrapped.toString())
    }

    /**
     * Returning false means this callback does not present the submenu itself.
     */
    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
        return false
    }

    override fun encodeErrorEnvelopeWithDetails(errorCode: String?, errorMessage: String?, errorDetails: Any?): ByteBuffer? {
        // [code, message, details] is the three-element shape decodeEnvelope turns into
        // FlutterException.
        val wrapped = JSONUtil.wrap(
            JSONArray().put(errorCode).put(JSONUtil.wrap(errorMessage)).put(JSONUtil.wrap(errorDetails))
        )
        if (wrapped is String) {
            return StringCodec.INSTANCE.encodeMessage(JSONObject.quote(wrapped))
        }
        return StringCodec.INSTANCE.encodeMessage(wrapped.toString())
    }

    /**
     * Unbinding a connection that is not bound is swallowed when it throws one of these three
     * types. Any other exception still reaches the caller.
     */
    fun unbindQuietly(context: Context, connection: ServiceConnection) {
        try {
            context.unbindService(connection)
        } catch (e: IllegalArgumentException) {
        } catch (e: IllegalStateException) {
        } catch (e: NoSuchElementException) {
        }
    }

    /**
     * The value must be a MutablePreferences, or the cast throws. Each entry is mapped by its
     * runtime type, checked as Boolean, Float, Double, Int, Long, String, Set, then ByteArray. Any
     * other type throws IllegalStateException naming its class.
     */
    @Throws(IOException::class)
    fun writePreferences(value: Any, output: OutputStream) {
        val map = (value as MutablePreferences).asMap()
        val mapBuilder = PreferencesProto.PreferenceMap.newBuilder()
        for (entry in map.entries) {
            val key = entry.key
            val entryValue = entry.value
            val name = key.name
            val protoValue: PreferencesProto.Value
            if (entryValue is Boolean) {
                val builder = PreferencesProto.Value.newBuilder()
                builder.setBoolean(entryValue)
                protoValue = builder.build()
            } else if (entryValue is Float) {
                val builder = PreferencesProto.Value.newBuilder()
                builder.setFloat(entryValue)
                protoValue = builder.build()
            } else if (entryValue is Double) {
                val builder = PreferencesProto.Value.newBuilder()
                builder.setDouble(entryValue)
                protoValue = builder.build()
            } else if (entryValue is Int) {
                val builder = PreferencesProto.Value.newBuilder()
                builder.setInteger(entryValue)
                protoValue = builder.build()
            } else if (entryValue is Long) {
                val builder = PreferencesProto.Value.newBuilder()
                builder.setLong(entryValue)
                protoValue = builder.build()
            } else if (entryValue is String) {
                val builder = PreferencesProto.Value.newBuilder()
                builder.setString(entryValue)
                protoValue = builder.build()
            } else if (entryValue is Set<*>) {
                val builder = PreferencesProto.Value.newBuilder()
                val setBuilder = PreferencesProto.StringSet.newBuilder()
                setBuilder.addAllStrings(entryValue as Iterable<String>)
                builder.setStringSet(
                    setBuilder.build()
                )
                protoValue = builder.build()
            } else {
                if (entryValue !is ByteArray) {
                    throw IllegalStateException(
                        "PreferencesSerializer does not support type: " + entryValue!!.javaClass.name
                    )
                }
                val builder = PreferencesProto.Value.newBuilder()
                // The bytes are copied into the ByteString, so later changes to the array do not
                // alter the serialized value.
                val bytes = ByteString.copyFrom(entryValue, 0, entryValue.size)
                builder.setBytes(bytes)
                protoValue = builder.build()
            }
            mapBuilder.putPreferences(name, protoValue)
        }
        val message: MessageLite = mapBuilder.build()
        val serializedSize = message.serializedSize
        // The stream buffer is the smaller of the message size and 4096. A 100-byte map gets a
        // 100-byte buffer, and a 10000-byte map gets 4096.
        val stream = CodedOutputStream.newInstance(output, if (serializedSize > 4096) 4096 else serializedSize)
        message.writeTo(stream)
        // An empty map serializes to no bytes, so nothing is written or flushed.
        if (stream.totalBytesWritten > 0) {
            stream.flush()
        }
    }

    /**
     * If the intent names a component whose package is marked stopped, the method logs and returns
     * false without binding. A package that cannot be found counts as not stopped, so binding is
     * still tried. On API 29 and up with an executor, the ApiCompat helper binds. Otherwise
     * context.bindService is called with a fixed flag value.
     */
    fun bindService(
        context: Context, name: String, intent: Intent, connection: ServiceConnection, executor: Executor?
    ): Boolean {
        val component = intent.component
        if (component != null) {
            val packageName = component.packageName
            val stopped = try {
                (Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags
                        and ApplicationInfo.FLAG_STOPPED) != 0
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
            if (stopped) {
                Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.")
                return false
            }
        }
        return if (Build.VERSION.SDK_INT >= 29 && executor != null) {
            ApiCompat.bindServiceWithExecutor(context, intent, executor, connection)
        } else {
            context.bindService(intent, connection, 4225)
        }
    }

    /**
     * Parse failures surface as CorruptionException. Each value's case is turned into an ordinal,
     * which is then looked up in ValueCaseMappings.cases to choose the typed key it is stored
     * under.
     */
    fun readPreferences(input: FileInputStream): MutablePreferences {
        val preferencesProto = try {
            PreferencesProto.PreferenceMap.parseFrom(input)
        } catch (e: InvalidProtocolBufferException) {
            throw CorruptionException("Unable to parse preferences proto.", e)
        }
        val preferences = mutablePreferencesOf()
        val map = preferencesProto.getPreferencesMap()
        for (entry in map.entries) {
            val name = entry.key
            val value = entry.value
            val valueCase = value.getValueCase()
            // A null value case maps to -1 and fails as "Value case is null." A value without a
            // case is never skipped.
            when (if (valueCase == null) -1 else ValueCaseMappings.cases[InlineSupport.ordinalOf(valueCase)]) {
                -1 -> throw CorruptionException("Value case is null.", null)
                1 -> preferences[booleanPreferencesKey(name)] = value.getBoolean()
                2 -> preferences[floatPreferencesKey(name)] = value.getFloat()
                3 -> preferences[doublePreferencesKey(name)] = value.getDouble()
                4 -> preferences[intPreferencesKey(name)] = value.getInteger()
                5 -> preferences[longPreferencesKey(name)] = value.getLong()
                6 -> preferences[stringPreferencesKey(name)] = value.getString()
                7 -> preferences[stringSetPreferencesKey(name)] = value.getStringSet().getStringsList().toSet()
                8 -> {
                    val bytes = value.getBytes()
                    val size = bytes.size()
                    val array: ByteArray
                    // An empty byte value reuses the shared empty array instead of allocating a
                    // new one.
                    if (size == 0) {
                        array = Internal.EMPTY_BYTE_ARRAY
                    } else {
                        array = ByteArray(size)
                        bytes.copyTo(array, 0)
                    }
                    preferences[byteArrayPreferencesKey(name)] = array
                }
                9 -> throw CorruptionException("Value not set.", null)
                else -> throw NoWhenBranchMatchedException()
            }
        }
        return preferences.toPreferences() as MutablePreferences
    }

    companion object {
        /**
         * Only a true result is cached, so while it stays false every check reads the system
         * properties again.
         */
        var identifierSupported = false

        fun checkIdentifierSupport(): Boolean {
            if (identifierSupported) {
                return identifierSupported
            }
            // Support is true if the first property is "1". Otherwise it is true only if the
            // second property is "1". A failed read returns "0", which counts as unsupported.
            identifierSupported = if ("1" != getSystemProperty("persist.sys.identifierid.supported")) {
                "1" == getSystemProperty("persist.sys.identifierid");
            } else {
                true;
            }
            return identifierSupported
        }

        /**
         * These shared instances use the primary constructor, so building the companion starts no
         * worker thread.
         */
        val serviceInfo = ConnectionTimeoutOptions(17, false);

        val typeSixteen = ConnectionTimeoutOptions(16, false);

        val typeFifteen = ConnectionTimeoutOptions(15, false);

        val typeFourteen = ConnectionTimeoutOptions(14, false);

        val typeThirteen = ConnectionTimeoutOptions(13, false);

        val typeTwelve = ConnectionTimeoutOptions(12, false);

        val typeTen = ConnectionTimeoutOptions(10, false);

        val typeNine = ConnectionTimeoutOptions(9, false);

        val typeEight = ConnectionTimeoutOptions(8, false);

        val typeSeven = ConnectionTimeoutOptions(7, false);

        val typeSix = ConnectionTimeoutOptions(6, false);

        val typeFive = ConnectionTimeoutOptions(5, false);

        val typeFour = ConnectionTimeoutOptions(4, false);

        val typeThree = ConnectionTimeoutOptions(3, false);

        val typeOne = ConnectionTimeoutOptions(1, false);

        /**
         * Calls the hidden SystemProperties.get(key, "0") through reflection; the receiver is
         * ignored because the method is static. An Exception is logged and replaced by "0". The
         * outer catch also turns any other Throwable, such as a LinkageError, into "0".
         */
        fun getSystemProperty(key: String): String? {
            return try {
                try {
                    val c = Class.forName("android.os.SystemProperties")
                    val get = c.getMethod("get", *arrayOf<Class<*>>(String::class.java, String::class.java))
                    get.invoke(c, *arrayOf<Any?>(key, "0")) as String?
                } catch (e: java.lang.Exception) {
                    Log.e("VMS_SDK_Client", "getProperty: invoke is error" + e.message)
                    "0"
                }
            } catch (e: Throwable) {
                "0"
            }
        }

        /**
         * Set by the secondary constructor. sendTypeMessage dereferences it with !!, so it must be
         * set first.
         */
        var workHandler: WorkHandler? = null

        val lock = Any()

        val syncLock = Any()

        /**
         * Returns null when identifiers are unsupported, and in that case leaves appContext
         * untouched. Otherwise appContext is set once, from the application context, or from the
         * given context if that is null. The singleton is built with double-checked locking on the
         * class, with sharedInstance volatile. Only the creating call schedules TaskRunnable(7,
         * created) on its own single-thread scheduler, first after 600 seconds and then every 600
         * seconds.
         */
        fun getOrCreate(context: Context): ConnectionTimeoutOptions? {
            if (!checkIdentifierSupport()) {
                return null
            }
            if (appContext == null) {
                appContext = context.applicationContext ?: context;
            }
            if (sharedInstance == null) {
                synchronized(ConnectionTimeoutOptions::class.java) {
                    if (sharedInstance == null) {
                        sharedInstance = ConnectionTimeoutOptions(0)
                        val created = sharedInstance!!
                        val s = Executors.newScheduledThreadPool(1);
                        s.scheduleWithFixedDelay(TaskRunnable(7, created), 600L, 600L, TimeUnit.SECONDS);
                    }
                }
            }
            return sharedInstance
        }

        /**
         * Posts a message with what 11 and the event type under "type". For types 1, 2 and 6, the
         * bundle also holds an "appid" key whose value is null, so containsKey reports it even
         * though its value is empty. This throws NullPointerException if no worker instance has
         * been built.
         */
        fun sendTypeMessage(typeEvent: Int) {
            val msg = workHandler!!.obtainMessage();
            msg.what = 11;
            val bundle = Bundle();
            bundle.putInt("type", typeEvent);
            if (typeEvent == 1 || typeEvent == 2 || typeEvent == 6) {
                bundle.putString("appid", null);
            }
            msg.data = bundle;
            workHandler!!.sendMessage(msg);
        }

        var workThread: HandlerThread? = null

        /**
         * A null value counts as a failure and a non-null value as a success. The first when
         * handles types 8, 9 and 10, and the second handles 0, 1 and 2. The two sets do not
         * overlap, so each call changes at most one counter. For example, countEvent(1, "x") adds
         * one to successEventCount, and any other type is ignored.
         */
        fun countEvent(eventType: Int, value: String?) {
            when (eventType) {
                8 -> {
                    if (null == value) {
                        failureTypeCount++;
                        return
                    }
                    successTypeCount++;
                }
                10 -> {
                    if (null == value) {
                        failureTypeExtra++;
                        return
                    }
                    successTypeExtra++;
                }
                9 -> {
                    if (null == value) {
                        failureTypeOther++;
                        return
                    }
                    successTypeOther++;
                }
            }
            when (eventType) {
                0 -> {
                    if (null == value) {
                        failureCount++;
                        return;
                    }
                    successCount++;
                }
                1 -> {
                    if (null == value) {
                        failureEventCount++;
                        return;
                    }
                    successEventCount++;
                }
                2 -> {
                    if (null == value) {
                        failureEventOther++;
                        return;
                    }
                    successEventOther++;
                }
            }
        }

        /**
         * The base APK comes first, followed by any split APKs in order. An app with two splits
         * yields three paths. The unchecked cast holds because every slot is filled.
         */
        @Suppress("UNCHECKED_CAST")
        fun getApkPaths(context: Context): Array<String> {
            val applicationInfo = context.applicationInfo
            val splitSourceDirs = applicationInfo.splitSourceDirs
            if (splitSourceDirs != null && splitSourceDirs.isNotEmpty()) {
                val paths = arrayOfNulls<String>(splitSourceDirs.size + 1)
                paths[0] = applicationInfo.sourceDir
                System.arraycopy(splitSourceDirs, 0, paths, 1, splitSourceDirs.size)
                return paths as Array<String>
            }
            return arrayOf(applicationInfo.sourceDir)
        }

        fun unknownFieldsOf(message: Any): UnknownFieldSetLite {
            return com.google.protobuf.UnknownFieldSetUtil.getUnknownFields(message)
        }

        /**
         * Joins the points as "x1,y1;x2,y2", so (1, 2, 3, 4) gives "1,2;3,4".
         */
        fun formatPointPair(options: ConnectionTimeoutOptions, x1: Int, y1: Int, x2: Int, y2: Int): String {
            return StringBuffer().append(x1).append(",").append(y1).append(";").append(x2).append(",").append(y2)
                .toString()
        }

        /**
         * A null closeable is ignored and an IOException from close is swallowed. Other exceptions
         * still propagate.
         */
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                }
            }
        }

        /**
         * APKs are searched in getApkPaths order, and for each APK the ABIs in the given order.
         * The first entry found at lib/<abi>/<libraryName> wins. The returned ValueHolder keeps
         * the ZipFile open as owner, so the caller must close it. APKs with no match are closed
         * before the next one is tried, and null means no APK held the library.
         */
        fun findLibraryInApk(
            context: Context, abis: Array<String>, libraryName: String, logger: LibraryLogger
        ): ValueHolder? {
            for (apkPath in getApkPaths(context)) {
                var zipFile: ZipFile? = null
                var attempt = 0
                // attempt takes the values 0 to 4 before the test fails, allowing five open
                // attempts. After five failures zipFile stays null and the APK is skipped.
                while (attempt++ < 5) {
                    try {
                        zipFile = ZipFile(File(apkPath), ZipFile.OPEN_READ)
                    } catch (e: IOException) {
                        continue
                    }
                    break
                }
                if (zipFile != null) {
                    var pass = 0
                    // When no ABI matches, the same scan runs again, five passes in all, before
                    // the zip is closed.
                    while (pass++ < 5) {
                        for (abi in abis) {
                            val separatorChar = File.separatorChar
                            // File.separatorChar is '/' on Android, which matches the path
                            // separator used inside zip entries.
                            val entryName = "lib" + separatorChar + abi + separatorChar + libraryName
                            logger.log("Looking for %s in APK %s...", entryName, apkPath)
                            val entry = zipFile.getEntry(entryName)
                            if (entry != null) {
                                val holder = ValueHolder(1, false)
                                holder.owner = zipFile
                                holder.payload = entry
                                return holder
                            }
                        }
                    }
                    try {
                        zipFile.close()
                    } catch (e: IOException) {
                    }
                }
            }
            return null
        }

        /**
         * Every APK entry named lib/<dir>/<libraryName> adds <dir> to the set. The [^/] class
         * stops the captured part at the next separator. The HashSet drops ABIs that repeat across
         * APKs, and the order of the result is unspecified. APKs that fail to open are skipped.
         */
        fun getSupportedAbis(context: Context, libraryName: String): Array<String> {
            val separatorChar = File.separatorChar
            val pattern =
                Pattern.compile("lib" + separatorChar + "([^\\" + separatorChar + "]*)" + separatorChar + libraryName)
            val abis = HashSet<String>()
            for (apkPath in getApkPaths(context)) {
                val zipFile = try {
                    ZipFile(File(apkPath), ZipFile.OPEN_READ)
                } catch (e: IOException) {
                    continue
                }
                val entries = zipFile.entries()
                while (entries.hasMoreElements()) {
                    val matcher = pattern.matcher(entries.nextElement().name)
                    if (matcher.matches()) {
                        abis.add(matcher.group(1))
                    }
                }
                zipFile.close()
            }
            return abis.toTypedArray()
        }

        /**
         * Volatile so that the unlocked first check in getOrCreate sees a fully published
         * instance.
         */
        @Volatile
        var sharedInstance: ConnectionTimeoutOptions? = null
        var lastKey: String? = null
        var lastName: String? = null
        var lastValue: String? = null
        var sqlHelper: SqlHelper? = null

        /**
         * Replaced by each worker-building construction.
         */
        @Volatile
        var identifierStore: IdentifierStore? = null
        /**
         * Success and failure pairs for event types 2, 1 and 0, updated only by countEvent.
         */
        var successEventOther = 0
        var failureEventOther = 0
        var successEventCount = 0
        var failureEventCount = 0
        var successCount = 0
        var failureCount = 0

        /**
         * Success and failure pairs for event types 8, 9 and 10, updated only by countEvent.
         */
        var successTypeCount = 0
        var failureTypeCount = 0
        var successTypeOther = 0
        var failureTypeOther = 0
        var successTypeExtra = 0
        var failureTypeExtra = 0

        @Volatile
        var cacheInstance: ConnectionTimeoutOptions? = null
        var instance: ConnectionTimeoutOptions? = null

        /**
         * Set once by getOrCreate and read by the secondary constructor, which fails while it is
         * still null.
         */
        var appContext: Context? = null
    }

}
