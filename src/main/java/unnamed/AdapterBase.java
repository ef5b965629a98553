package unnamed;

/** Unidentified adapter base class of ContextMenuAdapter: it keeps the owner it is built with. */
public class AdapterBase {
    /**
     * Set once in the constructor, which accepts null.
     */
    public final AdapterOwner owner;

    public AdapterBase(AdapterOwner owner) {
        this.owner = owner;
    }
}
