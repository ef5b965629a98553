/*
 * The contract for something that resolves context elements by key, folds a value through a
 * function, and composes with other transformers or with a key.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public interface Transformer {
    CoroutineContext.Element resolve(CoroutineContext.Key request);

    Object apply(Object obj, Function2 continuationFunction);

    Transformer chain(Transformer transformer);

    Transformer withRequest(CoroutineContext.Key request);
}
