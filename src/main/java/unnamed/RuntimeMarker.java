package unnamed;

public interface RuntimeMarker extends Marker2 {}
