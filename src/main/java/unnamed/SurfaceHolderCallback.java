/*
 * Forwards SurfaceHolder lifecycle callbacks to an optional wrapped listener and passes async
 * redraw requests to a RedrawScheduler. The constructor picks a SurfaceStrategy by API level: a
 * ConfigRegistry below API 26, and an ActiveCounter from API 26 on. Both the strategy and the
 * FrameBudget receive a reference to this callback.
 */
package unnamed;

import android.os.Build;
import android.view.SurfaceHolder;

import io.flutter.embedding.android.FlutterSurfaceView;

public final class SurfaceHolderCallback implements SurfaceHolder.Callback2 {
    /**
     * Built during field initialization, so it receives this before the constructor body has
     * assigned listener, scheduler, strategy or view.
     */
    public final FrameBudget handler = new FrameBudget(3, this);
    public final SurfaceHolder.Callback listener;
    /**
     * Not final and may be null, and when it is null async redraw requests are dropped and their
     * runnable is never handed on.
     */
    public RedrawScheduler scheduler;
    public final SurfaceStrategy strategy;
    public final FlutterSurfaceView view;

    public SurfaceHolderCallback(SurfaceHolder.Callback surfaceListener, FlutterSurfaceView surfaceView, RedrawScheduler redrawScheduler) {
        boolean legacy = false;
        SurfaceStrategy surfaceStrategy;
        if (Build.VERSION.SDK_INT < 26) {
            legacy = true;
        }
        if (legacy) {
            surfaceStrategy = new ConfigRegistry(22, this);
        } else {
            surfaceStrategy = new ActiveCounter(this);
        }
        this.strategy = surfaceStrategy;
        this.listener = surfaceListener;
        this.scheduler = redrawScheduler;
        this.view = surfaceView;
        // Before API 26 the view starts out fully transparent
        if (legacy) {
            surfaceView.setAlpha(0.0f);
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        SurfaceHolder.Callback surfaceListener = this.listener;
        // The listener may be null, and then each surface event is consumed here with no effect.
        if (surfaceListener != null) {
            surfaceListener.surfaceChanged(surfaceHolder, format, width, height);
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        SurfaceHolder.Callback surfaceListener = this.listener;
        if (surfaceListener != null) {
            surfaceListener.surfaceCreated(surfaceHolder);
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        SurfaceHolder.Callback surfaceListener = this.listener;
        if (surfaceListener != null) {
            surfaceListener.surfaceDestroyed(surfaceHolder);
        }
    }

    @Override
    public final void surfaceRedrawNeeded(SurfaceHolder surfaceHolder) {
    }

    @Override
    public final void surfaceRedrawNeededAsync(SurfaceHolder surfaceHolder, Runnable runnable) {
        RedrawScheduler redrawScheduler = this.scheduler;
        if (redrawScheduler != null) {
            // The completion runnable is wrapped together with this callback in a RedrawRequest
            // and registered as a displaying listener, so when it runs is left to the scheduler
            // and that request.
            redrawScheduler.addIsDisplayingListener(new RedrawRequest(this, runnable));
        }
    }
}
