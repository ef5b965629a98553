package unnamed;

import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.common.data.DataHolder;

/** A batch of data events (Play services' DataEventBuffer): one holder row per event. */
public final class DataEventBatch extends AbstractDataBuffer<DataEventEntry> {
    public DataEventBatch(DataHolder holder) {
        super(holder);
    }

    @Override
    public DataEventEntry get(int position) {
        // Each get makes a new view over the row, and entryCount from here is always 0.
        return new DataEventEntry(mDataHolder, position, 0);
    }
}
