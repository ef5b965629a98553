package unnamed;

import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * androidx.fragment's SpecialEffectsController as FragmentBackCallback sees it: one per container,
 * with its running operations; executePending starts the pending ones.
 */
public final class SpecialEffectsController {
    public final ViewGroup container;
    public final ArrayList<TransitionState> operations = new ArrayList<>();
    public final ArrayList<TransitionState> pendingOperations = new ArrayList<>();

    private SpecialEffectsController(ViewGroup container) {
        this.container = container;
    }

    public static SpecialEffectsController getOrCreate(ViewGroup container, FragmentManagerImpl fragmentManager) {
        // There is one controller per container per fragment manager; later calls with the same
        // container get the same controller.
        SpecialEffectsController controller = fragmentManager.controllers.get(container);
        if (controller == null) {
            controller = new SpecialEffectsController(container);
            fragmentManager.controllers.put(container, controller);
        }
        return controller;
    }

    public void executePending() {
        // Pending operations join the running ones in order, and the pending list is emptied so
        // none is started twice.
        operations.addAll(pendingOperations);
        pendingOperations.clear();
    }
}
