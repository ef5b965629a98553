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
		int recycle = BinarySearch.c0(out, 20293);
		BinarySearch.a0(out, 1, 4);
		out.writeInt(version);
		BinarySearch.a0(out, 2, 4);
		out.writeInt(enabled ? 1 : 0);
		BinarySearch.f0(out, recycle);
	}
}
