/*
 * Wraps a single int as a parcelable, written as field 2 between the object header calls. CREATOR
 * is a MultiCreator built with 27.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ParcelableInt extends AbstractSafeParcelable {
  public static final Parcelable.Creator<ParcelableInt> CREATOR = new MultiCreator(27);

  public final int value;

  public ParcelableInt(int value) {
    this.value = value;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    int start = SafeParcelHelper.beginObjectHeader(dest, 20293);
    SafeParcelHelper.writeHeader(dest, 2, 4);
    dest.writeInt(value);
    SafeParcelHelper.finishObjectHeader(dest, start);
  }
}
