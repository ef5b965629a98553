/*
 * SafeParcelable carrying an int version and a boolean flag. writeToParcel writes them as fields 1
 * and 2 inside an object header, and CREATOR reads them back.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class IntBoolParcelable extends AbstractSafeParcelable {
	public static final Parcelable.Creator<IntBoolParcelable> CREATOR = new ParcelCreatorFactory(12);
	public final int version;
	public final boolean enabled;

	public IntBoolParcelable(int version,boolean enabled) {
		this.version = version;
		this.enabled = enabled;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		// The position returned here must be passed to finishObjectHeader to close the object.
		int recycle = SafeParcelHelper.beginObjectHeader(out, 20293);
		SafeParcelHelper.writeHeader(out, 1, 4);
		out.writeInt(version);
		SafeParcelHelper.writeHeader(out, 2, 4);
		// The boolean is written as an int, 1 for true and 0 for false, because its header
		// declares a 4-byte payload like field 1.
		out.writeInt(enabled ? 1 : 0);
		SafeParcelHelper.finishObjectHeader(out, recycle);
	}
}
