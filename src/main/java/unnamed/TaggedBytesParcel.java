/*
 * A SafeParcelable that carries a version, a flags value and a byte payload, is created through a
 * HolderCreator, and is written as one object header holding three numbered fields.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class TaggedBytesParcel extends AbstractSafeParcelable
{
	public static final Parcelable.Creator<TaggedBytesParcel> CREATOR = new HolderCreator(20);
	public final int flags;
	public final byte[] payload;
	public final int version;

	public TaggedBytesParcel(int version, byte[] payload, int flags)
	{
		this.version = version;
		this.flags = flags;
		this.payload = payload;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags)
	{
		// Fields 1 to 3 are written inside one header, and finishObjectHeader must be given the start
		// returned here.
		int start = SafeParcelHelper.beginObjectHeader(dest, 20293);
		// Each int field gets a header with its field number and a length of 4 bytes, followed by
		// the value.
		SafeParcelHelper.writeHeader(dest, 1, 4);
		dest.writeInt(version);
		SafeParcelHelper.writeHeader(dest, 2, 4);
		// Writes this.flags, and the writeToParcel flags argument is not used.
		dest.writeInt(this.flags);
		SafeParcelWriter.writeByteArray(dest, 3, payload, false);
		SafeParcelHelper.finishObjectHeader(dest, start);
	}
}
