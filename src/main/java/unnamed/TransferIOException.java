/*
 * An IOException for transfer failures, built from a message and optionally a cause.
 */
package unnamed;

import java.io.IOException;

public class TransferIOException extends IOException {
    public TransferIOException(String str) {
        super(str);
    }

    public TransferIOException(String str, Throwable th) {
        super(str, th);
    }
}
