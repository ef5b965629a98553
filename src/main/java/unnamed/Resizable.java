package unnamed;

/** Unidentified interface that PrimitiveList implements. */
public interface Resizable {
}
