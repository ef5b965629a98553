/*
 * Continuation extended with a transfer entry point and a completion callback.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;


public interface TransferHandler extends Continuation {
    Object transfer(Object value, Function1 source);

    void onFinished(Object value);
}
