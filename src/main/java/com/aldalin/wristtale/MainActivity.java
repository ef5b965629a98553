package com.aldalin.wristtale;

import android.content.pm.PackageManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import unnamed.BleErrorCallback;
import unnamed.BleMethodHandler;
import unnamed.BleState;
import unnamed.EventSink;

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
        unnamed.WakelockApiSetup.setUp(unnamed.WakelockApiSetup.INSTANCE, flutterEngine.getDartExecutor(), new dev.fluttercommunity.plus.wakelock.WakelockPlusPlugin(this));
        registerChannels(flutterEngine.getDartExecutor().binaryMessenger);
    }

    // ---- kind 0: local book send over Bluetooth LE or Wi-Fi (BleMethodHandler) ----

    /** The request code of the Bluetooth permission request that a parked send waits for. */
    public static final int BLE_PERMISSION_REQUEST = 2302;

    /** The six method channels (kind k is served by BleMethodHandler(this, k)) and the progress stream. */
    private void registerChannels(BinaryMessenger messenger) {
        String[] names = {LOCAL_TRANSFER_CHANNEL, CHANNEL, NATIVE_TRANSFER_CHANNEL, WEAR_OS_CHANNEL, PAYMENT_CHANNEL, UPDATE_CHANNEL};
        for (int kind = 0; kind < names.length; kind++) {
            new MethodChannel(messenger, names[kind]).setMethodCallHandler(new BleMethodHandler(this, kind));
        }
        new EventChannel(messenger, PROGRESS_CHANNEL).setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventSink events) {
                BleState.sender = events;
            }

            @Override
            public void onCancel(Object arguments) {
                EventSink sink = BleState.sender;
                BleState.sender = null;
                if (sink != null) {
                    sink.closed.set(true);
                }
            }
        });
        BleState.activity = this;
    }

    /** Resumes the send parked for the Bluetooth permissions, or refuses it with BLE_PERMISSION_DENIED. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != BLE_PERMISSION_REQUEST) {
            return;
        }
        BleErrorCallback request = BleState.pendingCallback;
        if (request == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            BleState.start(this, request);
        } else {
            BleState.pendingCallback = null;
            request.onError("BLE_PERMISSION_DENIED", "Bluetooth permission was refused");
        }
    }

    @Override
    protected void onDestroy() {
        if (BleState.activity == this) {
            BleState.activity = null;
        }
        super.onDestroy();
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

    public static void handleFifthChannelCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        result.notImplemented();
    }

    // ---- kind 5: app update ----

    public static void handleSixthChannelCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        result.notImplemented();
    }
}
