package com.aldalin.wristtale;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.aldalin.wristtale.update.UpdateDownloadService;
import com.aldalin.wristtale.wechat.WeChatChannel;
import com.garmin.android.connectiq.ConnectIQ;
import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;

import dev.fluttercommunity.plus.wakelock.WakelockPlusPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

import unnamed.AppInfoCallback;
import unnamed.LocalTransferRequest;
import unnamed.ChannelCallHandler;
import unnamed.BleState;
import unnamed.CodeReplyRunnable;
import unnamed.ConnectIqHolder;
import unnamed.ConnectIqSdkListener;
import unnamed.DelayedMainActivityTask;
import unnamed.DownloadManager;
import unnamed.EventSink;
import unnamed.UpdateChannelHost;
import unnamed.SharedFileCopyTask;
import unnamed.SuspendSource;
import unnamed.WakelockApiSetup;
import unnamed.WatchAdbIdentityStore;
import unnamed.WatchTransferBridge;
import unnamed.WearOsBookTransfer;
import unnamed.WearOsCallHandler;

/**
 * The Flutter host activity. It registers the app's channels; kind 0 (the local book send) is
 * handled in ChannelCallHandler, kinds 1 to 5 by the handle*Call methods below.
 */
public class MainActivity extends FlutterActivity {
    public static final String LOCAL_TRANSFER_CHANNEL = "com.example.wristtale/local_transfer";
    public static final String PROGRESS_CHANNEL = "com.example.wristtale/local_transfer_progress";
    public static final String NATIVE_TRANSFER_CHANNEL = "com.example.wristtale/native_transfer";
    public static final String WEAR_OS_CHANNEL = "com.example.wristtale/wearos";
    public static final String PAYMENT_CHANNEL = "com.example.wristtale/payment";
    public static final String UPDATE_CHANNEL = "com.example.wristtale/update";

