/*
 * Privileged action that looks up one property key when run, so the lookup can be handed to
 * AccessController.doPrivileged.
 */
package unnamed;

import java.security.PrivilegedAction;
import java.security.Security;

public final class PropertyReader implements PrivilegedAction {
   public final int kind;
   public final String key;

   public PropertyReader(String key, int kind) {
      this.kind = kind;
      this.key = key;
   }

   @Override
   public final Object run() {
      Object result;
      // kind 0 reads a security property, anything else a system property
      switch (this.kind) {
         case 0:
            result = Security.getProperty(this.key);
            break;
         default:
            result = System.getProperty(this.key);
      }

      // Both System.getProperty and Security.getProperty return null for a key that is not set, so
      // this result may be null.
      return result;
   }
}
