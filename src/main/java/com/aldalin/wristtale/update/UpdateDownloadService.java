/*
 * Runs one app-update download at a time as a foreground service and keeps its notification in
 * step with the download record. onStartCommand reads the record through DownloadManager and
 * starts foreground with a notification from buildNotification. It then hands the job to a
 * single-thread executor, which ends it through finishDownload, or cancels it on ACTION_CANCEL.
 * The connection field is shared with other threads, and cancel, timeout and destroy each
 * disconnect it. activeId and lastStartId tie extra start requests to the running job, so one stop
 * ends them all.
 */
package com.aldalin.wristtale.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.aldalin.wristtale.MainActivity;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import java.util.Objects;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;

import unnamed.UpdateDownloadTask;
import unnamed.DownloadManager;
import unnamed.NotificationChannels;

public final class UpdateDownloadService extends Service {

    /**
     * Intents with this action cancel a download instead of starting one; the cancel button built
     * in buildNotification sends it.
     */
    public static final String ACTION_CANCEL = "com.example.wristtale.update.CANCEL";

    /**
     * One id serves both the foreground notification and later updates from showNotification, so
     * each update replaces the same notification.
     */
    public static final int NOTIFY_ID = 1001;

    private static final int OPEN_REQUEST_CODE = 1001;

    private static final int CANCEL_REQUEST_CODE = 1002;

    /**
     * A single worker thread means a queued job can only run after the one before it returns.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Set from onDestroy on the main thread; volatile so other threads see the write without
     * locking.
     */
    public volatile boolean cancelled;

    /**
     * Disconnecting this from the main thread on cancel, timeout or destroy makes a blocked read
     * or connect on the worker fail, instead of running on.
     */
    public volatile HttpURLConnection connection;

    /**
     * Id of the job handed to the executor; a second start for the same id is ignored while it
     * matches.
     */
    public String activeId;

