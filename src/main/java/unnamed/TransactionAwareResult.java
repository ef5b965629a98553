/*
 * Adapts a Flutter MethodCall and its Result to the sqflite BaseOperation interface. Arguments and
 * the method name come from the call, and replies go through a SqliteResultCallback that wraps the
 * Result.
 */
package unnamed;

import com.tekartik.sqflite.operation.BaseOperation;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import org.json.JSONObject;

public final class TransactionAwareResult extends BaseOperation {
    public final MethodCall request;
    public final SqliteResultCallback resultWrapper;

    public TransactionAwareResult(MethodCall methodCallData, MethodChannel.Result result) {
        this.request = methodCallData;
        this.resultWrapper = new SqliteResultCallback(result);
    }

    @Override
    public final Object getArgument(String key) {
        return this.request.argument(key);
    }

    @Override
    public final String getMethod() {
        return this.request.method;
    }

    @Override
    public final OperationResult getResultHandler() {
        return this.resultWrapper;
    }

    @Override
    public final boolean hasTransactionId() {
        // Null arguments mean no transaction. A Map counts as having one whenever the key exists,
        // even with a null value, and a JSONObject counts when has reports the key. Any other
        // argument type throws ClassCastException.
        Object obj = this.request.arguments;
        if (obj == null) {
            return false;
        }
        if (obj instanceof Map) {
            return ((Map) obj).containsKey("transactionId");
        }
        if (obj instanceof JSONObject) {
            return ((JSONObject) obj).has("transactionId");
        }
        throw new ClassCastException();
    }
}
