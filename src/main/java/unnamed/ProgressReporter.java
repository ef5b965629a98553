/*
 * Runnable that records a transfer request's latest progress and pushes it to the progress event
 * sink. It does this only while BleState still holds the same activity, and the request is either
 * active or parked. A finished request is reported only when force is set.
 */
package unnamed;

import com.aldalin.wristtale.MainActivity;

import java.io.Serializable;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class ProgressReporter implements Runnable {
   public final MainActivity activity;
   public final LocalTransferRequest request;
   public final boolean force;
   public final ProgressInfo progress;

   public ProgressReporter(MainActivity activity, LocalTransferRequest request, boolean force, ProgressInfo progress) {
      this.activity = activity;
      this.request = request;
      this.force = force;
      this.progress = progress;
   }

   @Override
   public final void run() {
      // only report for the current activity and a request that is still tracked
      if (BleState.activity == this.activity && (BleState.activeRequest == this.request || BleState.parkedRequest == this.request) && (!this.request.done.get() || this.force)) {
         // Progress is stored on the request before sending, so it is kept even when no sink is
         // set.
         this.request.progress = this.progress;

         try {
            EventSink sender = BleState.progressSink;
            if (sender != null) {
               // Each event is a map with id, phase, bytes and total; any failure while sending is
               // swallowed, so run never throws.
               sender.send((Serializable)MapsKt.mapOf(new Pair[]{new Pair("id", this.request.id), new Pair("phase", this.progress.phase), new Pair("bytes", this.progress.bytes), new Pair("total", this.progress.total)}));
            }
         } catch (Throwable ignored) {
         }

      }
   }
}
