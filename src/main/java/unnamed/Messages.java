package unnamed;

/** The string joins the compiler outlined from BleTransport's messages. */
public final class Messages {
    private Messages() {
    }

    public static String join(String prefix, String middle, String suffix) {
        return prefix + middle + suffix;
    }

    public static String joinNumber(String prefix, int number, String suffix) {
        return prefix + number + suffix;
    }

    public static String appendNumber(int number, String prefix) {
        return prefix + number;
    }
}
