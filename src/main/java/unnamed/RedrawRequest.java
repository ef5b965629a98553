package unnamed;

/**
 * SurfaceHolderCallback's asynchronous redraw: once Flutter UI is displayed, the system's
 * finish-drawing runnable is run and this listener removes itself.
 */
public final class RedrawRequest implements FlutterUiListener {
    public final SurfaceHolderCallback owner;
    public final Runnable finishDrawing;

    public RedrawRequest(SurfaceHolderCallback owner, Runnable finishDrawing) {
        this.owner = owner;
        this.finishDrawing = finishDrawing;
    }

    @Override
    public void onFlutterUiDisplayed() {
        // Drawing is finished first, and it runs even when the scheduler is gone.
        finishDrawing.run();
        RedrawScheduler scheduler = owner.scheduler;
        // With no scheduler there is nothing to remove from, and the listener stays registered
        // nowhere.
        if (scheduler != null) {
            scheduler.removeIsDisplayingListener(this);
        }
    }

    @Override
    public void onFlutterUiNoLongerDisplayed() {
    }
}
