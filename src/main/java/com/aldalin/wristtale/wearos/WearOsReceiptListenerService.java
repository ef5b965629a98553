/*
 * Listens for Wearable data-layer events and settles book-transfer receipts that a watch writes
 * under /wristtale/receipts/. onCreate builds the handler thread, handler, bind intent and binder,
 * which onBind returns only for the Wearable listener actions. reconcileReceipts walks a batch of
 * changed data items and reads each receipt map, tolerating wrongly typed fields, and parses it.
 * Once Receipt.reconcileReceipt accepts it, the data item is deleted from the data layer.
 * onDestroy flags the service as destroyed and shuts the handler down under a shared lock; it
 * needs onCreate to have run first.
 */
package com.aldalin.wristtale.wearos;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.data.DataBufferIterator;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Wearable;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import unnamed.DataEventEntry;
import unnamed.ListenerBinder;
import unnamed.DataItemSnapshot;
import unnamed.DataItemRow;
import unnamed.CallbackHolder;
import unnamed.ServiceHandler;
import unnamed.Payload;
import unnamed.PayloadListener;
import unnamed.DataEventBatch;
import unnamed.DataMapItem;
import unnamed.MutableHolder;
import unnamed.Receipt;

/**
 * The payload callbacks below are empty, so only data events lead to any work here.
 */
public final class WearOsReceiptListenerService extends Service implements PayloadListener {

    public final Object lock = new Object();

    /**
     * Holds this service; its use is not shown here.
     */
    public final CallbackHolder callbacks = new CallbackHolder(
            this);

    public ComponentName componentName;

    public ListenerBinder binder;

    public Intent bindIntent;

    public ServiceHandler serviceHandler;

    public HandlerThread handlerThread;

    public boolean destroyed;

