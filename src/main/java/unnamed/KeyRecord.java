package unnamed;

/** The unidentified record whose value KeyEventTask passes on. */
public class KeyRecord {
    public Object value;
}
