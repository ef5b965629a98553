package unnamed;

import com.google.android.gms.common.data.DataHolder;

/** One data event of a batch (Play services' DataEventRef); entryCount is its count of asset rows. */
public final class DataEventEntry {
    public final DataHolder holder;
    public final int row;
    public final int entryCount;

    public DataEventEntry(DataHolder holder, int row, int entryCount) {
        this.holder = holder;
        this.row = row;
        this.entryCount = entryCount;
    }

    /** 1 for a changed item, 2 for a deleted one. */
    public int getType() {
        // Rows are stored in windows, so the row's window index is looked up before the column is
        // read.
        return holder.getInteger("event_type", row, holder.getWindowIndex(row));
    }
}
