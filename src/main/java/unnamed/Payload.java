package unnamed;

import android.os.Parcelable;

/** The unidentified parcelable payload that PayloadParcel carries. */
public interface Payload extends Parcelable {
}
