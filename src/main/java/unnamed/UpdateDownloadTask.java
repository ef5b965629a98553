/*
 * Downloads an update package on a worker thread. It reads the URL from the job's versionInfo and
 * streams the body into the file from getUpdateFile(..., true), reporting progress and polling for
 * cancellation. It then syncs the file to disk, marks the download as verifying and verifies it.
 * Finally it renames the file to the getUpdateFile(..., false) path while holding the
 * DownloadManager lock. The success, Exception and other-Throwable paths each release the
 * download, disconnect the service connection, delete the working file path and post a
 * ResultNotifier to the main looper.
 */
package unnamed;

import android.os.Handler;

import com.aldalin.wristtale.update.UpdateDownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.concurrent.CancellationException;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Ref.LongRef;

import org.json.JSONObject;

public final class UpdateDownloadTask implements Runnable {
   public final UpdateDownloadService service;
   public final String downloadId;
   public final int startId;
   public final JSONObject job;

   public UpdateDownloadTask(UpdateDownloadService service, String downloadId, int startId, JSONObject job) {
      super();
      this.service = service;
      this.downloadId = downloadId;
      this.startId = startId;
      this.job = job;
   }

   @Override
   public final void run() {
      try {
         // The count is held in a LongRef so the progress callback can update it and the failure
         // handler can later report the bytes reached.
         LongRef downloaded = new LongRef();
         // Declared outside the try so the handlers can delete it; it stays null if getUpdateFile
         // throws.
         File file = null;
         long totalBytes = 0L;

         try {
            DownloadManager manager = DownloadManager.INSTANCE;
            file = DownloadManager.getUpdateFile(service, downloadId, true);
            JSONObject versionInfo = job.getJSONObject("versionInfo");
            String downloadUrl = versionInfo.getString("download_url");
            URLConnection connection = UpdateConnection.Companion.openUpdateConnection(downloadUrl, new DownloadConnectionConfigurer(service, downloadId));
            long contentLength = connection.getHeaderFieldLong("Content-Length", -1L);
            // A missing Content-Length (default -1) or any negative value is reported as a total
            // of 0. copyUpdatePackage still receives the raw value.
            if (contentLength < 0L) {
               totalBytes = 0L;
            } else {
               totalBytes = contentLength;
            }

            LongRef reported = new LongRef();
            FileOutputStream output = new FileOutputStream(file);

            try {
               InputStream input = connection.getInputStream();

               try {
                  DownloadCancelCheck cancelCheck = new DownloadCancelCheck(service, downloadId);
                  ProgressCallback progress = new ProgressCallback(downloaded, reported, service, downloadId);
                  UpdateConnection.Companion.copyUpdatePackage(input, output, contentLength, cancelCheck, progress);
               } catch (Throwable error) {
                  CloseableKt.closeFinally(input, error);
                  throw error;
               }

               input.close();
               // Forces the written bytes to storage before verification and rename, so the
               // renamed file holds everything that was copied.
               output.getFD().sync();
            } catch (Throwable error) {
               CloseableKt.closeFinally(output, error);
               throw error;
            }

            output.close();
            // A false return becomes a CancellationException, which the Exception handler below
            // records as a failed download.
            if (!DownloadManager.updateDownloadProgress(service, downloadId, "verifying", downloaded.element, totalBytes)) {
               throw new CancellationException();
            }

            service.showNotification(downloadId);
            // The returned digest is stored with the completed state below.
            String sha256 = DownloadManager.verifyPackage(service, file, versionInfo);

            // Publish the package only while this download is still the active one
            synchronized (manager) {
               // Checking and renaming under the same lock keeps other code synchronized on the
               // manager from changing the active download between the check and the publish.
               if (!manager.isActiveDownload(service, downloadId)) {
                  throw new CancellationException();
               }

               // renameTo returns false rather than throwing, so a failed rename is turned into an
               // exception here.
               if (!file.renameTo(DownloadManager.getUpdateFile(service, downloadId, false))) {
                  throw new IllegalStateException("Could not publish update package");
               }

               // The bytes actually copied serve as both the downloaded and the total count,
               // instead of the Content-Length value.
               long size = downloaded.element;
               manager.updateDownloadState(service, downloadId, "completed", size, size, sha256);
            }

            service.showNotification(downloadId);
         } catch (Exception failure) {
            try {
               // The notification is shown only when recording the failed state returns true.
               if (DownloadManager.updateDownloadProgress(service, downloadId, "failed", downloaded.element, totalBytes)) {
                  service.showNotification(downloadId);
               }
            } catch (Throwable ignored) {
               // reporting the failure is best effort
            }

            DownloadManager.INSTANCE.releaseDownload(downloadId);
            HttpURLConnection activeConnection = service.connection;
            if (activeConnection != null) {
               activeConnection.disconnect();
            }

            service.connection = null;
            // file is null when getUpdateFile itself threw, so there is nothing to delete.
            if (file != null) {
               file.delete();
            }

            (new Handler(service.getMainLooper())).post(new ResultNotifier(service, downloadId, startId));
            // Returning here skips the success-path cleanup below, which would otherwise run a
            // second time.
            return;
         } catch (Throwable failure) {
            DownloadManager.INSTANCE.releaseDownload(downloadId);
            HttpURLConnection activeConnection = service.connection;
            if (activeConnection != null) {
               activeConnection.disconnect();
            }

            service.connection = null;
            if (file != null) {
               file.delete();
            }

            (new Handler(service.getMainLooper())).post(new ResultNotifier(service, downloadId, startId));
            throw failure;
         }

         // The success path repeats the handlers' cleanup, including releasing the download and
         // posting the result to the main thread.
         DownloadManager.INSTANCE.releaseDownload(downloadId);
         HttpURLConnection activeConnection = service.connection;
         if (activeConnection != null) {
            activeConnection.disconnect();
         }

         service.connection = null;
         file.delete();
         (new Handler(service.getMainLooper())).post(new ResultNotifier(service, downloadId, startId));
      } catch (Throwable thrown) {
         // run() cannot declare checked exceptions, so any Throwable is passed through sneakyThrow
         // unchanged.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original throwable is thrown as it is. The
      // RuntimeException return type only lets callers write throw in front of the call.
      throw (T) thrown;
   }
}
