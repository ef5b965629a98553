package unnamed;

import androidx.fragment.app.SpecialEffectsController;

/**
 * androidx.fragment DefaultSpecialEffectsController.AnimatorEffect (package-private there): the
 * effect whose animation TransitionEndListener ends, with its animation info as holder.
 */
public final class TransitionContext extends SpecialEffectsController.Effect {
    public final Holder holder;

    /**
     * Each effect gets its own new holder, which points at the operation passed in here.
     */
    public TransitionContext(SpecialEffectsController.Operation operation) {
        this.holder = new Holder(operation);
    }

    /** The animation info: the operation the effect belongs to. */
    public static final class Holder {
        public final Object operation;

        public Holder(Object operation) {
            this.operation = operation;
        }
    }
}
