package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Compiler-merged Parcelable creators; kind 27 reads ParcelableInt (field 2). */
public final class MultiCreator implements Parcelable.Creator {
    public final int kind;

    public MultiCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        // Reads the object's length header; end is the position just past its fields.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int value = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Only field 2 is read and any other id is skipped; a parcel without field 2 gives
            // value 0.
            if (SafeParcelReader.getFieldId(header) == 2) {
                value = SafeParcelReader.readInt(parcel, header);
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws unless reading stopped exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableInt(value);
    }

    @Override
    public Object[] newArray(int size) {
        return new ParcelableInt[size];
    }
}
