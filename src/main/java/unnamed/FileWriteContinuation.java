package unnamed;

import androidx.datastore.core.WriteScope;

import java.io.FileOutputStream;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FileWriteContinuation extends ContinuationImpl {
    public FileOutputStream backupStream;
    public int label;
    public Object result;
    public final WriteScope owner;
    public FileOutputStream stream;

    public FileWriteContinuation(WriteScope scope, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = scope;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the top bit of label marks this as a resume, and writeData receives null plus this
        // continuation.
        this.label |= 0x80000000;
        return this.owner.writeData(null, this);
    }
}