    @Override
    public IBinder onBind(Intent intentFromCaller) {
        // Intents without one of the Wearable actions, and intents with no action at all, get
        // null, so no other client can bind.
        if (intentFromCaller != null) {
            String action = intentFromCaller.getAction();
            if (action != null) {
                if ("com.google.android.gms.wearable.BIND_LISTENER".equals(action)
                        || "com.google.android.gms.wearable.DATA_CHANGED".equals(action)
                        || "com.google.android.gms.wearable.NODE_MIGRATED".equals(action)
                        || "com.google.android.gms.wearable.CHANNEL_EVENT".equals(action)
                        || "com.google.android.gms.wearable.REQUEST_RECEIVED".equals(action)
                        || "com.google.android.gms.wearable.MESSAGE_RECEIVED".equals(action)
                        || "com.google.android.gms.wearable.CAPABILITY_CHANGED".equals(action)) {
                    return binder;
                }
                if (Log.isLoggable("WearableLS", 3)) {
                    // The debug message itself is never logged; only its buffer is sized.
                    int length = intentFromCaller.toString().length();
                    new StringBuilder(length + 46);
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String name = WearOsReceiptListenerService.class.getName();
        componentName = new ComponentName(this, name);
        if (Log.isLoggable("WearableLS", 3)) {
            String value = "onCreate: " + componentName;
        }
        // An existing thread is kept, so the handler is always built on a thread that has already
        // started.
        if (handlerThread == null) {
            HandlerThread thread = new HandlerThread("WearableListenerService");
            thread.start();
            handlerThread = thread;
        }
        serviceHandler = new ServiceHandler(this, handlerThread.getLooper());
        bindIntent = new Intent(
                "com.google.android.gms.wearable.BIND_LISTENER");
        bindIntent.setComponent(componentName);
        // The binder is created last, after the handler and bind intent exist; onBind hands out
        // this instance.
        binder = new ListenerBinder(this);
    }

    @Override
    public void onDestroy() {
        if (Log.isLoggable("WearableLS", 3)) {
            String value = "onDestroy: " + componentName;
        }
        // destroyed is set inside the same lock as the handler shutdown, so any code that checks
        // the flag under this lock sees both change together.
        synchronized (lock) {
            destroyed = true;
            ServiceHandler handler = serviceHandler;
            // A missing handler means onCreate did not finish, so destruction fails loudly instead
            // of leaving a thread running.
            if (handler == null) {
                throw new IllegalStateException(
                        "onDestroy: mServiceHandler not set, did you override onCreate() but forget to call super.onCreate()? component="
                                + componentName);
            }
            handler.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onPayloadOpened(Payload item) {
    }

    @Override
    public void onPayloadClosed(Payload item) {
    }

    @Override
    public void onPayloadInputClosed(Payload item) {
    }

    @Override
    public void onPayloadOutputClosed(Payload item) {
    }

    public void reconcileReceipts(DataEventBatch events) {
        // Iterates the batch row by row; an entry's row must lie inside its DataHolder.
        DataBufferIterator iterator = new DataBufferIterator(events);
        while (iterator.hasNext()) {
            DataEventEntry event = (DataEventEntry) iterator.next();
            int entryCount = event.entryCount;
            // Type 1 is a changed data item in the Wearable API; deletions and other events are
            // skipped.
            if (event.getType() != 1) {
                continue;
            }
            int row = event.row;
            DataHolder holder = event.holder;
            Objects.requireNonNull(holder);
            if (row < 0 || row >= holder.getCount()) {
                // This check lies outside the try below, so a bad row aborts the whole batch
                // instead of only its entry.
                throw new IllegalStateException();
            }
            int windowIndex = holder.getWindowIndex(row);
            String path = Uri.parse(holder.getString("path", row, windowIndex)).getPath();
            if (path == null || !path.startsWith("/wristtale/receipts/")) {
                continue;
            }
            try {
                DataItemRow dataItem = new DataItemRow(holder, event.row, entryCount);
                DataItemSnapshot request = new DataItemSnapshot(dataItem);
                Uri uri = request.uri;
                MutableHolder data = (MutableHolder) new DataMapItem(request).dataMap;
                HashMap entries = data.entries;

                // A missing or non-Integer version becomes -1; a wrong type is also logged.
                // parseReceipt then decides whether -1 is acceptable.
                Object versionValue = entries.get("version");
                int version;
                if (versionValue != null) {
                    try {
                        version = (Integer) versionValue;
                    } catch (ClassCastException e) {
                        MutableHolder.logTypeMismatch("version", versionValue, "Integer", "<null>", e);
                        version = -1;
                    }
                } else {
                    version = -1;
                }

                // A missing or non-Boolean saved flag reads as false.
                Object savedValue = entries.get("saved");
                boolean saved = false;
                if (savedValue != null) {
                    try {
                        saved = (Boolean) savedValue;
                    } catch (ClassCastException e) {
                        MutableHolder.logTypeMismatch("saved", savedValue, "Boolean", Boolean.FALSE, e);
                        saved = false;
                    }
                }

                String nonce = data.getString("nonce");
                String watchNodeId = data.getString("watchNodeId");
                String phoneNodeId = data.getString("phoneNodeId");
                String sourceKey = data.getString("sourceKey");

                // A missing or non-Long size stays -1; Integer is not widened, so an int value
                // also logs a mismatch.
                Object bytesValue = entries.get("bytes");
                long bytes = -1L;
                if (bytesValue != null) {
                    try {
                        bytes = (Long) bytesValue;
                    } catch (ClassCastException e) {
                        MutableHolder.logTypeMismatch("bytes", bytesValue, "long", "<null>", e);
                    }
                }

                Pair versionPair = new Pair("version", version);
                Pair savedPair = new Pair("saved", saved);
                Pair noncePair = new Pair("nonce", nonce);
                Pair watchNodePair = new Pair("watchNodeId", watchNodeId);
                Pair phoneNodePair = new Pair("phoneNodeId", phoneNodeId);
                Pair sourceKeyPair = new Pair("sourceKey", sourceKey);
                Pair bytesPair = new Pair("bytes", bytes);
                Pair sha256Pair = new Pair("sha256", data.getString("sha256"));
                Pair bookPathPair = new Pair("bookPath", data.getString("bookPath"));
                // All nine fields go to parseReceipt as one map; the string fields may be null,
                // and a null result skips the entry.
                Receipt receipt = Receipt.parseReceipt(MapsKt.mapOf(new Pair[] {
                        versionPair,
                        savedPair,
                        noncePair,
                        watchNodePair,
                        phoneNodePair,
                        sourceKeyPair,
                        bytesPair,
                        sha256Pair,
                        bookPathPair
                }));
                if (receipt == null) {
                    continue;
                }
                Context context = getApplicationContext();
                // The data item is deleted only after the receipt is reconciled, so a failed
                // reconcile leaves it in place.
                if (Receipt.reconcileReceipt(context, uri, receipt)) {
                    Task<Integer> task = Wearable.getDataClient(context)
                            .deleteDataItems(uri);
                    // Blocks for up to 30 seconds; a timeout or failed delete throws, which the
                    // generic catch logs before going on to the next event.
                    Tasks.await(task, 30, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and abandons the rest of the batch.
                Thread.currentThread().interrupt();
                return;
            } catch (Exception failure) {
                Log.w(
                        "WearOsReceipt",
                        "Could not reconcile saved receipt",
                        failure);
            }
        }
    }
}
