/*
 * Adapts operation results to a Flutter `MethodChannel.Result`. Success passes the value through;
 * failure reports error code `sqlite_error` with the message and the details map.
 */
package unnamed;

import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;
import java.util.HashMap;

public final class SqliteResultCallback implements OperationResult {
    public final MethodChannel.Result result;

    public SqliteResultCallback(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public final void onResult(HashMap hashMap, String str) {
        this.result.error("sqlite_error", str, hashMap);
    }

    @Override
    public final void onSuccess(Serializable serializable) {
        this.result.success(serializable);
    }
}
