package unnamed;

/**
 * Compiler-merged Flutter UI display listeners, told apart by kind: kind 1 keeps RedrawScheduler's
 * isDisplayingFlutterUi up to date; kind 3 shows SurfaceHolderCallback's view (fully opaque) once
 * Flutter UI is displayed, and then stops listening.
 */
public final class FrameBudget implements FlutterUiListener {
    public final int kind;
    public final Object owner;

    public FrameBudget(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onFlutterUiDisplayed() {
        if (kind == 1) {
            ((RedrawScheduler) owner).isDisplayingFlutterUi = true;
        } else {
            SurfaceHolderCallback callback = (SurfaceHolderCallback) owner;
            callback.view.setAlpha(1.0f);
            if (callback.scheduler != null) {
                callback.scheduler.removeIsDisplayingListener(this);
            }
        }
    }

    @Override
    public void onFlutterUiNoLongerDisplayed() {
        if (kind == 1) {
            ((RedrawScheduler) owner).isDisplayingFlutterUi = false;
        }
    }
}
