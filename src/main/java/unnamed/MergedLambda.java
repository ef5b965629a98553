package unnamed;

/**
 * R8-merged lambda class: one class for several small function objects, told apart by the int R8 gives each
 * (KeyManagers passes 1 for its key parse function). Only the constructor is called.
 */
public final class MergedLambda {
    /**
     * Picks which function this object acts as; 1 is the key parse function.
     */
    public final int kind;

    public MergedLambda(int kind) {
        this.kind = kind;
    }
}
