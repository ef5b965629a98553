package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

/**
 * A compiler-merged helper class: Play services' SafeParcelWriter as the parcel classes call it, with the
 * field-header writers that SafeParcelWriter keeps private, and sqflite's LogLevel check.
 */
public final class SafeParcelHelper {
    private SafeParcelHelper() {
    }

    /** Starts an object (or field) block: the header with the id, a length filled in later. */
    public static int beginObjectHeader(Parcel parcel, int id) {
        // 0xFFFF in the high half marks a header whose length follows in its own int.
        parcel.writeInt(0xFFFF0000 | id);
        // Length placeholder; finishObjectHeader writes the real length from the position
        // returned.
        parcel.writeInt(0);
        // The position just past the header, where the block's body starts.
        return parcel.dataPosition();
    }

    /** A field header: the id, with the length packed in the high half when it fits. */
    public static void writeHeader(Parcel parcel, int id, int length) {
        // 0xFFFF is the long-form marker, so lengths from 65,535 up take two ints. For example,
        // length 100 packs as (100 << 16) | id.
        if (length >= 0xFFFF) {
            parcel.writeInt(0xFFFF0000 | id);
            parcel.writeInt(length);
        } else {
            parcel.writeInt((length << 16) | id);
        }
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    /** The value must be Parcelable (the Wear OS channel a PayloadParcel carries is one in Play services). */
    public static void writeParcelable(Parcel parcel, int id, Object value, int flags) {
        SafeParcelWriter.writeParcelable(parcel, id, (Parcelable) value, flags, false);
    }

    public static void writeString(Parcel parcel, int id, String value) {
        SafeParcelWriter.writeString(parcel, id, value, false);
    }

    public static void writeList(Parcel parcel, int id, List list) {
        SafeParcelWriter.writeList(parcel, id, list, false);
    }

    /** sqflite's LogLevel.hasVerboseLevel: level 2 and above log every step. */
    public static boolean isVerbose(int logLevel) {
        // For example, level 1 is not verbose.
        return logLevel >= 2;
    }
}
