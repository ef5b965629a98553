// Stand-in for the Garmin Connect IQ companion SDK's ConnectIQ: the app's link, through the Garmin
// Connect app, to the paired watches and the Connect IQ apps on them. What the Garmin Connect app
// knows (installed or not, its watches, their apps) comes from GarminConnectApp; a message sent to a
// watch app is handed to its WatchApp, whose answers come back through the app-event listeners.
// Answers reach the listeners on the main thread, as the SDK delivers them.
package com.garmin.android.connectiq;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.garmin.android.connectiq.exception.InvalidStateException;
import com.garmin.android.connectiq.exception.ServiceUnavailableException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectIQ {
    static final String GCM_PACKAGE = "com.garmin.android.apps.connectmobile";
    private static ConnectIQ instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object[]> appListeners = new ConcurrentHashMap<>();
    private volatile boolean ready;

    /**
     * Context and type are ignored and a single instance is kept; the SDK picks a wireless or
     * tethered link by type.
     */
    public static synchronized ConnectIQ getInstance(Context context, IQConnectType type) {
        if (instance == null) {
            instance = new ConnectIQ();
        }
        return instance;
    }

    static synchronized ConnectIQ current() {
        return instance;
    }

    static synchronized void reset() {
        instance = null;
    }

    public void initialize(Context context, boolean autoUI, ConnectIQListener listener) {
        IQSdkErrorStatus error = GarminConnectApp.initError;
        try {
            context.getPackageManager().getPackageInfo(GCM_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            error = IQSdkErrorStatus.GCM_NOT_INSTALLED;
        }
        IQSdkErrorStatus status = error;
        main.post(() -> {
            ready = status == null;
            if (status == null) {
                listener.onSdkReady();
            } else {
                listener.onInitializeError(status);
            }
        });
    }

    public List<IQDevice> getKnownDevices() throws InvalidStateException, ServiceUnavailableException {
        checkReady();
        return GarminConnectApp.knownDevices();
    }

    /**
     * Posts the status once; a later change to Watch.connected does not call the listener again,
     * whereas the SDK reports each change.
     */
    public void registerForDeviceEvents(IQDevice device, IQDeviceEventListener listener) throws InvalidStateException {
        checkReady();
        GarminConnectApp.Watch watch = GarminConnectApp.watch(device.getDeviceIdentifier());
        IQDevice.IQDeviceStatus status = watch == null ? IQDevice.IQDeviceStatus.NOT_PAIRED
                : watch.connected ? IQDevice.IQDeviceStatus.CONNECTED : IQDevice.IQDeviceStatus.NOT_CONNECTED;
        main.post(() -> listener.onDeviceStatusChanged(device, status));
    }

    public void registerForAppEvents(IQDevice device, IQApp app, IQApplicationEventListener listener) throws InvalidStateException {
        checkReady();
        appListeners.put(device.getDeviceIdentifier() + "/" + app.getApplicationId(), new Object[]{app, listener});
    }

    /** A watch that is not connected never answers, so neither does the Garmin Connect app. */
    public void getApplicationInfo(String applicationId, IQDevice device, IQApplicationInfoListener listener)
            throws InvalidStateException, ServiceUnavailableException {
        checkReady();
        GarminConnectApp.Watch watch = GarminConnectApp.watch(device.getDeviceIdentifier());
        if (watch == null || !watch.connected) {
            return;
        }
        boolean installed = watch.apps.containsKey(applicationId);
        main.post(() -> {
            if (installed) {
                listener.onApplicationInfoReceived(new IQApp(applicationId, IQApp.IQAppStatus.INSTALLED));
            } else {
                listener.onApplicationNotInstalled(applicationId);
            }
        });
    }

    /** The prompt is shown on the watch, and the person there opens the app. */
    public void openApplication(IQDevice device, IQApp app, IQOpenApplicationListener listener)
            throws InvalidStateException, ServiceUnavailableException {
        checkReady();
        GarminConnectApp.Watch watch = GarminConnectApp.watch(device.getDeviceIdentifier());
        if (watch == null || !watch.connected) {
            return;
        }
        WatchApp watchApp = watch.apps.get(app.getApplicationId());
        IQOpenApplicationStatus status = watchApp == null ? IQOpenApplicationStatus.APP_IS_NOT_INSTALLED
                : watchApp.running ? IQOpenApplicationStatus.APP_IS_ALREADY_RUNNING
                : IQOpenApplicationStatus.PROMPT_SHOWN_ON_DEVICE;
        if (watchApp != null) {
            watchApp.running = true;
        }
        main.post(() -> listener.onOpenApplicationResponse(device, app, status));
    }

    public void sendMessage(IQDevice device, IQApp app, Object message, IQSendMessageListener listener)
            throws InvalidStateException, ServiceUnavailableException {
        checkReady();
        GarminConnectApp.Watch watch = GarminConnectApp.watch(device.getDeviceIdentifier());
        WatchApp watchApp = watch == null ? null : watch.apps.get(app.getApplicationId());
        IQMessageStatus status = watch == null || !watch.connected ? IQMessageStatus.FAILURE_DEVICE_NOT_CONNECTED
                : watchApp == null ? IQMessageStatus.FAILURE_UNKNOWN : IQMessageStatus.SUCCESS;
        main.post(() -> listener.onMessageStatus(device, app, status));
        if (status == IQMessageStatus.SUCCESS) {
            for (Object reply : watchApp.receive(message)) {
                deliver(device.getDeviceIdentifier(), app.getApplicationId(), Collections.singletonList(reply));
            }
        }
    }

    /** A message from a watch app reaches the listener registered for that watch and app, if any. */
    void deliver(long deviceId, String applicationId, List<Object> message) {
        main.post(() -> {
            Object[] registration = appListeners.get(deviceId + "/" + applicationId);
            GarminConnectApp.Watch watch = GarminConnectApp.watch(deviceId);
            if (registration != null && watch != null) {
                ((IQApplicationEventListener) registration[1]).onMessageReceived(watch.device, (IQApp) registration[0],
                        message, IQMessageStatus.SUCCESS);
            }
        });
    }

    private void checkReady() throws InvalidStateException {
        if (!ready) {
            throw new InvalidStateException("SDK not initialized");
        }
    }

    /**
     * Only WIRELESS here; the SDK also has TETHERED, used with the simulator.
     */
    public enum IQConnectType {
        WIRELESS
    }

    public enum IQSdkErrorStatus {
        GCM_NOT_INSTALLED, GCM_UPGRADE_NEEDED, SERVICE_ERROR
    }

    public enum IQMessageStatus {
        SUCCESS, FAILURE_UNKNOWN, FAILURE_DEVICE_NOT_CONNECTED
    }

    public enum IQOpenApplicationStatus {
        PROMPT_SHOWN_ON_DEVICE, APP_IS_NOT_INSTALLED, APP_IS_ALREADY_RUNNING
    }

    public interface ConnectIQListener {
        void onSdkReady();

        void onInitializeError(IQSdkErrorStatus status);

        void onSdkShutDown();
    }

    public interface IQDeviceEventListener {
        void onDeviceStatusChanged(IQDevice device, IQDevice.IQDeviceStatus status);
    }

    public interface IQApplicationEventListener {
        void onMessageReceived(IQDevice device, IQApp app, List<Object> message, IQMessageStatus status);
    }

    public interface IQApplicationInfoListener {
        void onApplicationInfoReceived(IQApp app);

        void onApplicationNotInstalled(String applicationId);
    }

    public interface IQOpenApplicationListener {
        void onOpenApplicationResponse(IQDevice device, IQApp app, IQOpenApplicationStatus status);
    }

    public interface IQSendMessageListener {
        void onMessageStatus(IQDevice device, IQApp app, IQMessageStatus status);
    }
}
