package unnamed;

/** Play services' internal parcel helper; TaskQueue reads its marker value (the non-null flag). */
public final class ParcelHelper {
    /**
     * 1 marks a value as present (non-null) in the parcel.
     */
    public static final int marker = 1;

    private ParcelHelper() {
    }
}
