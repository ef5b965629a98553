/*
 * Defines a fixed set of named constants, each pairing a name with a group number. The same name
 * appears in several groups (TINK in 0, 1 and 3), and equals is not overridden, so constants
 * compare by identity, not by name.
 */
package unnamed;

/** A named constant tagged with a group number; {@link #toString()} returns the name. */
public final class OutputPrefix {
  static final public OutputPrefix TINK_0 =
      new OutputPrefix("TINK", 0);

  static final public OutputPrefix CRUNCHY_0 =
      new OutputPrefix("CRUNCHY", 0);

  static final public OutputPrefix LEGACY_0 =
      new OutputPrefix("LEGACY", 0);

  static final public OutputPrefix NO_PREFIX_0 =
      new OutputPrefix("NO_PREFIX", 0);

  static final public OutputPrefix TINK_1 =
      new OutputPrefix("TINK", 1);

  static final public OutputPrefix CRUNCHY_1 =
      new OutputPrefix("CRUNCHY", 1);

  static final public OutputPrefix NO_PREFIX_1 =
      new OutputPrefix("NO_PREFIX", 1);

  static final public OutputPrefix FLAT =
      new OutputPrefix("FLAT", 2);

  static final public OutputPrefix HALF_OPENED =
      new OutputPrefix("HALF_OPENED", 2);

  static final public OutputPrefix TINK_3 =
      new OutputPrefix("TINK", 3);

  static final public OutputPrefix CRUNCHY_3 =
      new OutputPrefix("CRUNCHY", 3);

  static final public OutputPrefix LEGACY_3 =
      new OutputPrefix("LEGACY", 3);

  static final public OutputPrefix NO_PREFIX_3 =
      new OutputPrefix("NO_PREFIX", 3);

  public final int typeId;
  public final String name;

  /**
   * The constructor is public, so instances beyond the listed constants can be created. These are
   * never identical to the constants.
   */
  public OutputPrefix(String name, int typeId) {
    this.typeId = typeId;
    this.name = name;
  }

  @Override
  public String toString() {
    // Every branch returns name, so typeId never changes the text. For example, TINK_0 and TINK_3
    // both print "TINK".
    switch (typeId)
    {
      case 0:
        return name;
      case 1:
        return name;
      case 2:
        return name;
      default:
        return name;
    }
  }
}
