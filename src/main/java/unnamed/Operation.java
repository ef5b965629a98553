package unnamed;

/** androidx.fragment's SpecialEffectsController.Effect: follows a back gesture's progress. */
public interface Operation {
    /**
     * Called with each back-gesture event as the progress changes.
     */
    void execute(BackEventCompat backEvent);
}
