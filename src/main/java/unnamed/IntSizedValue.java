/*
 * Passes its int value straight to IntValueBase without adding behavior.
 */
package unnamed;

public final class IntSizedValue extends IntValueBase {
    public IntSizedValue(int value) {
        super(value);
    }
}
