package unnamed;

/** A string build the compiler outlined (WrittenResult.toString). */
public final class ArrayFactory {
    private ArrayFactory() {
    }

    /**
     * Mutates builder: it appends number in decimal, then suffix. For example "n=", 3 and ")" give
     * "n=3)".
     */
    public static String appendIntAndBuild(StringBuilder builder, int number, String suffix) {
        return builder.append(number).append(suffix).toString();
    }
}
