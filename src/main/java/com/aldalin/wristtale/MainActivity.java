package com.aldalin.wristtale;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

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
