package unnamed;

/**
 * A record whose field a FieldGetter reads.
 */
public abstract class Record {
}
