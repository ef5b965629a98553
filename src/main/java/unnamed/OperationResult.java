/*
 * A callback with two outcomes: a map plus a string, or a serializable success value.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashMap;

public interface OperationResult {
    void onResult(HashMap hashMap, String str);

    void onSuccess(Serializable serializable);
}
