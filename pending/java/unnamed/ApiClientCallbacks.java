package unnamed;

/**
 * Marker type that adds nothing to ApiClientLifecycle.
 */
public interface ApiClientCallbacks extends ApiClientLifecycle {
}
