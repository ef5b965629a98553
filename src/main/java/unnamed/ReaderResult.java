package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/** Play services' internal result of a reader call: the call's status and the reader, null on failure. */
public final class ReaderResult implements Result {
    public final Status status;
    /**
     * reader is null on failure, so check status before using it.
     */
    public final Object reader;

    public ReaderResult(Status status, Object reader) {
        this.status = status;
        this.reader = reader;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
