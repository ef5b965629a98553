/*
 * A parcelable record of a version int, a ParcelFileDescriptor and a boolean flag. writeToParcel
 * writes them as numbered fields 2, 3 and 4 inside an object header, and the CREATOR built by
 * ParcelCreatorFactory(16) reads them back.
 */
package unnamed;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class FileDescriptorParcel extends AbstractSafeParcelable {
  public static final Parcelable.Creator<FileDescriptorParcel> CREATOR = new ParcelCreatorFactory(16);
  public final int version;
  public final ParcelFileDescriptor descriptor;
  public final boolean enabled;

  public FileDescriptorParcel(int version, ParcelFileDescriptor descript, boolean enabled) {
    this.version = version;
    this.descriptor = descript;
    this.enabled = enabled;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The returned start position must be passed to finishObjectHeader to close the object. Field
    // numbers and order must match what the creator reads. The boolean is stored as the int 1 or
    // 0.
    int start = SafeParcelHelper.beginObjectHeader(dest, 20293);
    SafeParcelHelper.writeHeader(dest, 2, 4);
    dest.writeInt(version);
    SafeParcelHelper.writeParcelable(dest, 3, descriptor, flags);
    SafeParcelHelper.writeHeader(dest, 4, 4);
    dest.writeInt(enabled ? 1 : 0);
    SafeParcelHelper.finishObjectHeader(dest, start);
  }
}
