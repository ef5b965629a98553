package unnamed;

/** Play services' internal tracker of pending results that a queued call may register with; unidentified members. */
public interface ResultTracker {
}
