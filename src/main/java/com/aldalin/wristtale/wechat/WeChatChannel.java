/*
 * Bridges a Flutter method channel to the WeChat Android SDK for login and payment. register
 * stores the application context and installs a handler, and dispatchMethodCall routes "pay",
 * "sendAuth", "isInstalled", "consumePendingAuthResult" and "clearPendingAuthResult" to instance
 * methods. The SDK client is created lazily by wxApi only once that context exists, so calls made
 * before register find neither a client nor an auth store. Payment keeps the open Flutter result
 * in a static field that onPayResponse answers later, while auth goes through
 * WeChatAuthTransactionStore, which onAuthResponse fills and consumePendingAuth reads back.
 */
package com.aldalin.wristtale.wechat;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class WeChatChannel {
    /**
     * Also used by both entry activities when they create and register their own SDK clients.
     */
    public static final java.lang.String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Sent as the scope of every SendAuth request built in sendAuth.
     */
    public static final java.lang.String AUTH_SCOPE = "snsapi_userinfo";
    /**
     * A Flutter method channel only receives calls made on the same name from Dart, so this must
     * match the Dart side.
     */
    private static final java.lang.String CHANNEL = "com.example.wristtale/wechat";
    private static final java.lang.String KEY_PAY_RESULT = "pending_pay_result";
    private static final java.lang.String KEY_PAY_TIMESTAMP = "pending_pay_timestamp";
    private static com.tencent.mm.opensdk.openapi.IWXAPI api;
    /**
     * Null until register runs, and while it is null both wxApi and authStore return null.
     */
    private static volatile android.content.Context appContext;
    /**
     * Holds at most one waiting pay call. It is cleared when onPayResponse answers it, when a
     * newer pay replaces it, or when sendReq refuses the request.
     */
    private static io.flutter.plugin.common.MethodChannel.Result pendingPayResult;
    /**
     * Static entry points such as dispatchMethodCall and onAuthResponse reach the private instance
     * methods through this singleton.
     */
    public static final com.aldalin.wristtale.wechat.WeChatChannel INSTANCE = new WeChatChannel();
    
    private WeChatChannel() {
        super();
    }
    
    /**
     * Public static entry that register passes as a method reference to the channel.
     */
    public static void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        dispatchMethodCall(call, result);
    }
    
    /**
     * Builds a new store over the application context on every call, and returns null before
     * register.
     */
    private final com.aldalin.wristtale.wechat.WeChatAuthTransactionStore authStore() {
        Context context = WeChatChannel.appContext;
        if (context != null) {
            return new WeChatAuthTransactionStore(context);
        }
        return null;
    }
    
    /**
     * Replies null when there is no store or nothing is stored, and the code string on success.
     * Otherwise it replies with an error built from the stored code and message, with defaults
     * filled in. For example, a stored (null, "WECHAT_AUTH_CANCELLED", null) becomes
     * error("WECHAT_AUTH_CANCELLED", "WeChat auth failed").
     */
    private final void consumePendingAuth(io.flutter.plugin.common.MethodChannel.Result result) {
        StoredWeChatAuthResult stored;
        try {
            WeChatAuthTransactionStore store = authStore();
            stored = store != null ? store.consumeResult() : null;
        } catch (IllegalStateException e) {
            // An IllegalStateException from the store is reported to Dart instead of being thrown
            // on the channel thread.
            result.error("WECHAT_AUTH_STORAGE_FAILED", "Unable to read WeChat auth result", null);
            return;
        }
        if (stored == null) {
            result.success(null);
            return;
        }
        // The code is checked first, so a stored result with a code is returned as success even if
        // error fields are also set.
        if (stored.getCode() != null) {
            result.success(stored.getCode());
            return;
        }
        String errorCode = stored.getErrorCode();
        String errorMessage = stored.getErrorMessage();
        result.error(errorCode == null ? "WECHAT_AUTH_FAILED" : errorCode,
                errorMessage == null ? "WeChat auth failed" : errorMessage, null);
    }
    
    /**
     * Maps SDK error codes to channel codes: ERR_AUTH_DENIED is denied, ERR_USER_CANCEL is cancelled,
     * anything else is a generic failure.
     */
    private final java.lang.String mapAuthError(int errCode) {
        if (errCode != BaseResp.ErrCode.ERR_AUTH_DENIED) {
            if (errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                return "WECHAT_AUTH_FAILED";
            }
            return "WECHAT_AUTH_CANCELLED";
        }
        return "WECHAT_AUTH_DENIED";
    }
    
    /**
     * Called by WXEntryActivity once WeChat replies. A reply counts as success only when errCode
     * is ERR_OK and the code is non-empty. ERR_OK with an empty code is stored as a failure, and
     * mapAuthError(ERR_OK) gives "WECHAT_AUTH_FAILED". The state is passed to the store together
     * with the result.
     */
    public static final void onAuthResponse(android.content.Context context, java.lang.String state,
            java.lang.String code, int errCode, java.lang.String errMessage) {
        StoredWeChatAuthResult stored = errCode == BaseResp.ErrCode.ERR_OK && code != null && code.length() != 0
                ? new StoredWeChatAuthResult(code, null, null)
                : new StoredWeChatAuthResult(null, INSTANCE.mapAuthError(errCode),
                        errMessage == null ? "WeChat auth failed" : errMessage);
        try {
            new WeChatAuthTransactionStore(context).complete(state, stored);
        } catch (IllegalStateException ignored) {
            // Storage failures are dropped; there is no caller to report them to here.
        }
    }
    
    /**
     * Persists errCode and the current time in the "wechat_bridge" preferences, then answers the
     * waiting pay call once. For example, errCode ERR_USER_CANCEL with a null message sends
     * {"errCode": ERR_USER_CANCEL, "errMessage": ""}. A call when nothing is pending still
     * overwrites the stored values but replies to nobody.
     */
    public static final void onPayResponse(android.content.Context context, int errCode, java.lang.String errMessage) {
        INSTANCE.prefsFor(context).edit().putInt(KEY_PAY_RESULT, errCode)
                .putLong(KEY_PAY_TIMESTAMP, System.currentTimeMillis()).apply();
        MethodChannel.Result result = WeChatChannel.pendingPayResult;
        // The field is cleared before replying, so a second response cannot reply to the same
        // Result twice.
        WeChatChannel.pendingPayResult = null;
        if (result != null) {
            result.success(MapsKt.mapOf(new Pair("errCode", Integer.valueOf(errCode)),
                    new Pair("errMessage", errMessage == null ? "" : errMessage)));
        }
    }
    
    /**
     * The install check runs before argument checks, so bad arguments on a device without WeChat
     * report WECHAT_NOT_INSTALLED. A null params map, a missing key or a non-String value in any
     * of the seven fields leads to INVALID_ARGS.
     */
    private final void pay(java.util.Map<?, ?> params, io.flutter.plugin.common.MethodChannel.Result result) {
        IWXAPI wechat = wxApi();
        if (wechat == null || !wechat.isWXAppInstalled()) {
            result.error("WECHAT_NOT_INSTALLED", "WeChat is not installed", null);
            return;
        }
        Object appIdValue = params != null ? params.get("appId") : null;
        String appId = appIdValue instanceof String ? (String) appIdValue : null;
        Object partnerIdValue = params != null ? params.get("partnerId") : null;
        String partnerId = partnerIdValue instanceof String ? (String) partnerIdValue : null;
        Object prepayIdValue = params != null ? params.get("prepayId") : null;
        String prepayId = prepayIdValue instanceof String ? (String) prepayIdValue : null;
        Object packageValueValue = params != null ? params.get("packageValue") : null;
        String packageValue = packageValueValue instanceof String ? (String) packageValueValue : null;
        Object nonceStrValue = params != null ? params.get("nonceStr") : null;
        String nonceStr = nonceStrValue instanceof String ? (String) nonceStrValue : null;
        Object timeStampValue = params != null ? params.get("timeStamp") : null;
        String timeStamp = timeStampValue instanceof String ? (String) timeStampValue : null;
        Object paySignValue = params != null ? params.get("paySign") : null;
        String paySign = paySignValue instanceof String ? (String) paySignValue : null;
        if (appId == null || partnerId == null || prepayId == null || packageValue == null
                || nonceStr == null || timeStamp == null || paySign == null) {
            result.error("INVALID_ARGS", "paymentParams is incomplete", null);
            return;
        }
        // A newer request replaces the one still waiting for a response.
        MethodChannel.Result previous = WeChatChannel.pendingPayResult;
        if (previous != null) {
            previous.error("WECHAT_BUSY", "A previous WeChat request is still open", null);
        }
        // The result is stored before sendReq so that a response arriving afterward finds it.
        WeChatChannel.pendingPayResult = result;
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = paySign;
        // The sign type is fixed to "RSA" and is not read from params.
        req.signType = "RSA";
        // On refusal the slot is emptied and this call fails too, so any replaced request has
        // already received WECHAT_BUSY.
        if (!wechat.sendReq(req)) {
            WeChatChannel.pendingPayResult = null;
            result.error("WECHAT_SEND_FAILED", "WeChat refused the payment request", null);
        }
    }
    
    /**
     * Going through the application context gives the same private "wechat_bridge" file whatever
     * context the caller passes.
     */
    private final android.content.SharedPreferences prefsFor(android.content.Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("wechat_bridge", Context.MODE_PRIVATE);
    }
    
    /**
     * Register the MethodChannel handler.
     */
    public static final void register(io.flutter.embedding.engine.FlutterEngine flutterEngine,
            android.content.Context context) {
        // Only the application context is kept. Calling register again replaces it, but a client
        // already cached in api is reused.
        appContext = context.getApplicationContext();
        new MethodChannel(flutterEngine.getDartExecutor().binaryMessenger, CHANNEL)
                .setMethodCallHandler(WeChatChannel::handleMethodCall);
    }
    
    /**
     * A null method name or an unknown name ends in notImplemented. For "pay", arguments that are
     * not a Map are passed as null and later rejected as INVALID_ARGS.
     */
    private static final void dispatchMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "pay": {
                    Object arguments = call.arguments;
                    INSTANCE.pay(arguments instanceof Map ? (Map<?, ?>) arguments : null, result);
                    return;
                }
                case "consumePendingAuthResult":
                    INSTANCE.consumePendingAuth(result);
                    return;
                case "clearPendingAuthResult":
                    try {
                        WeChatAuthTransactionStore store = INSTANCE.authStore();
                        if (store != null) {
                            store.clearResult();
                        }
                        // Reports success even when no store exists yet, so clearing before
                        // register is a no-op rather than an error.
                        result.success(null);
                    } catch (IllegalStateException e) {
                        result.error("WECHAT_AUTH_STORAGE_FAILED", "Unable to clear WeChat auth result", null);
                    }
                    return;
                case "isInstalled":
                    result.success(INSTANCE.isWeChatInstalled());
                    return;
                case "sendAuth":
                    INSTANCE.sendAuth(result);
                    return;
                default:
                    break;
            }
        }
        result.notImplemented();
    }
    
    /**
     * The steps run in this order: check that WeChat is installed, check the store, reserve a
     * state with begin, then send. Success only means WeChat accepted the request. The code
     * arrives later through onAuthResponse and is collected by consumePendingAuthResult.
     */
    private final void sendAuth(io.flutter.plugin.common.MethodChannel.Result result) {
        IWXAPI wechat = wxApi();
        if (wechat == null || !wechat.isWXAppInstalled()) {
            result.error("WECHAT_NOT_INSTALLED", "WeChat is not installed", null);
            return;
        }
        WeChatAuthTransactionStore store = authStore();
        if (store == null) {
            result.error("WECHAT_NOT_READY", "WeChat bridge is not ready", null);
            return;
        }
        String state;
        try {
            state = store.begin();
        } catch (IllegalStateException e) {
            result.error("WECHAT_STATE_PERSIST_FAILED", "Unable to prepare WeChat auth", null);
            return;
        }
        // A null state means another auth request is still in progress.
        if (state == null) {
            result.error("WECHAT_BUSY", "A WeChat auth request is still pending", null);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = AUTH_SCOPE;
        req.state = state;
        boolean sent = false;
        try {
            sent = wechat.sendReq(req);
        } catch (RuntimeException ignored) {
            // Treated the same as a refused request.
        }
        if (!sent) {
            try {
                // The reserved state is released so this failed send does not keep later sendAuth
                // calls reporting busy. A cancel failure is reported instead of the send failure.
                store.cancel(state);
            } catch (IllegalStateException e) {
                result.error("WECHAT_AUTH_STORAGE_FAILED", "Unable to cancel WeChat auth", null);
                return;
            }
            result.error("WECHAT_SEND_FAILED", "WeChat refused the auth request", null);
            return;
        }
        result.success(Boolean.TRUE);
    }
    
    /**
     * Creates the client once with signature checking on, registers APP_ID and caches it. Later
     * calls return the cached client.
     */
    private final com.tencent.mm.opensdk.openapi.IWXAPI wxApi() {
        Context context = WeChatChannel.appContext;
        if (context == null) {
            return null;
        }
        IWXAPI existing = WeChatChannel.api;
        if (existing != null) {
            return existing;
        }
        IWXAPI created = WXAPIFactory.createWXAPI(context, APP_ID, true);
        created.registerApp(APP_ID);
        WeChatChannel.api = created;
        return created;
    }
    
    /**
     * Returns false before register. It may also create and cache the SDK client as a side effect.
     */
    public final boolean isWeChatInstalled() {
        IWXAPI wechat = wxApi();
        return wechat != null && wechat.isWXAppInstalled();
    }
}
