/*
 * Writes an int and a boolean as safe-parcel fields 2 and 3 inside one object header. Reading back
 * goes through the CREATOR built by ParcelCreatorFactory.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ParcelableIntBool extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableIntBool> CREATOR = new ParcelCreatorFactory(17);
    public final int value;
    public final boolean flag;

    public ParcelableIntBool(int value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = SafeParcelHelper.beginObjectHeader(parcel, 20293);
        SafeParcelHelper.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.value);
        SafeParcelHelper.writeHeader(parcel, 3, 4);
        // The boolean is stored as a 4-byte int, 1 for true and 0 for false, which matches the
        // size declared in its header.
        parcel.writeInt(this.flag ? 1 : 0);
        SafeParcelHelper.finishObjectHeader(parcel, headerStart);
    }
}
