package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class TaggedBytesParcel extends ParcelableBase
{
	public static final Parcelable.Creator<TaggedBytesParcel> CREATOR = new HolderCreator(20);
	public final int flags;
	public final byte[] payload;
	public final int version;

	/**
	 * The parameter names do not match the fields: unique is stored as version, and version is
	 * stored as flags.
	 */
	public TaggedBytesParcel(int unique, byte[] data, int version)
	{
		this.version = unique;
		this.flags = version;
		this.payload = data;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags)
	{
		// Fields 1 to 3 are written inside one header, and endHeader must be given the start
		// returned here.
		int start = ListUtils.beginHeader(dest, 20293);
		ListUtils.writeHeader(dest, 1, 4);
		dest.writeInt(version);
		ListUtils.writeHeader(dest, 2, 4);
		dest.writeInt(this.flags);
		ListUtils.writeByteArray(dest, 3, payload);
		ListUtils.endHeader(dest, start);
	}
}
