package unnamed;

import android.os.Parcelable;

/** The unidentified parcelable payload that ParcelableIntObject carries. */
public interface ParcelPayload extends Parcelable {
}
