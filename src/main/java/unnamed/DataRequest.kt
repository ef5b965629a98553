package unnamed

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * Play services Wearable's PutDataRequest as the app's copy of PutDataMapRequest builds it (its
 * constructor is private in Play services): the item's wear: URI, its assets, its data and the
 * sync deadline.
 */
class DataRequest(
    @JvmField val uri: Uri,
    @JvmField val assets: Bundle,
    @JvmField var data: ByteArray?,
    @JvmField val syncDeadline: Long
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The write order must match createFromParcel's read order: uri, assets, data, deadline.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        dest.writeBundle(assets)
        // A null data survives the trip: writeByteArray accepts null and createByteArray reads it
        // back as null.
        dest.writeByteArray(data)
        dest.writeLong(syncDeadline)
    }

    /**
     * DEFAULT_SYNC_DEADLINE is 30 × 60 × 1000 = 1,800,000 milliseconds.
     */
    companion object {
        /** Thirty minutes, Play services' default for a data item's sync. */
        @JvmField
        val DEFAULT_SYNC_DEADLINE = 30L * 60L * 1000L

        @JvmField
        val CREATOR = object : Parcelable.Creator<DataRequest> {
            // The !! throws if the parcel held a null uri or bundle.
            override fun createFromParcel(source: Parcel): DataRequest = DataRequest(
                source.readParcelable(Uri::class.java.classLoader)!!,
                source.readBundle(DataRequest::class.java.classLoader)!!,
                source.createByteArray(),
                source.readLong()
            )

            override fun newArray(size: Int): Array<DataRequest?> = arrayOfNulls(size)
        }
    }
}
