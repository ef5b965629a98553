package unnamed;

import java.io.FileOutputStream;

public final class FileWriteContinuation extends ContinuationImpl {
    public FileOutputStream backupStream;
    public int label;
    public Object result;
    public final Collector owner;
    public FileOutputStream stream;

    public FileWriteContinuation(Collector collector, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the top bit of label marks this as a resume, and collect receives null plus this
        // continuation.
        this.label |= 0x80000000;
        return this.owner.collect(null, this);
    }
}
