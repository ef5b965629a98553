/*
 * Receives the intents WeChat sends back after a login request and hands them to its own SDK
 * client, which calls onReq or onResp on this activity. Auth responses are forwarded to
 * WeChatChannel.onAuthResponse with the application context, and every path ends by closing the
 * activity. The client is held in a Kotlin Lazy and built on the first getApi call.
 */
package com.aldalin.wristtale.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aldalin.wristtale.wechat.WeChatChannel;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import kotlin.Lazy;
import kotlin.LazyKt;

import unnamed.IndexedSupplier;

public final class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private final Lazy api;
    
    public WXEntryActivity() {
        super();
        api = LazyKt.lazy(new IndexedSupplier(1, this));
    }
    
    public static IWXAPI createApi(WXEntryActivity activity) {
        return newRegisteredApi(activity);
    }
    
    /**
     * Uses the activity as the context, with signature checking on and the same APP_ID as
     * WeChatChannel, but builds a separate client for each activity.
     */
    private static final IWXAPI newRegisteredApi(WXEntryActivity activity) {
        IWXAPI wechat = WXAPIFactory.createWXAPI(activity, WeChatChannel.APP_ID, true);
        wechat.registerApp(WeChatChannel.APP_ID);
        return wechat;
    }
    
    private final IWXAPI getApi() {
        return (IWXAPI) api.getValue();
    }
    
    /**
     * Returns false for a null intent, for an intent the SDK does not handle, or when handleIntent
     * throws, in which case the message is printed. Callers then close the activity.
     */
    private final boolean deliver(Intent intent) {
        if (intent == null) {
            return false;
        }
        try {
            return getApi().handleIntent(intent, this);
        } catch (Exception e) {
            System.out.println("[WeChat] handleIntent failed: " + e.getMessage());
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
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the latest delivery.
        setIntent(intent);
        if (!deliver(intent)) {
            finish();
        }
    }
    
    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not acted on, so the activity just closes.
        finish();
    }
    
    @Override
    public void onResp(BaseResp resp) {
        // Only SendAuth.Resp is forwarded. Other response types are logged by class name and
        // dropped.
        SendAuth.Resp authResp = resp instanceof SendAuth.Resp ? (SendAuth.Resp) resp : null;
        if (authResp == null) {
            System.out.println("[WeChat] WXEntryActivity got a non-auth response: "
                    + (resp != null ? resp.getClass().getName() : null));
            finish();
            return;
        }
        Context applicationContext = getApplicationContext();
        // The application context is passed because this activity finishes right after the call.
        WeChatChannel.onAuthResponse(applicationContext, authResp.state, authResp.code, authResp.errCode, authResp.errStr);
        finish();
    }
}
