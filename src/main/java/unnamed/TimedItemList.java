/*
 * Parcelable carrying an int code, a long timestamp and a list of entries, written in the
 * SafeParcel layout of numbered fields inside an object header.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/** Parcelable holding a code, a timestamp and a list of entries. */
public final class TimedItemList extends AbstractSafeParcelable {
   public final int code;

   public final long timestamp;

   public final ArrayList entries;

   public TimedItemList(int code, long timestamp, ArrayList entries) {
      this.code = code;
      this.timestamp = timestamp;
      this.entries = entries;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      // Fields 2, 3 and 4 sit between the begin and finish calls, and the finish call needs the
      // position returned here. The header sizes 4 and 8 match the byte widths of the int and the
      // long written after them.
      int dataPos = SafeParcelHelper.beginObjectHeader(parcel, 20293);
      SafeParcelHelper.writeHeader(parcel, 2, 4);
      parcel.writeInt(this.code);
      SafeParcelHelper.writeHeader(parcel, 3, 8);
      parcel.writeLong(this.timestamp);
      SafeParcelHelper.writeList(parcel, 4, this.entries);
      SafeParcelHelper.finishObjectHeader(parcel, dataPos);
   }

   public static final Parcelable.Creator<TimedItemList> CREATOR = new HolderCreator(23);
}
