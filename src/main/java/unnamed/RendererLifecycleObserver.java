package unnamed;

import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * The compiler-made process-lifecycle observer that RedrawScheduler (Flutter's renderer)
 * registers (io.flutter.embedding.engine.renderer.a in the first commit): on resume the renderer
 * would tell its surface producers; this renderer keeps none.
 */
public final class RendererLifecycleObserver implements DefaultLifecycleObserver {
    public final RedrawScheduler renderer;

    public RendererLifecycleObserver(RedrawScheduler renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        // Only logs. The other lifecycle events keep DefaultLifecycleObserver's empty defaults.
        Log.v("FlutterRenderer", "onResume called; notifying SurfaceProducers");
    }
}
