package unnamed;

/** A source of bytes, an unidentified interface; ByteSourceWrapper holds one. */
public interface ByteSource {
}
