/*
 * Provides one shared instance that pairs the main Looper with a ConnectionTimeoutOptions object,
 * both created once in the static initializer.
 */
package unnamed;

import android.os.Looper;

public final class MainLooperHolder {
   public static final MainLooperHolder INSTANCE;
   public final ConnectionTimeoutOptions executor;
   public final Looper mainLooper;

   static {
      ConnectionTimeoutOptions options = new ConnectionTimeoutOptions(21, false);
      // This is read at class-load time, so INSTANCE holds whatever main looper exists at that
      // moment.
      Looper looper = Looper.getMainLooper();
      INSTANCE = new MainLooperHolder(options, looper);
   }

   public MainLooperHolder(ConnectionTimeoutOptions executor, Looper mainLooper) {
      super();
      this.executor = executor;
      this.mainLooper = mainLooper;
   }
}
