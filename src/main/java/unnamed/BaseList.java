package unnamed;

/** Unidentified base class of PrimitiveList. */
public abstract class BaseList {
}
