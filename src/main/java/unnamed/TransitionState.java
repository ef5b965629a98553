package unnamed;

import java.util.ArrayList;
import java.util.List;

/** androidx.fragment's SpecialEffectsController.Operation: the effects it runs. */
public final class TransitionState {
    /**
     * Starts empty and is never reassigned, so callers add effects to this list.
     */
    public final List<Operation> effects = new ArrayList<>();
}
