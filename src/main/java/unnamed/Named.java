package unnamed;

/** Unidentified interface that ExtendedNamed extends. */
public interface Named {
}
