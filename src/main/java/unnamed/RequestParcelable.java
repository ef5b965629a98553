package unnamed;

import android.os.Parcelable;

/** Play services' internal request parcel that TaskQueue.transact writes. */
public interface RequestParcelable extends Parcelable {
}
