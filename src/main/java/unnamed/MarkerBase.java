package unnamed;

/** Unidentified marker interface that Marker extends. */
public interface MarkerBase {
}
