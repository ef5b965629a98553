package unnamed;

import android.net.Uri;

import com.google.android.gms.common.data.DataHolder;

/** The data item of an event row (Play services' DataItemRef): its uri and its DataMap bytes. */
public final class DataItemRow {
    public final Uri uri;
    public final byte[] data;

    public DataItemRow(DataHolder holder, int row, int entryCount) {
        // Looked up once and reused for both columns.
        int window = holder.getWindowIndex(row);
        // Uri.parse does not validate, so any path string yields a Uri.
        this.uri = Uri.parse(holder.getString("path", row, window));
        this.data = holder.getByteArray("data", row, window);
    }
}
