/*
 * Reports an unpaired surrogate, giving its index and the input value in the message.
 */
package unnamed;

public final class UnpairedSurrogateException extends IllegalArgumentException {
    public UnpairedSurrogateException(int index, int input) {
        super("Unpaired surrogate at index " + index + " of " + input);
    }
}
