/*
 * Holds the state for hosting Flutter views in an activity: the engine binding, surface, int-keyed
 * view maps, id list, pending callbacks, accessibility delegate and viewport. Constructing a host
 * creates the shared MultiHandler only if none exists yet.
 */
package unnamed;

import android.app.Activity;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceControl;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.ArrayList;

public final class FlutterViewHost {
   public Activity activity;
   public ConfigRegistry engineHost;
   public FlutterJNI flutterJni = null;
   public Surface surface = null;
   public SurfaceControl surfaceControl = null;
   public final ActiveCounter touchHandler = new ActiveCounter(this);
   public final ViewState state = new ViewState();
   public final SparseArray views = new SparseArray();
   public final SparseArray platformViews = new SparseArray();
   public final ArrayList viewIds = new ArrayList();
   public final ArrayList pendingCallbacks = new ArrayList();
   public AccessibilityCallback delegate;
   public Viewport viewport;

   public FlutterViewHost() {
      // Only the first host creates the shared handler; later hosts reuse the existing one.
      if (MultiHandler.sharedInstance == null) {
         MultiHandler.sharedInstance = new MultiHandler(15);
      }
   }

   public final void resetState() {
      this.state.value = null;
   }

   public final void ensureViewAbsent(int viewId) {
      // Any entry already stored under this id makes the call throw, so callers must pass an id
      // that is not registered.
      if (this.views.get(viewId) != null) {
         throw new ClassCastException();
      }
   }
}
