package unnamed;

/** The string join the compiler outlined from the pairing's state messages. */
public final class TextJoin {
    private TextJoin() {
    }

    public static String of(String prefix, String suffix) {
        return prefix + suffix;
    }
}
