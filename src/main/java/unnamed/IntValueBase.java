package unnamed;

/** Unidentified base class of IntSizedValue: it keeps the int it is built with. */
public class IntValueBase {
    public final int value;

    public IntValueBase(int value) {
        this.value = value;
    }
}
