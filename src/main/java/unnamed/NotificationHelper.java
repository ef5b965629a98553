/*
 * Holds the system notification manager obtained once from the supplied context.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashSet;

public final class NotificationHelper {
   public final NotificationManager manager;

   static {
      new HashSet<>();
   }

   public NotificationHelper(Context context) {
      super();
      // The cast relies on the notification service lookup returning a NotificationManager.
      this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
   }
}
