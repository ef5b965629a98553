/*
 * Receives the intents WeChat sends back after a payment and passes them to its own lazily built
 * SDK client. A PayResp is forwarded to WeChatChannel.onPayResponse, which answers the waiting
 * Flutter pay call. The responded flag links onResp and onDestroy: if the activity is destroyed
 * before any response, it reports a cancelled payment instead. This includes the case where
 * deliver fails and the activity finishes at once.
 */
package com.aldalin.wristtale.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aldalin.wristtale.wechat.WeChatChannel;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import kotlin.Lazy;
import kotlin.LazyKt;

import unnamed.IndexedSupplier;

public final class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Set by onResp for any response type. Once it is set, onDestroy sends nothing.
     */
    private boolean responded;
    private final Lazy api;
    
    public WXPayEntryActivity() {
        super();
        api = LazyKt.lazy(new IndexedSupplier(2, this));
    }
    
    public static IWXAPI createApi(WXPayEntryActivity activity) {
        return newRegisteredApi(activity);
    }
    
    private static final IWXAPI newRegisteredApi(WXPayEntryActivity activity) {
        IWXAPI wechat = WXAPIFactory.createWXAPI(activity, WeChatChannel.APP_ID, true);
        wechat.registerApp(WeChatChannel.APP_ID);
        return wechat;
    }
    
    private final IWXAPI getApi() {
        return (IWXAPI) api.getValue();
    }
    
    /**
     * Returns false for a null intent, an unhandled intent or any exception, which is printed. The
     * caller then finishes the activity, and onDestroy reports a cancellation.
     */
    private final boolean deliver(Intent intent) {
        if (intent == null) {
            return false;
        }
        try {
            return getApi().handleIntent(intent, this);
        } catch (Exception e) {
            System.out.println("[WeChat] pay handleIntent failed: " + e.getMessage());
            return false;
        }
    }
    
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!deliver(getIntent())) {
            finish();
        }
    }
    
    @Override
    public void onDestroy() {
        // Closing without any response is reported as a cancelled payment.
        if (!responded) {
            Context applicationContext = getApplicationContext();
            // For example, closing with no response sends {"errCode": ERR_USER_CANCEL,
            // "errMessage": "cancelled"} to the waiting pay call, and records the same code in
            // preferences.
            WeChatChannel.onPayResponse(applicationContext, BaseResp.ErrCode.ERR_USER_CANCEL, "cancelled");
        }
        super.onDestroy();
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!deliver(intent)) {
            finish();
        }
    }
    
    @Override
    public void onReq(BaseReq req) {
        finish();
    }
    
    @Override
    public void onResp(BaseResp resp) {
        // The flag is set before the type check, so a non-pay response also suppresses the
        // cancellation report in onDestroy.
        responded = true;
        PayResp payResp = resp instanceof PayResp ? (PayResp) resp : null;
        if (payResp == null) {
            finish();
            return;
        }
        System.out.println("[WeChat] pay errCode=" + payResp.errCode);
        Context applicationContext = getApplicationContext();
        // The SDK's errStr may be null, and onPayResponse turns a null into an empty message.
        WeChatChannel.onPayResponse(applicationContext, payResp.errCode, payResp.errStr);
        finish();
    }
}
