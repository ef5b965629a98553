package com.aldalin.wristtale;

import android.content.Context;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import unnamed.SuspendSource;
import unnamed.WatchAdbIdentityStore;
import unnamed.WearOsBookTransfer;
import unnamed.WearOsCallHandler;

/**
 * The Flutter host activity. It registers the app's channels; kind 0 (the local book send) is
 * handled in BleMethodHandler, kinds 1 to 5 by the handle*ChannelCall methods below.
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
    }

    // ---- kind 1: Connect IQ device channel (CHANNEL) ----

    public static void handleSecondChannelCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        result.notImplemented();
    }

    // ---- kind 2: native transfer to a Garmin watch ----

    public static void handleThirdChannelCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        result.notImplemented();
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
    public static void handleFourthChannelCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        Context context = activity.getApplicationContext();
        SuspendSource source;
        switch (call.method) {
            case "listWatches":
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
                source = continuation -> Collections.singletonMap("identity", store.loadIdentity());
                break;
            }
            case "saveWatchIdentity": {
                String identity = stringArgument(call, "identity");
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
        Object value = call.arguments instanceof Map ? ((Map<?, ?>) call.arguments).get(key) : null;
        return value instanceof String ? (String) value : "";
    }

    // ---- kind 4: pay and sign-in replies ----

    public static void handleFifthChannelCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        result.notImplemented();
    }

    // ---- kind 5: app update ----

    public static void handleSixthChannelCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        result.notImplemented();
    }
}
