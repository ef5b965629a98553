// Stand-in for Google Play services on this phone (its Wear OS data layer, nodes, capabilities and
// messages) and for the paired watches. The watches come from the system property "wearos.nodes"
// that the start and the tests give: "id|name|states|capabilities" entries split by ';', states out
// of "reachable,nearby" (default: one reachable, nearby "Pixel Watch" with the app). A watch that
// advertises "wristtale_reader" runs the WristTale watch app: for a book data item queued for it,
// it puts a receipt item computed from the book it received, which Play services delivers to the
// phone's listener services (bound as Play services binds them) as a data event.
package com.google.android.gms.wearable.internal;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WearableHost {
    public static final String NODES_PROPERTY = "wearos.nodes";
    private static final String DEFAULT_NODES = "watch-1|Pixel Watch|reachable,nearby|wristtale_reader";
    private static final String WATCH_APP_CAPABILITY = "wristtale_reader";
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;
    private static final Map<Context, WearableHost> HOSTS = new WeakHashMap<>();

    private final Context context;
    private final DeviceNode local = new DeviceNode("phone-1", "Phone", true, true, new LinkedHashSet<>());
    private final Map<Uri, Item> items = new LinkedHashMap<>();
    private final Map<String, IBinder> listeners = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The watches' own work (receiving items and answering them) runs here, off the phone's threads. */
    private final ExecutorService watchThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "wear-watch");
        t.setDaemon(true);
        return t;
    });
    private int lastRequestId;

    private WearableHost(Context context) {
        this.context = context;
    }

    /** The Play services of the device this context runs on. */
    public static synchronized WearableHost of(Context context) {
        Context app = context.getApplicationContext();
        WearableHost host = HOSTS.get(app);
        if (host == null) {
            host = new WearableHost(app);
            HOSTS.put(app, host);
        }
        return host;
    }

    public Node localNode() {
        return local;
    }

    public Task<CapabilityInfo> getCapability(String name, int filter) {
        Set<Node> nodes = new LinkedHashSet<>();
        for (DeviceNode node : watches()) {
            if (node.capabilities.contains(name) && (filter == 0 || node.reachable)) {
                nodes.add(node);
            }
        }
        return Tasks.forResult(() -> nodes);
    }

    /** Stores the phone's item (its assets read now, as Play services reads the descriptor) and syncs it. */
    public Task<DataItem> putDataItem(String path, DataMap map) {
        Item item;
        try {
            item = new Item(new Uri.Builder().scheme("wear").authority(local.id).path(path).build(), map);
        } catch (IOException e) {
            return Tasks.forException(new ApiException(new Status(8, "Could not read an asset")));
        }
        synchronized (this) {
            items.put(item.uri, item);
        }
        for (DeviceNode watch : watches()) {
            // A watch unreachable at put time never gets the item here, whereas Play services
            // syncs it once the watch connects.
            if (watch.reachable) {
                watchThread.execute(() -> watchReceived(watch, item));
            }
        }
        return Tasks.forResult(item);
    }

    /** Deletes the items at the uri's path, of its node or of any node when the uri names none. */
    public synchronized Task<Integer> deleteDataItems(Uri uri) {
        int count = 0;
        for (Uri key : new ArrayList<>(items.keySet())) {
            boolean node = uri.getHost() == null || "*".equals(uri.getHost()) || uri.getHost().equals(key.getHost());
            if (node && key.getPath().equals(uri.getPath())) {
                items.remove(key);
                count++;
            }
        }
        return Tasks.forResult(count);
    }

    public synchronized Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        for (DeviceNode watch : watches()) {
            if (watch.id.equals(nodeId) && watch.reachable) {
                return Tasks.forResult(++lastRequestId);
            }
        }
        return Tasks.forException(new ApiException(new Status(TARGET_NODE_NOT_CONNECTED)));
    }

    /** A watch puts an item: it is stored and delivered to the phone's listener services. */
    public void putFromWatch(String watchId, String path, DataMap map) {
        Item item;
        try {
            item = new Item(new Uri.Builder().scheme("wear").authority(watchId).path(path).build(), map);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        synchronized (this) {
            items.put(item.uri, item);
        }
        main.post(() -> deliver(item));
    }

    /** The uris of the items the data layer holds now. */
    public synchronized List<Uri> itemUris() {
        return new ArrayList<>(items.keySet());
    }

    /** The WristTale watch app: a book queued for this watch is answered with a receipt computed from it. */
    private void watchReceived(DeviceNode watch, Item item) {
        DataMap book = item.map;
        String nonce = book.getString("nonce");
        if (!watch.capabilities.contains(WATCH_APP_CAPABILITY) || !item.uri.getPath().startsWith("/wristtale/books/")
                || !watch.id.equals(book.getString("targetNodeId")) || nonce == null) {
            return;
        }
        byte[] received = item.assets.get("bookAsset");
        String sha256 = received == null ? "" : sha256(received);
        long bytes = received == null ? 0 : received.length;
        DataMap receipt = new DataMap();
        receipt.putInt("version", 1);
        receipt.putBoolean("saved", received != null && bytes == book.getLong("bytes") && sha256.equals(book.getString("sha256")));
        receipt.putString("nonce", nonce);
        receipt.putString("watchNodeId", watch.id);
        receipt.putString("phoneNodeId", item.uri.getHost());
        receipt.putString("sourceKey", book.getString("sourceKey"));
        receipt.putLong("bytes", bytes);
        receipt.putString("sha256", sha256);
        receipt.putString("bookPath", item.uri.getPath());
        putFromWatch(watch.id, "/wristtale/receipts/" + nonce, receipt);
    }

    /** Binds each listener service of the app whose filter takes the item, and hands it the change event. */
    private void deliver(Item item) {
        Intent intent = new Intent("com.google.android.gms.wearable.DATA_CHANGED", item.uri).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            ContentValues row = new ContentValues();
            row.put("event_type", 1);
            row.put("path", item.uri.toString());
            row.put("data", item.map.toByteArray());
            IWearableListener.Stub.asInterface(bind(info.serviceInfo.name))
                    .onDataChanged(DataHolder.builder(new String[] {"event_type", "path", "data"}).withRow(row).build(0));
        }
    }

    /** Creates the service once and keeps it bound, as Play services does while it has events for it. */
    private IBinder bind(String name) {
        IBinder binder = listeners.get(name);
        if (binder == null) {
            try {
                Service service = (Service) Class.forName(name, true, context.getClassLoader()).getDeclaredConstructor().newInstance();
                Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                attach.setAccessible(true);
                attach.invoke(service, context);
                service.onCreate();
                binder = service.onBind(new Intent("com.google.android.gms.wearable.BIND_LISTENER")
                        .setComponent(new ComponentName(context, name)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not bind " + name, e);
            }
            listeners.put(name, binder);
        }
        return binder;
    }

    private static List<DeviceNode> watches() {
        List<DeviceNode> nodes = new ArrayList<>();
        for (String entry : System.getProperty(NODES_PROPERTY, DEFAULT_NODES).split(";")) {
            String[] f = entry.split("\\|", -1);
            if (f.length < 2 || f[0].trim().isEmpty()) {
                continue;
            }
            List<String> states = List.of(f.length > 2 ? f[2].split(",") : new String[0]);
            Set<String> capabilities = new LinkedHashSet<>(List.of(f.length > 3 ? f[3].split(",") : new String[0]));
            nodes.add(new DeviceNode(f[0].trim(), f[1], states.contains("reachable"), states.contains("nearby"), capabilities));
        }
        return nodes;
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class DeviceNode implements Node {
        final String id;
        final String name;
        final boolean reachable;
        final boolean nearby;
        final Set<String> capabilities;

        DeviceNode(String id, String name, boolean reachable, boolean nearby, Set<String> capabilities) {
            this.id = id;
            this.name = name;
            this.reachable = reachable;
            this.nearby = nearby;
            this.capabilities = capabilities;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public boolean isNearby() {
            return nearby;
        }
    }

    private static final class Item implements DataItem {
        final Uri uri;
        final DataMap map;
        final Map<String, byte[]> assets = new HashMap<>();

        Item(Uri uri, DataMap map) throws IOException {
            this.uri = uri;
            this.map = map;
            for (String key : map.keySet()) {
                Object value = map.get(key);
                if (value instanceof Asset) {
                    assets.put(key, readAll(new FileInputStream(((Asset) value).getFd().getFileDescriptor())));
                }
            }
        }

        /** Reads the descriptor to its end; the descriptor stays its owner's to close. */
        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