    /** The Garmin Connect IQ device channel. */
    public final String CHANNEL = "com.example.wristtale/connectiq";

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        WeChatChannel.register(flutterEngine, this);
        WakelockApiSetup.setUp(WakelockApiSetup.INSTANCE, flutterEngine.getDartExecutor(), new WakelockPlusPlugin(this));
        registerChannels(flutterEngine.getDartExecutor().binaryMessenger);
        attachWatchChannels(flutterEngine);
    }

    // ---- kind 0: local book send over Bluetooth LE or Wi-Fi (ChannelCallHandler) ----

    /** The request code of the Bluetooth permission request that a parked send waits for. */
    public static final int BLE_PERMISSION_REQUEST = 2302;

    /** The six method channels (kind k is served by ChannelCallHandler(this, k)) and the progress stream. */
    private void registerChannels(BinaryMessenger messenger) {
        // The array index is the kind passed to ChannelCallHandler, so this order is the routing.
        // Local transfer is 0, Connect IQ 1, native transfer 2, Wear OS 3, payment 4 and update 5.
        // Reordering sends calls to the wrong handler.
        String[] names = {LOCAL_TRANSFER_CHANNEL, CHANNEL, NATIVE_TRANSFER_CHANNEL, WEAR_OS_CHANNEL, PAYMENT_CHANNEL, UPDATE_CHANNEL};
        for (int kind = 0; kind < names.length; kind++) {
            new MethodChannel(messenger, names[kind]).setMethodCallHandler(new ChannelCallHandler(this, kind));
        }
        new EventChannel(messenger, PROGRESS_CHANNEL).setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventSink events) {
                BleState.progressSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                // The sink is taken and cleared before it is marked closed, so any later reader of
                // BleState.progressSink sees null. Only a holder of the old reference sees the
                // closed flag.
                EventSink sink = BleState.progressSink;
                BleState.progressSink = null;
                if (sink != null) {
                    sink.closed.set(true);
                }
            }
        });
        // This is set after the channels exist. onDestroy clears it only while it still points at
        // this instance.
        BleState.activity = this;
    }

    /** Resumes the send parked for the Bluetooth permissions, or refuses it with BLE_PERMISSION_DENIED. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != BLE_PERMISSION_REQUEST) {
            return;
        }
        LocalTransferRequest request = BleState.parkedRequest;
        if (request == null) {
            return;
        }
        // An empty grantResults, as from an interrupted request, counts as refused. Otherwise
        // every entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            BleState.start(this, request);
        } else {
            // The parked send is dropped before the error reply, so a later permission result
            // cannot resume it a second time.
            BleState.parkedRequest = null;
            request.onError("BLE_PERMISSION_DENIED", "Bluetooth permission was refused");
        }
    }

    @Override
    protected void onDestroy() {
        // These are cleared only when they still point at this instance, so a second instance that
        // has already registered keeps its entries.
        if (BleState.activity == this) {
            BleState.activity = null;
        }
        if (ConnectIqHolder.activity == this) {
            ConnectIqHolder.activity = null;
            // This channel was built on this activity's engine in attachWatchChannels, so it goes
            // with the activity.
            WatchTransferBridge.eventSink = null;
        }
        super.onDestroy();
    }

    // ---- kind 1: Connect IQ device channel (CHANNEL) ----

    /** How long the watch-app check and the open-app request wait for an answer. */
    static final long APP_CHECK_TIMEOUT_MS = 5000;
    /**
     * Both waits are 5 s.
     */
    static final long OPEN_APP_TIMEOUT_MS = 5000;

    /** The last SDK start failure; kept until a start succeeds (ConnectIqSdkListener). */
    public ConnectIQ.IQSdkErrorStatus sdkInitError;
    /** Dart calls waiting for the SDK start, all answered by finishPendingInit*. */
    private final List<MethodChannel.Result> pendingInitResults = new ArrayList<>();

    /** Watch messages reach this engine, native-transfer events go to its native-transfer channel. */
    private void attachWatchChannels(FlutterEngine flutterEngine) {
        ConnectIqHolder.activity = this;
        WatchTransferBridge.eventSink = new MethodChannel(flutterEngine.getDartExecutor().binaryMessenger, NATIVE_TRANSFER_CHANNEL);
    }


    // The SDK state is ConnectIqHolder's, so the activity and the transfer service use one SDK.

    public ConnectIQ getConnectIQ() {
        return ConnectIqHolder.INSTANCE.getConnectIQ();
    }

    public void setConnectIQ(ConnectIQ connectIQ) {
        ConnectIqHolder.INSTANCE.setConnectIQ(connectIQ);
    }

    public boolean isSdkReady() {
        return ConnectIqHolder.INSTANCE.getSdkReady();
    }

    public void setSdkReady(boolean ready) {
        ConnectIqHolder.INSTANCE.setSdkReady(ready);
    }

    public Set<String> getRegisteredEventDeviceIds() {
        return ConnectIqHolder.INSTANCE.getRegisteredDeviceIds();
    }

    public void ensureDeviceEventsRegistered(String source) {
        ConnectIqHolder.INSTANCE.registerDeviceEvents(source, null);
    }

    public void finishPendingInitSuccess(String source) {
        // The list is copied and cleared before the replies go out. A start requested while they
        // are answered then begins a new wait, and the list is never changed during the loop.
        List<MethodChannel.Result> waiting = new ArrayList<>(pendingInitResults);
        pendingInitResults.clear();
        System.out.println("[WT-SYNC][Runtime] SDK start done (" + source + "), waiters=" + waiting.size());
        for (MethodChannel.Result result : waiting) {
            result.success(true);
        }
    }

    public void finishPendingInitFailure(String code, String message) {
        List<MethodChannel.Result> waiting = new ArrayList<>(pendingInitResults);
        pendingInitResults.clear();
        for (MethodChannel.Result result : waiting) {
            result.error(code, message, null);
        }
    }

    /** The Connect IQ app-event listener's relay: one watch message, handled on the main thread. */
    public void postDeviceMessage(IQDevice device, String slot, List<?> messageData, Object status) {
        // The message list is copied now, so the main-thread task works on the values as they were
        // when the listener called.
        runOnUiThread(new SharedFileCopyTask(device, slot, new ArrayList<Object>(messageData), status, this));
    }

    public static void handleConnectIqCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "initSdk":
                activity.initSdk(result);
                break;
            case "checkAppInstalled":
                checkAppInstalled(activity, call, result);
                break;
            case "openWatchApp":
                openWatchApp(activity, call, result);
                break;
            case "copySharedFile":
                startSharedFileCopy(activity, call, result);
                break;
            default:
                result.notImplemented();
        }
    }

    /** Starts the SDK, or answers at once when it is ready; concurrent calls share one start. */
    private void initSdk(MethodChannel.Result result) {
        // The ready flag alone is not enough; probeSdk must also pass, or the SDK is started
        // again.
        if (isSdkReady() && ConnectIqHolder.INSTANCE.probeSdk("initSdk")) {
            result.success(true);
            return;
        }
        pendingInitResults.add(result);
        // Only the first waiter starts the SDK. Three calls during one start make one initialize
        // and three replies.
        if (pendingInitResults.size() > 1) {
            return;
        }
        if (getConnectIQ() == null) {
            setConnectIQ(ConnectIQ.getInstance(getApplicationContext(), ConnectIQ.IQConnectType.WIRELESS));
        }
        try {
            // false turns off the SDK's own UI prompts. A throw here answers every waiter with
            // UNKNOWN_ERROR.
            getConnectIQ().initialize(this, false, new ConnectIqSdkListener(this));
        } catch (Exception e) {
            finishPendingInitFailure("UNKNOWN_ERROR", "SDK initialization failed: " + e.getMessage());
        }
    }

    /** The known watch named by the call's "deviceId"; null once the error is answered. */
    private static IQDevice findDevice(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        ConnectIQ connectIQ = activity.getConnectIQ();
        if (connectIQ == null || !activity.isSdkReady()) {
            result.error("SDK_NOT_READY", "Garmin SDK is not ready", null);
            return null;
        }
        // String.valueOf turns a missing deviceId into "null", which matches no device. Ids are
        // compared as decimal text, so a Dart int 123 or a string "123" both find device 123.
        String deviceId = String.valueOf((Object) call.argument("deviceId"));
        try {
            for (IQDevice device : connectIQ.getKnownDevices()) {
                if (String.valueOf(device.getDeviceIdentifier()).equals(deviceId)) {
                    return device;
                }
            }
        } catch (Exception e) {
            // Any SDK exception while listing devices is answered as SDK_NOT_READY, not
            // DEVICE_NOT_FOUND.
            result.error("SDK_NOT_READY", "Garmin SDK is not ready: " + e.getMessage(), null);
            return null;
        }
        result.error("DEVICE_NOT_FOUND", "Device with ID " + deviceId + " not found", null);
        return null;
    }

    private static String slotOf(MethodCall call) {
        // Any slot other than "notes", including a missing one, means "reader".
        return "notes".equals(call.argument("slot")) ? "notes" : "reader";
    }

    /** Asks the Garmin Connect app whether the slot's watch app is on the watch; the first answer or the timeout replies. */
    private static void checkAppInstalled(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        IQDevice device = findDevice(activity, call, result);
        if (device == null) {
            return;
        }
        String label = "[WT-SYNC][checkAppInstalled:" + slotOf(call) + "]";
        // The SDK callback, the timeout and the catch race for the one reply a Result allows. Only
        // the one that flips completed first answers.
        AtomicBoolean completed = new AtomicBoolean(false);
        Handler handler = new Handler(Looper.getMainLooper());
        long startTime = SystemClock.elapsedRealtime();
        // The timeout is posted before the request, so even an answer that comes back during the
        // call can remove it.
        handler.postDelayed(new DelayedMainActivityTask(label, completed, handler, startTime, activity, result), APP_CHECK_TIMEOUT_MS);
        try {
            activity.getConnectIQ().getApplicationInfo(ConnectIqHolder.INSTANCE.appFor(slotOf(call)).getApplicationId(), device,
                    new AppInfoCallback(label, completed, handler, startTime, activity, result));
        } catch (Exception e) {
            if (completed.compareAndSet(false, true)) {
                // The handler is new for this call, so clearing all its messages drops only this
                // call's timeout.
                handler.removeCallbacksAndMessages(null);
                result.error("SDK_NOT_READY", "Garmin SDK is not ready: " + e.getMessage(), null);
            }
        }
    }

    public static void finishAppCheck(AtomicBoolean completed, Handler handler, long startTime, String label,
            MainActivity activity, MethodChannel.Result result, boolean installed, String source) {
        // The loser of the race returns without touching the result.
        if (!completed.compareAndSet(false, true)) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        System.out.println(label + " " + source + " installed=" + installed + " elapsed=" + (SystemClock.elapsedRealtime() - startTime) + "ms");
        // The SDK callback's thread is not fixed, and channel replies must go out on the main
        // thread.
        activity.runOnUiThread(() -> result.success(installed));
    }

    public static void onAppCheckTimeout(String label, AtomicBoolean completed, Handler handler, long startTime,
            MainActivity activity, MethodChannel.Result result) {
        if (!completed.compareAndSet(false, true)) {
            return;
        }
        System.out.println(label + " timed out after " + (SystemClock.elapsedRealtime() - startTime) + "ms");
        // This runs from the main-looper handler, so it replies directly.
        result.error("APP_CHECK_TIMEOUT", "The Garmin Connect app did not answer the app check", null);
    }

    /** Asks the watch to open the slot's watch app; replies with the watch's answer, or the timeout. */
    private static void openWatchApp(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        IQDevice device = findDevice(activity, call, result);
        if (device == null) {
            return;
        }
        IQApp app = ConnectIqHolder.INSTANCE.appFor(slotOf(call));
        String label = "[WT-SYNC][openWatchApp:" + slotOf(call) + "]";
        AtomicBoolean completed = new AtomicBoolean(false);
        Handler handler = new Handler(Looper.getMainLooper());
        long startTime = SystemClock.elapsedRealtime();
        handler.postDelayed(new DelayedMainActivityTask(completed, handler, startTime, label, activity, result), OPEN_APP_TIMEOUT_MS);
        try {
            activity.getConnectIQ().openApplication(device, app, (iqDevice, iqApp, status) -> {
                if (!completed.compareAndSet(false, true)) {
                    return;
                }
                handler.removeCallbacksAndMessages(null);
                System.out.println(label + " status=" + status + " elapsed=" + (SystemClock.elapsedRealtime() - startTime) + "ms");
                // The reply is the SDK status enum's name as a string.
                activity.runOnUiThread(() -> result.success(status.name()));
            });
        } catch (Exception e) {
            if (completed.compareAndSet(false, true)) {
                handler.removeCallbacksAndMessages(null);
                result.error("SDK_NOT_READY", "Garmin SDK is not ready: " + e.getMessage(), null);
            }
        }
    }

    public static void onOpenWatchAppTimeout(String label, AtomicBoolean completed, Handler handler, long startTime,
            MainActivity activity, MethodChannel.Result result) {
        if (!completed.compareAndSet(false, true)) {
            return;
        }
        System.out.println(label + " timed out after " + (SystemClock.elapsedRealtime() - startTime) + "ms");
        result.error("OPEN_APP_TIMEOUT", "The watch did not answer the open request", null);
    }

    /** Copies the file Dart names by "uri" into the app's files on a worker; the main thread replies. */
    private static void startSharedFileCopy(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        String uri = call.argument("uri");
        // The Ref holders carry the worker's outcome to the main-thread reply. On success path and
        // name are set; on failure only error is set.
        Ref.ObjectRef<String> path = new Ref.ObjectRef<>();
        Ref.ObjectRef<String> name = new Ref.ObjectRef<>();
        Ref.ObjectRef<String> error = new Ref.ObjectRef<>();
        new Thread(() -> {
            try {
                Uri source = Uri.parse(uri);
                // getName keeps only the last path part, so the copy always sits directly in
                // files/shared. A last segment "a/b.txt" becomes "b.txt", and a null segment
                // becomes "null".
                String fileName = new File(String.valueOf(source.getLastPathSegment())).getName();
                File target = new File(new File(activity.getFilesDir(), "shared"), fileName);
                // If mkdirs fails, the FileOutputStream below throws and the call is answered
                // COPY_FAILED.
                target.getParentFile().mkdirs();
                try (InputStream in = activity.getContentResolver().openInputStream(source);
                     OutputStream out = new FileOutputStream(target)) {
                    // ContentResolver may return null instead of throwing; that is turned into a
                    // COPY_FAILED as well.
                    if (in == null) {
                        throw new IOException("Cannot open " + uri);
                    }
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // A later share with the same file name replaces the earlier copy.
                path.element = target.getAbsolutePath();
                name.element = fileName;
            } catch (Exception e) {
                // A non-null error is the only failure signal, so a null message must still become
                // the text "null".
                error.element = String.valueOf(e.getMessage());
            }
            activity.runOnUiThread(new SharedFileCopyTask(activity, path, name, error, result));
        }).start();
    }

    public static void copySharedFile(MainActivity activity, Ref.ObjectRef path, Ref.ObjectRef name, Ref.ObjectRef error,
            MethodChannel.Result result) {
        // Error takes precedence; path and name are not sent on failure.
        if (error.element != null) {
            result.error("COPY_FAILED", "Could not copy the shared file: " + error.element, null);
            return;
        }
        Map<String, Object> reply = new HashMap<>();
        reply.put("path", path.element);
        reply.put("name", name.element);
        result.success(reply);
    }

    // ---- kind 2: native transfer to a Garmin watch ----

    public static void handleNativeTransferCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "startNativeTransfer":
                startNativeTransfer(activity, call, result);
                break;
            case "cancelNativeTransfer":
                WatchTransferBridge.cancelTransfer();
                result.success(true);
                break;
            default:
                result.notImplemented();
        }
    }

    /** Writes the transfer config (the call's arguments) to a file of its own and runs TransferForegroundService on it. */
    private static void startNativeTransfer(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        // JSONObject is built from the map, so any other argument type is refused before a file is
        // made.
        if (!(call.arguments instanceof Map)) {
            result.error("INVALID_ARGUMENTS", "The transfer config must be a map", null);
            return;
        }
        try {
            // Each start gets its own temp file in the cache, such as native-transfer-…json, so
            // two starts never overwrite each other's config.
            File file = File.createTempFile("native-transfer-", ".json", activity.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(new JSONObject((Map<?, ?>) call.arguments).toString().getBytes(StandardCharsets.UTF_8));
            }
            // A service started this way must call startForeground promptly.
            // TransferForegroundService does so in onStartCommand.
            ContextCompat.startForegroundService(activity, new Intent(activity, TransferForegroundService.class)
                    .putExtra(TransferForegroundService.EXTRA_PATH, file.getAbsolutePath()));
            // true only means the service was started, not that the transfer worked.
            result.success(true);
        } catch (Exception e) {
            result.error("START_FAILED", "Could not start the native transfer: " + e.getMessage(), null);
        }
    }

    // ---- kind 3: Wear OS ----

    /** Runs the Wear OS calls; WearOsCallHandler moves their work to IO and replies from here. */
    private final CoroutineScope wearOsScope = CoroutineScopeKt.MainScope();
    private WatchAdbIdentityStore watchIdentityStore;

    /**
     * listWatches: the paired watches that run the app. queueBook(path, targetNodeId, sourceKey):
     * queues the exported book for a watch. loadWatchIdentity / saveWatchIdentity(identity): the
     * watch ADB identity, {identity}.
     */
    public static void handleWearOsCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        Context context = activity.getApplicationContext();
        SuspendSource source;
        switch (call.method) {
            case "listWatches":
                // The lambdas capture the application context, not the activity, for work that may
                // outlive it.
                source = continuation -> WearOsBookTransfer.INSTANCE.queryNodes(context, continuation);
                break;
            case "queueBook": {
                // A missing argument goes on as "", which queueBookTransfer's own checks refuse.
                String path = stringArgument(call, "path");
                String targetNodeId = stringArgument(call, "targetNodeId");
                String sourceKey = stringArgument(call, "sourceKey");
                source = continuation -> WearOsBookTransfer.INSTANCE.queueBookTransfer(context, path, targetNodeId, sourceKey, continuation);
                break;
            }
            case "loadWatchIdentity": {
                WatchAdbIdentityStore store = activity.watchIdentityStore();
                // The store is made here on the main thread before the launch, so
                // watchIdentityStore's lazy setup never runs on two threads at once.
                source = continuation -> Collections.singletonMap("identity", store.loadIdentity());
                break;
            }
            case "saveWatchIdentity": {
                String identity = stringArgument(call, "identity");
                // An empty, missing or non-string identity is refused before any work.
                if (identity.isEmpty()) {
                    result.error("INVALID_ARGUMENTS", "Missing identity", null);
                    return;
                }
                WatchAdbIdentityStore store = activity.watchIdentityStore();
                source = continuation -> Collections.singletonMap("identity", store.saveIdentity(identity));
                break;
            }
            default:
                result.notImplemented();
                return;
        }
        WearOsCallHandler handler = new WearOsCallHandler(result, source);
        BuildersKt.launch(activity.wearOsScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> handler.invoke(continuation));
    }

    private WatchAdbIdentityStore watchIdentityStore() {
        if (watchIdentityStore == null) {
            watchIdentityStore = new WatchAdbIdentityStore(this);
        }
        return watchIdentityStore;
    }

    private static String stringArgument(MethodCall call, String key) {
        // Non-map arguments, a missing key or a non-string value all give "".
        Object value = call.arguments instanceof Map ? ((Map<?, ?>) call.arguments).get(key) : null;
        return value instanceof String ? (String) value : "";
    }

    // ---- kind 4: pay and sign-in replies ----

    /**
     * The app holds no Alipay SDK and no other pay service, so each call is answered with an error
     * (CodeReplyRunnable, on the main thread): "pay" PAY_UNAVAILABLE, "alipay" ALIPAY_UNAVAILABLE,
     * "auth" AUTH_PARSE_ERROR when its authInfo is not a key=value&... string, else AUTH_CANCELLED.
     */
    public static void handlePayAndSignInCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        int action;
        switch (String.valueOf(call.method)) {
            case "pay":
                action = 1;
                break;
            case "auth":
                Object authInfo = call.arguments instanceof Map ? ((Map<?, ?>) call.arguments).get("authInfo") : null;
                // This matches one or more key=value pairs joined by &; keys are non-empty and
                // values may be empty. "a=1&b=" gives 3 (AUTH_CANCELLED); "", "a=1&&b=2" or a
                // non-string gives 2 (AUTH_PARSE_ERROR).
                action = authInfo instanceof String && ((String) authInfo).matches("[^&=]+=[^&]*(&[^&=]+=[^&]*)*") ? 3 : 2;
                break;
            case "alipay":
                action = 4;
                break;
            default:
                action = 0;
        }
        // The reply is posted to the main looper, whatever thread this runs on.
        new Handler(Looper.getMainLooper()).post(new CodeReplyRunnable(result, action));
    }

    public static void replyPayUnavailable(MethodChannel.Result result) {
        result.error("PAY_UNAVAILABLE", "No payment service is available", null);
    }

    public static void replyAuthParseError(MethodChannel.Result result) {
        result.error("AUTH_PARSE_ERROR", "The auth info could not be read", null);
    }

    public static void replyAuthCancelled(MethodChannel.Result result) {
        result.error("AUTH_CANCELLED", "The auth was cancelled", null);
    }

    public static void replyAlipayUnavailable(MethodChannel.Result result) {
        result.error("ALIPAY_UNAVAILABLE", "Alipay is not available", null);
    }

    // ---- kind 5: app update ----

    /**
     * startDownload {versionInfo, labels?} -> {id, state}; getDownloadState -> the state map with
     * openRequested; cancelDownload -> null; installUpdate -> true once the installer is opened.
     */
    public static void handleUpdateCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        switch (String.valueOf(call.method)) {
            case "startDownload":
                startUpdateDownload(activity, call, result);
                return;
            case "getDownloadState":
                new UpdateChannelHost(activity).readState(result);
                return;
            case "cancelDownload":
                // The running task sees its download dropped and ends, stopping the service.
                try {
                    // resetState can throw, for example a JSONException; either way the call gets
                    // a fixed error.
                    DownloadManager.INSTANCE.resetState(activity);
                    result.success(null);
                } catch (JSONException | RuntimeException e) {
                    result.error("UPDATE_CANCEL_FAILED", "Could not cancel the update download", null);
                }
                return;
            case "installUpdate":
                new UpdateChannelHost(activity).install(result);
                return;
            default:
                result.notImplemented();
        }
    }

    /** A completed download of the same update is answered as it is; any other is run by UpdateDownloadService. */
    private static void startUpdateDownload(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        // Non-map arguments count as empty, which then fails the versionInfo check.
        Map<?, ?> args = call.arguments instanceof Map ? (Map<?, ?>) call.arguments : Collections.emptyMap();
        Object versionInfo = args.get("versionInfo");
        Object labels = args.get("labels");
        // && binds tighter than ||, so a null labels passes and only a non-null, non-map labels is
        // refused.
        if (!(versionInfo instanceof Map) || labels != null && !(labels instanceof Map)) {
            result.error("UPDATE_INVALID_ARGS", "versionInfo must be a map, labels a map or null", null);
            return;
        }
        JSONObject record;
        try {
            record = DownloadManager.INSTANCE.beginDownload(activity, (Map<?, ?>) versionInfo,
                    labels == null ? Collections.emptyMap() : (Map<?, ?>) labels);
        } catch (IllegalArgumentException | URISyntaxException | JSONException e) {
            result.error("UPDATE_INVALID_ARGS", e.getMessage(), null);
            return;
        } catch (RuntimeException e) {
            result.error("UPDATE_START_FAILED", "Could not start the update download", null);
            return;
        }
        String id = record.optString("id");
        String state = record.optString("state");
        // A completed download starts no service; the reply just carries state "completed".
        if (!"completed".equals(state)) {
            try {
                ContextCompat.startForegroundService(activity,
                        new Intent(activity, UpdateDownloadService.class).putExtra("id", id));
            } catch (RuntimeException e) {
                // No service will run this id, so it is released before the error reply.
                DownloadManager.INSTANCE.releaseDownload(id);
                result.error("UPDATE_START_FAILED", "Could not start the update download", null);
                return;
            }
        }
        result.success(MapsKt.mapOf(new Pair<>("id", id), new Pair<>("state", state)));
    }

    /** The update notification reopens this activity; getDownloadState reads its open_update_download. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent keeps the launch intent, and a reopen from the update
        // notification is not seen.
        setIntent(intent);
    }
}
