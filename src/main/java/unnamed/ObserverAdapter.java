/*
 * Reacts to content changes in one of three ways chosen by mode. Mode 0 copies the system
 * transition animation scale into an accessibility bridge's feature flags, mode 1 requeries a
 * cursor adapter, and any other mode notifies an accessibility callback. Target is cast to the
 * type its mode expects, so mode and target must agree.
 */
package unnamed;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

public final class ObserverAdapter extends ContentObserver {
   // 0: animation scale setting, 1: cursor adapter content, other: settings callback
   public final int mode;
   public final Object target;

   public ObserverAdapter(Object target, Handler handler, int mode) {
      super(handler);
      this.mode = mode;
      this.target = target;
   }

   public ObserverAdapter(CursorRowAdapter adapter) {
      super(new Handler());
      this.mode = 1;
      this.target = adapter;
   }

   @Override
   public boolean deliverSelfNotifications() {
      // Modes 1 and 2 also receive changes they caused themselves; every other mode keeps the
      // platform default.
      switch (this.mode) {
         case 1:
            return true;
         case 2:
            return true;
         default:
            return super.deliverSelfNotifications();
      }
   }

   @Override
   public final void onChange(boolean selfChange) {
      switch (this.mode) {
         case 0:
            // Mode 0 routes the single-argument callback into the Uri variant, so both entry
            // points share one handler.
            this.onChange(selfChange, null);
            break;
         case 1:
            BaseCursorAdapter adapter = (CursorRowAdapter)this.target;
            // Requery is skipped unless auto-requery is on and the cursor is open; dataValid takes
            // whatever requery returns.
            if (adapter.autoRequery && adapter.cursor != null && !adapter.cursor.isClosed()) {
               adapter.dataValid = adapter.cursor.requery();
            }
            break;
         default:
            super.onChange(selfChange);
            AccessibilityCallback callback = (AccessibilityCallback)this.target;
            if (callback.listener != null) {
               callback.update();
            }
      }
   }

   @Override
   public void onChange(boolean selfChange, Uri uri) {
      switch (this.mode) {
         case 0:
            io.flutter.view.AccessibilityBridge bridge = (io.flutter.view.AccessibilityBridge)this.target;
            if (!bridge.isReleased) {
               float scale = Settings.Global.getFloat(bridge.contentResolver, "transition_animation_scale", 1.0F);
               // feature flag 4 is set while transition animations are turned off
               if (scale == 0.0F) {
                  bridge.accessibilityFeatureFlags = bridge.accessibilityFeatureFlags | 4;
               } else {
                  // -5 is the complement of 4, so this clears only that bit and keeps the other
                  // flags as they were.
                  bridge.accessibilityFeatureFlags &= -5;
               }

               bridge.accessibilityChannel.view.setAccessibilityFeatures(bridge.accessibilityFeatureFlags);
            }
            break;
         default:
            super.onChange(selfChange, uri);
      }
   }
}
