package unnamed;

import android.net.Uri;

/** A data item copied out of its event batch (Play services' DataItemEntity), valid after the batch closes. */
public final class DataItemSnapshot {
    public final Uri uri;
    public final byte[] data;

    public DataItemSnapshot(DataItemRow row) {
        this.uri = row.uri;
        // Keeps the row's array itself, not a copy.
        this.data = row.data;
    }
}
