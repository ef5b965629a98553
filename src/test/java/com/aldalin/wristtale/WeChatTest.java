package com.aldalin.wristtale;

import static org.junit.Assert.assertEquals;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    private static final String WECHAT = "com.example.wristtale/wechat";
    private static final String PAYMENT = MainActivity.PAYMENT_CHANNEL;

    private static Dart withWeChat() {
        Dart dart = new Dart();
        WeChatApp.install(dart.activity.getApplication());
        return dart;
    }

    private static Map<String, Object> payment() {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("appId", "wx0123456789abcdef");
        args.put("partnerId", "1900000109");
        args.put("prepayId", "wx201410272009395522657a690389285100");
        args.put("packageValue", "Sign=WXPay");
        args.put("nonceStr", "5K8264ILTKCH16CQ2502SI8ZNMTM67VS");
        args.put("timeStamp", "1412000000");
        args.put("paySign", "oR9d8PuhnIc+YZ8cBHFCwfgpaK9gd7vaRvkYD7rthRAZ");
        return args;
    }

    @Test
    public void withoutWeChatNothingIsSent() {
        Dart dart = new Dart();
        // Without install() there is no WeChat package, so both requests are refused before
        // anything is sent.
        assertEquals(false, dart.call(WECHAT, "isInstalled", null).value);
        assertEquals("WECHAT_NOT_INSTALLED", dart.call(WECHAT, "sendAuth", null).code);
        assertEquals("WECHAT_NOT_INSTALLED", dart.call(WECHAT, "pay", payment()).code);
    }

    @Test
    public void signInCancelledInWeChat() {
        Dart dart = withWeChat();
        assertEquals(true, dart.call(WECHAT, "isInstalled", null).value);
        assertEquals(true, dart.call(WECHAT, "sendAuth", null).value);
        Dart.Reply reply = dart.call(WECHAT, "consumePendingAuthResult", null);
        // The default answer is cancelled. This read consumes the result, so the next read gives
        // null.
        assertEquals("WECHAT_AUTH_CANCELLED", reply.code);
        assertEquals(null, dart.call(WECHAT, "consumePendingAuthResult", null).value);
    }

    @Test
    public void signInAnsweredWithCode() {
        Dart dart = withWeChat();
        WeChatApp.answerAuth(BaseResp.ErrCode.ERR_OK, "081AbcCode");
        assertEquals(true, dart.call(WECHAT, "sendAuth", null).value);
        assertEquals("081AbcCode", dart.call(WECHAT, "consumePendingAuthResult", null).value);
    }

    @Test
    public void secondSignInWhileOneIsPendingIsBusy() {
        Dart dart = withWeChat();
        WeChatApp.stayOpen();
        assertEquals(true, dart.call(WECHAT, "sendAuth", null).value);
        // stayOpen() leaves the first sign-in unanswered, so it stays pending and the second is
        // refused.
        assertEquals("WECHAT_BUSY", dart.call(WECHAT, "sendAuth", null).code);
        // Nothing was answered, so there is no result to consume.
        assertEquals(null, dart.call(WECHAT, "consumePendingAuthResult", null).value);
    }

    @Test
    public void payWithAMissingFieldIsRefused() {
        Dart dart = withWeChat();
        Map<String, Object> args = payment();
        args.remove("paySign");
        Dart.Reply reply = dart.call(WECHAT, "pay", args);
        assertEquals("INVALID_ARGS", reply.code);
    }

    @Test
    public void payAnsweredUnpaid() {
        Dart dart = withWeChat();
        Dart.Reply reply = dart.call(WECHAT, "pay", payment());
        assertEquals("success", reply.kind);
        Map<?, ?> answer = (Map<?, ?>) reply.value;
        // A cancelled payment still comes back as a success reply that carries WeChat's error
        // code.
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, answer.get("errCode"));
        assertEquals("", answer.get("errMessage"));
    }

    @Test
    public void payAndAuthRepliesOfThePaymentChannel() {
        Dart dart = new Dart();
        assertEquals("PAY_UNAVAILABLE", dart.call(PAYMENT, "pay", null).code);
        assertEquals("ALIPAY_UNAVAILABLE", dart.call(PAYMENT, "alipay", null).code);
        Map<String, Object> auth = new LinkedHashMap<>();
        auth.put("authInfo", "apiname=com.alipay.account.auth&app_id=2021000000000000&sign=abc");
        assertEquals("AUTH_CANCELLED", dart.call(PAYMENT, "auth", auth).code);
        auth.put("authInfo", "not an auth info");
        // An authInfo that parses ends cancelled. One that does not parse is refused before that.
        assertEquals("AUTH_PARSE_ERROR", dart.call(PAYMENT, "auth", auth).code);
        assertEquals("notImplemented", dart.call(PAYMENT, "refund", null).kind);
    }
}
