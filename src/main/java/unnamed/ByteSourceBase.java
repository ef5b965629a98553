package unnamed;

/** Unidentified base class of ByteSourceWrapper; it has no members of its own. */
public abstract class ByteSourceBase {
}
