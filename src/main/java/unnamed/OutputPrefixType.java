/*
 * Wraps a name string that toString returns unchanged; three shared instances carry TINK, CRUNCHY
 * and NO_PREFIX, and the public constructor allows more.
 */
package unnamed;

public final class OutputPrefixType
{
    public final String name;
    public static final OutputPrefixType tinkPrefix = new OutputPrefixType("TINK");
    public static final OutputPrefixType crunchyPrefix = new OutputPrefixType("CRUNCHY");
    public static final OutputPrefixType rawPrefix = new OutputPrefixType("NO_PREFIX");

    public OutputPrefixType(String name_in) {
        name = name_in;
    }

    public final String toString() {
        return name;
    }
}
