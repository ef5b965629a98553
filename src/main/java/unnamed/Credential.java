package unnamed;

/** A remembered watch: its 16-byte id, a label for the user, and the key shared with it. */
public final class Credential {
    public final byte[] id;
    public final String label;
    /**
     * Arrays are kept as given, not copied, so caller changes show here.
     */
    public final byte[] key;

    public Credential(byte[] id, String label, byte[] key) {
        this.id = id;
        this.label = label;
        this.key = key;
    }
}
