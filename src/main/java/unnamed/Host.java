package unnamed;

/** Unidentified interface that ViewHost extends. */
public interface Host {
}
