package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

/**
 * Compiler-merged Parcelable creators, each reading the field ids its class writes: kind 13
 * PayloadParcel, 16 ParcelableIntString, 17 ParcelableIntObject, 20 TaggedBytesParcel, 23
 * TimedItemList. The payloads of kinds 13 and 17 are of unidentified types with no creator here,
 * so they are skipped and read back as null.
 */
public final class HolderCreator implements Parcelable.Creator {
    public final int kind;

    public HolderCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int first = 0;
        int second = 0;
        long time = 0L;
        String text = null;
        byte[] bytes = null;
        ArrayList list = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int id = SafeParcelReader.getFieldId(header);
            if (kind == 20 && id == 1 || kind != 20 && id == 2) {
                first = SafeParcelReader.readInt(parcel, header);
            } else if (kind == 20 && id == 2) {
                second = SafeParcelReader.readInt(parcel, header);
            } else if (kind == 20 && id == 3) {
                bytes = SafeParcelReader.createByteArray(parcel, header);
            } else if (kind == 16 && id == 3) {
                text = SafeParcelReader.createString(parcel, header);
            } else if (kind == 23 && id == 3) {
                time = SafeParcelReader.readLong(parcel, header);
            } else if (kind == 23 && id == 4) {
                list = new ArrayList();
                SafeParcelReader.readList(parcel, header, list, getClass().getClassLoader());
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        switch (kind) {
            case 13:
                return new PayloadParcel(first, null);
            case 16:
                return new ParcelableIntString(first, text);
            case 17:
                return new ParcelableIntObject(first, null);
            case 20:
                return new TaggedBytesParcel(first, bytes, second);
            default:
                return new TimedItemList(first, time, list);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 13:
                return new PayloadParcel[size];
            case 16:
                return new ParcelableIntString[size];
            case 17:
                return new ParcelableIntObject[size];
            case 20:
                return new TaggedBytesParcel[size];
            default:
                return new TimedItemList[size];
        }
    }
}