    /**
     * The newest start request. Starts that end without their own stop (a duplicate start, a
     * cancel ignored while another job runs) are ended with the active job, which stops the
     * service with this id.
     */
    public int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recorded before any check, so even starts stopped or ignored below count toward the id
        // that finishDownload stops with.
        lastStartId = startId;
        String id = intent != null ? intent.getStringExtra("id") : null;
        if (id == null) {
            stopSelfResult(startId);
            return START_NOT_STICKY;
        }
        // A cancel for an unknown record, arriving while another job runs, returns at the end
        // without stopping; the active job's stop covers it.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            JSONObject job = DownloadManager.INSTANCE.getRecordForId(this, id);
            if (job == null && activeId == null) {
                stopSelfResult(startId);
                return START_NOT_STICKY;
            }
            if (job != null) {
                try {
                    // Failures while resetting state are swallowed so the release, disconnect and
                    // stop below still happen.
                    DownloadManager.INSTANCE.resetState(this);
                } catch (Throwable ignored) {
                }
                DownloadManager.INSTANCE.releaseDownload(id);
                HttpURLConnection current = connection;
                if (current != null) {
                    current.disconnect();
                }
                // The notification is removed outright, and stopSelf ignores start ids, so every
                // pending start ends here.
                stopForeground(STOP_FOREGROUND_REMOVE);
                stopSelf();
                return START_NOT_STICKY;
            }
            return START_NOT_STICKY;
        }

        JSONObject job = DownloadManager.INSTANCE.getRecordForId(this, id);
        // Only the current download's id goes on; any other start ends here.
        if (job == null || !DownloadManager.INSTANCE.isActiveDownload(this, id)) {
            stopSelfResult(startId);
            return START_NOT_STICKY;
        }
        // A repeated start for the running job returns without stopping its own start id;
        // finishDownload later stops with lastStartId, which covers it.
        if (Objects.equals(activeId, id)) {
            return START_NOT_STICKY;
        }
        activeId = id;
        try {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Notification channels exist only from API 26, so older devices post to the channel
            // id without creating it.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannels.prepare();
                manager.createNotificationChannel(
                        NotificationChannels.createDownloadChannel(labelFor(job, "channel", "App updates"))
                );
            }
            Notification notification = buildNotification(job);
            // The data-sync type is passed only from API 29, where typed foreground starts exist;
            // below that, the plain startForeground is used.
            int immediateServiceType = Build.VERSION.SDK_INT >= 29
                    ? ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                    : 0;
            if (Build.VERSION.SDK_INT >= 34) {
                ServiceCompat.startForeground(this, NOTIFY_ID, notification, immediateServiceType);
            } else if (Build.VERSION.SDK_INT >= 29) {
                ServiceCompat.startForeground(this, NOTIFY_ID, notification, immediateServiceType);
            } else {
                startForeground(NOTIFY_ID, notification);
            }
            // The worker receives startId so that finishDownload can stop this exact start.
            executor.execute(new UpdateDownloadTask(this, id, startId, job));
        } catch (Exception failure) {
            try {
                DownloadManager.updateDownloadProgress(this, id, "failed", 0L, 0L);
            } catch (Throwable ignored) {
            }
            DownloadManager.INSTANCE.releaseDownload(id);
            stopSelfResult(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTimeout(int startId, int foregroundServiceType) {
        // Called when the system ends the foreground time allowance; the active job is marked
        // failed and its connection cut before the service stops.
        String id = activeId;
        if (id != null) {
            try {
                DownloadManager.updateDownloadProgress(this, id, "failed", 0L, 0L);
            } catch (Throwable ignored) {
            }
            DownloadManager.INSTANCE.releaseDownload(id);
        }
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
        // shutdownNow interrupts the worker and drops any queued job, after the connection has
        // been cut.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Ends a job: only when id is still the active job does it touch the foreground notification
     * and widen the stop. For example, a job started with id 3 plus a duplicate start with id 5
     * gives max(3, 5) = 5; stopSelfResult(3) would do nothing, because 3 is no longer the newest
     * start.
     */
    public static void finishDownload(UpdateDownloadService service, String id, int startId) {
        if (Objects.equals(service.activeId, id)) {
            // Leaves the notification in place while the job is still known; otherwise removes it.
            service.stopForeground(DownloadManager.INSTANCE.getRecordForId(service, id) != null
                    ? STOP_FOREGROUND_DETACH
                    : STOP_FOREGROUND_REMOVE);
            startId = Math.max(startId, service.lastStartId);
        }
        service.stopSelfResult(startId);
    }

    public void showNotification(String id) {
        JSONObject job = DownloadManager.INSTANCE.getRecordForId(this, id);
        if (job == null) {
            return;
        }
        try {
            // A SecurityException from posting is swallowed, so a refused update leaves the
            // download running.
            getSystemService(NotificationManager.class).notify(NOTIFY_ID, buildNotification(job));
        } catch (SecurityException ignored) {
        }
    }

    public Notification buildNotification(JSONObject job) {
        try {
            String state = job.getString("state");
            String version = job.getJSONObject("versionInfo").getString("version");
            Intent openIntent = new Intent(this, MainActivity.class);
            openIntent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
            );
            openIntent.putExtra("open_update_download", true);
            // Request code 1001 with FLAG_UPDATE_CURRENT reuses one pending intent, replacing its
            // extras each time the notification is rebuilt.
            PendingIntent openPendingIntent = PendingIntent.getActivity(
                    this,
                    OPEN_REQUEST_CODE,
                    openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                            | PendingIntent.FLAG_IMMUTABLE
            );
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "app_update_download_v2");
            builder.setSmallIcon(Objects.equals(state, "completed")
                    ? android.R.drawable.stat_sys_download_done
                    : android.R.drawable.stat_sys_download);
            builder.setContentTitle("WristTale " + version);
            builder.setContentIntent(openPendingIntent);
            builder.setOnlyAlertOnce(true);
            builder.setPriority(NotificationCompat.PRIORITY_LOW);

            // Only downloading and verifying count as running: the notification then cannot be
            // swiped away and carries a cancel button.
            boolean active = Objects.equals(state, "downloading") || Objects.equals(state, "verifying");
            builder.setOngoing(active);
            builder.setAutoCancel(!active);
            // The label key follows the state: completed gives ready, verifying gives verifying,
            // failed gives failed, and any other state gives downloading; the raw state string is
            // the fallback text.
            builder.setContentText(labelFor(job, Objects.equals(state, "completed") ? "ready"
                    : Objects.equals(state, "verifying") ? "verifying" : Objects.equals(state, "failed") ? "failed" : "downloading", state));
            if (active) {
                long total = job.optLong("total");
                long received = job.optLong("received");
                // Percent is received·100/total, clamped to 0–100. For example, 512 of 2048 bytes
                // gives 25, and an over-count of 3000 of 2048 clamps to 100.
                int progress = total > 0 ? (int) RangesKt.coerceIn((received * 100) / total, 0L, 100L) : 0;
                // An unknown total (zero or less) or the verifying step shows a moving bar instead
                // of a percentage.
                boolean indeterminate = total <= 0 || Objects.equals(state, "verifying");
                builder.setProgress(100, progress, indeterminate);
                PendingIntent cancelPendingIntent = PendingIntent.getService(
                        this,
                        CANCEL_REQUEST_CODE,
                        new Intent(this, UpdateDownloadService.class)
                                .setAction(ACTION_CANCEL)
                                .putExtra("id", job.getString("id")),
                        PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE
                );
                String cancelLabel = labelFor(job, "cancel", "Cancel download");
                builder.addAction(
                        android.R.drawable.ic_menu_close_clear_cancel,
                        cancelLabel,
                        cancelPendingIntent
                );
            }
            return builder.build();
        } catch (Throwable thrown) {
            // A missing state, version or id raises JSONException here; it passes through
            // unchecked, and onStartCommand's catch marks the job failed.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the label under "labels.key", the fallback if it is missing or blank, and otherwise
     * its first 240 characters.
     */
    public static String labelFor(JSONObject job, String key, String fallback) {
        JSONObject labels = job.optJSONObject("labels");
        if (labels == null) {
            return fallback;
        }
        String value = labels.optString(key);
        return StringsKt.isBlank(value) ? fallback : StringsKt.take(value, 240);
    }

    // Rethrows the JSON error without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
