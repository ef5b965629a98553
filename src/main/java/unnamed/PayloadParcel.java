/*
 * A parcelable pairing a version int (field 2) with a nested Payload (field 3), written within one
 * object header. The write flags are passed through to the payload. CREATOR is a HolderCreator
 * built with 13.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class PayloadParcel extends AbstractSafeParcelable {
  public static final Parcelable.Creator<PayloadParcel> CREATOR = new HolderCreator(13);
  public final int version;
  public final Payload payload;

  public PayloadParcel(int version, Payload payload) {
    this.version = version;
    this.payload = payload;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    int start = SafeParcelHelper.beginObjectHeader(dest, 20293);
    SafeParcelHelper.writeHeader(dest, 2, 4);
    dest.writeInt(version);
    SafeParcelHelper.writeParcelable(dest, 3, payload, flags);
    SafeParcelHelper.finishObjectHeader(dest, start);
  }
}
