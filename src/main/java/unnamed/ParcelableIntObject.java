/*
 * Writes an int as safe-parcel field 2 and a nested ParcelPayload as field 3 inside one object
 * header. Reading back goes through the CREATOR from HolderCreator.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ParcelableIntObject extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableIntObject> CREATOR = new HolderCreator(17);
    public final int value;
    public final ParcelPayload payload;

    public ParcelableIntObject(int value, ParcelPayload payload) {
        this.value = value;
        this.payload = payload;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = SafeParcelHelper.beginObjectHeader(parcel, 20293);
        SafeParcelHelper.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.value);
        // The caller's parcel flags are passed on to the nested payload's own write.
        SafeParcelHelper.writeParcelable(parcel, 3, this.payload, flags);
        SafeParcelHelper.finishObjectHeader(parcel, headerStart);
    }
}
