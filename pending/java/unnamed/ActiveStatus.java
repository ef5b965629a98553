package unnamed;

public final class ActiveStatus implements ActiveMarker {
    /**
     * This is a shared singleton whose string form is "Active".
     */
    public static final ActiveStatus INSTANCE = new ActiveStatus();

    @Override
    public final String toString() {
        return "Active";
    }
}
