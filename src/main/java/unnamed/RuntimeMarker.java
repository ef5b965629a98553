/*
 * An interface that adds no members to RuntimeMarkerBase.
 */
package unnamed;

public interface RuntimeMarker extends RuntimeMarkerBase {}
