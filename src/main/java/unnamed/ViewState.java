package unnamed;

/** The unidentified state FlutterViewHost keeps and resets. */
public final class ViewState {
    /**
     * Starts null and can be reassigned at any time.
     */
    public Object value;
}
