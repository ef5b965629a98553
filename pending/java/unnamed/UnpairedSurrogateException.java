package unnamed;

/**
 * Unchecked, as a subclass of IllegalArgumentException, so callers need not declare it.
 */
public final class UnpairedSurrogateException extends IllegalArgumentException {
    public UnpairedSurrogateException(int index, int input) {
        super(ArrayFactory.buildMessage("Unpaired surrogate at index ", index, input, " of "));
    }
}
