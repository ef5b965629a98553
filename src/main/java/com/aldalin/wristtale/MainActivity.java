package com.aldalin.wristtale;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.aldalin.wristtale.update.UpdateDownloadService;
import com.aldalin.wristtale.wechat.WeChatChannel;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CodeReplyRunnable;
import unnamed.DownloadManager;
import unnamed.ServiceCollection;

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
        WeChatChannel.register(flutterEngine, this);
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

    public static void handleFourthChannelCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        result.notImplemented();
    }

    // ---- kind 4: pay and sign-in replies ----

    /**
     * The app holds no Alipay SDK and no other pay service, so each call is answered with an error
     * (CodeReplyRunnable, on the main thread): "pay" PAY_UNAVAILABLE, "alipay" ALIPAY_UNAVAILABLE,
     * "auth" AUTH_PARSE_ERROR when its authInfo is not a key=value&... string, else AUTH_CANCELLED.
     */
    public static void handleFifthChannelCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        int action;
        switch (String.valueOf(call.method)) {
            case "pay":
                action = 1;
                break;
            case "auth":
                Object authInfo = call.arguments instanceof Map ? ((Map<?, ?>) call.arguments).get("authInfo") : null;
                action = authInfo instanceof String && ((String) authInfo).matches("[^&=]+=[^&]*(&[^&=]+=[^&]*)*") ? 3 : 2;
                break;
            case "alipay":
                action = 4;
                break;
            default:
                action = 0;
        }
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
    public static void handleSixthChannelCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        switch (String.valueOf(call.method)) {
            case "startDownload":
                startUpdateDownload(activity, call, result);
                return;
            case "getDownloadState":
                new ServiceCollection(activity).readState(result);
                return;
            case "cancelDownload":
                // The running task sees its download dropped and ends, stopping the service.
                try {
                    DownloadManager.INSTANCE.resetState(activity);
                    result.success(null);
                } catch (JSONException | RuntimeException e) {
                    result.error("UPDATE_CANCEL_FAILED", "Could not cancel the update download", null);
                }
                return;
            case "installUpdate":
                new ServiceCollection(activity).install(result);
                return;
            default:
                result.notImplemented();
        }
    }

    /** A completed download of the same update is answered as it is; any other is run by UpdateDownloadService. */
    private static void startUpdateDownload(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        Map<?, ?> args = call.arguments instanceof Map ? (Map<?, ?>) call.arguments : Collections.emptyMap();
        Object versionInfo = args.get("versionInfo");
        Object labels = args.get("labels");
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
        if (!"completed".equals(state)) {
            try {
                ContextCompat.startForegroundService(activity,
                        new Intent(activity, UpdateDownloadService.class).putExtra("id", id));
            } catch (RuntimeException e) {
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
        setIntent(intent);
    }
}
