/*
 * Runnable that forwards a key event to a dispatcher, passing false, the record's value, a
 * captured timestamp and the event's own event time.
 */
package unnamed;

import android.view.KeyEvent;

public final class KeyEventTask implements Runnable {
   public final int variant;
   public final KeyDispatcher target;
   public final KeyRecord record;
   public final long timestamp;
   public final KeyEvent keyEvent;

   public KeyEventTask(KeyDispatcher target, KeyRecord record, long timestamp, KeyEvent keyEvent, int variant) {
      this.variant = variant;
      this.target = target;
      this.record = record;
      this.timestamp = timestamp;
      this.keyEvent = keyEvent;
   }

   @Override
   public final void run() {
      // Both branches make the identical call, so every variant value dispatches the same way.
      switch (this.variant) {
         case 0:
            this.target.dispatch(false, this.record.value, this.timestamp, this.keyEvent.getEventTime());
            return;
         default:
            this.target.dispatch(false, this.record.value, this.timestamp, this.keyEvent.getEventTime());
            return;
      }
   }
}
