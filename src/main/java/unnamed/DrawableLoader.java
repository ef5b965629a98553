/*
 * Loads a drawable by resource id through AppCompat's shared ResourceManagerInternal instance,
 * offered as a static helper on an abstract class that is never instantiated here.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;

import java.util.WeakHashMap;

public abstract class DrawableLoader {
   public static final Object placeholder = null;

   static {
      new ThreadLocal();
      new WeakHashMap(0);
   }

   public static Drawable getDrawable(Context context, int resId) {
      return ResourceManagerInternal.get().getDrawable(context, resId);
   }
}
