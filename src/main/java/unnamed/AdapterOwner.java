package unnamed;

/** Unidentified owner type that ContextMenuAdapter's base is built with. */
public interface AdapterOwner {
}
