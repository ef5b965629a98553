/*
 * Stores an int and a string in SafeParcel form. `writeToParcel` opens an object header, writes
 * the int as field 2 with size 4, writes `text` as field 3, then finishes the header begun at
 * `headerStart`.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ParcelableIntString extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableIntString> CREATOR = new HolderCreator(16);
    public final int value;
    public final String text;

    public ParcelableIntString(int value, String text) {
        this.value = value;
        this.text = text;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = SafeParcelHelper.beginObjectHeader(parcel, 20293);
        SafeParcelHelper.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.value);
        SafeParcelHelper.writeString(parcel, 3, this.text);
        SafeParcelHelper.finishObjectHeader(parcel, headerStart);
    }
}
