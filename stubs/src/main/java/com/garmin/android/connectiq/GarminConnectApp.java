// Stand-in for the Garmin Connect app (com.garmin.android.apps.connectmobile) as the Connect IQ SDK
// sees it: the watches paired with it, whether each is connected, the Connect IQ apps installed on
// each (each a WatchApp), and an initialization failure to report. Whether the app itself is
// installed is the package manager's answer. The start (host actions) and the tests set these.
package com.garmin.android.connectiq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GarminConnectApp {
    /** Reported by initialize when set and the app is installed (GCM_UPGRADE_NEEDED, SERVICE_ERROR). */
    public static volatile ConnectIQ.IQSdkErrorStatus initError;
    private static final Map<Long, Watch> watches = new LinkedHashMap<>();

    private GarminConnectApp() {
    }

    public static final class Watch {
        public final IQDevice device;
        /** A watch that is not connected answers neither app-info nor open requests. */
        public volatile boolean connected = true;
        public final Map<String, WatchApp> apps = new ConcurrentHashMap<>();

        Watch(IQDevice device) {
            this.device = device;
        }
    }

    /** Pairs a watch, with the given Connect IQ apps installed on it. */
    public static synchronized Watch pair(long deviceId, String name, String... appIds) {
        Watch watch = new Watch(new IQDevice(deviceId, name));
        for (String appId : appIds) {
            watch.apps.put(appId, new WatchApp(appId));
        }
        watches.put(deviceId, watch);
        return watch;
    }

    public static synchronized Watch watch(long deviceId) {
        return watches.get(deviceId);
    }

    public static WatchApp app(long deviceId, String appId) {
        Watch watch = watch(deviceId);
        return watch == null ? null : watch.apps.get(appId);
    }

    static synchronized List<IQDevice> knownDevices() {
        List<IQDevice> devices = new ArrayList<>();
        for (Watch watch : watches.values()) {
            devices.add(watch.device);
        }
        return devices;
    }

    /** The watch app sends a message to the phone; the SDK hands the listener these parts as its list. */
    public static void send(long deviceId, String appId, Object... parts) {
        ConnectIQ sdk = ConnectIQ.current();
        if (sdk != null) {
            sdk.deliver(deviceId, appId, new ArrayList<>(Arrays.asList(parts)));
        }
    }

    /** Forgets every watch and setting, and the SDK instance with its listeners. */
    public static synchronized void reset() {
        watches.clear();
        initError = null;
        ConnectIQ.reset();
    }

    /**
     * Host actions of the start: {"host":"garmin-pair","id":N,"name":S,"apps":[ids],"connected":B},
     * {"host":"garmin-watch-app","id":N,"app":S,"busy":B,"silent":B,"chunkAckLimit":N},
     * {"host":"garmin-watch-send","id":N,"app":S,"message":M}, {"host":"garmin-init-error","status":S}.
     * Returns false for any other action.
     */
    public static boolean host(Map<String, ?> action) {
        Object kind = action.get("host");
        if ("garmin-pair".equals(kind)) {
            List<?> apps = action.get("apps") instanceof List ? (List<?>) action.get("apps") : new ArrayList<>();
            Watch watch = pair(((Number) action.get("id")).longValue(), String.valueOf(action.get("name")),
                    apps.stream().map(String::valueOf).toArray(String[]::new));
            watch.connected = !Boolean.FALSE.equals(action.get("connected"));
            return true;
        }
        if ("garmin-watch-app".equals(kind)) {
            WatchApp app = app(((Number) action.get("id")).longValue(), String.valueOf(action.get("app")));
            app.busy = Boolean.TRUE.equals(action.get("busy"));
            app.silent = Boolean.TRUE.equals(action.get("silent"));
            app.chunkAckLimit = action.get("chunkAckLimit") instanceof Number
                    ? ((Number) action.get("chunkAckLimit")).intValue() : Integer.MAX_VALUE;
            return true;
        }
        if ("garmin-watch-send".equals(kind)) {
            long id = ((Number) action.get("id")).longValue();
            // Without a "message" the watch sends an empty message list.
            Object[] parts = action.containsKey("message") ? new Object[]{action.get("message")} : new Object[0];
            send(id, String.valueOf(action.get("app")), parts);
            return true;
        }
        if ("garmin-init-error".equals(kind)) {
            initError = action.get("status") == null ? null : ConnectIQ.IQSdkErrorStatus.valueOf(String.valueOf(action.get("status")));
            return true;
        }
        return false;
    }
}
