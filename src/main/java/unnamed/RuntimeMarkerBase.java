package unnamed;

/** Unidentified marker interface that RuntimeMarker extends. */
public interface RuntimeMarkerBase {
}
