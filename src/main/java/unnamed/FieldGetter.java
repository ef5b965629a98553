package unnamed;

/**
 * Reads one field of a record (ViewModelFactoryHolder's getValue kinds).
 */
public interface FieldGetter {
    Object getValue(Record record);
}
