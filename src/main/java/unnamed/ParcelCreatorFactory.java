package unnamed;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Compiler-merged Parcelable creators: kind 12 reads IntBoolParcelable, kind 16
 * FileDescriptorParcel, any other kind ParcelableIntBool, each by the field ids its writeToParcel
 * uses.
 */
public final class ParcelCreatorFactory implements Parcelable.Creator {
    public final int kind;

    public ParcelCreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int number = 0;
        boolean flag = false;
        ParcelFileDescriptor descriptor = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int id = SafeParcelReader.getFieldId(header);
            // Int field ids: 1 for kind 12, 2 otherwise. Boolean ids: 2 for kind 12, 4 for kind
            // 16, 3 otherwise.
            if (kind == 12 ? id == 1 : id == 2) {
                number = SafeParcelReader.readInt(parcel, header);
            } else if (kind == 16 && id == 3) {
                // Field 3 is a descriptor only for kind 16; for other kinds the next test decides.
                descriptor = SafeParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
            } else if (kind == 12 ? id == 2 : kind == 16 ? id == 4 : id == 3) {
                flag = SafeParcelReader.readBoolean(parcel, header);
            } else {
                // Unknown ids are skipped, so missing fields keep 0, false and null.
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        if (kind == 12) {
            return new IntBoolParcelable(number, flag);
        }
        if (kind == 16) {
            return new FileDescriptorParcel(number, descriptor, flag);
        }
        return new ParcelableIntBool(number, flag);
    }

    @Override
    public Object[] newArray(int size) {
        // The array's element type must match the class the kind creates.
        return kind == 12 ? new IntBoolParcelable[size] : kind == 16 ? new FileDescriptorParcel[size] : new ParcelableIntBool[size];
    }
}
