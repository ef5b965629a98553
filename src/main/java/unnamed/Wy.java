package unnamed;

import android.os.IInterface;
import android.os.Parcel;

/** Play services' internal parcel helper (obfuscated): writes a callback's binder, or null. */
public final class Wy {
    private Wy() {
    }

    public static void b(Parcel parcel, IInterface callback) {
        parcel.writeStrongBinder(callback == null ? null : callback.asBinder());
    }
}
