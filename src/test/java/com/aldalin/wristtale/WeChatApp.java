package com.aldalin.wristtale;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Stand-in for the WeChat app (package com.tencent.mm), which the real WeChat OpenSDK in the app
 * talks to. install() adds the package, signed with WeChat's certificate (the SDK accepts no
 * other) and naming its pay entry in its metadata as WeChat does, and watches the activities the
 * app starts. A request the SDK sends to WeChat is answered as WeChat answers it: by starting the
 * app's own &lt;package&gt;.wxapi.WXEntryActivity (sign-in) or WXPayEntryActivity (pay) with the
 * response, on the main thread. Sign-in answers cancelled unless a test sets another answer for
 * the next sign-in; pay always answers unpaid (cancelled); with stayOpen() the user stays in
 * WeChat and the next request gets no answer.
 */
public final class WeChatApp {
    public static final String PACKAGE = "com.tencent.mm";
    /** The stand-in's pay activity, which WeChat names to the SDK in its metadata. */
    static final String PAY_ENTRY = "com.tencent.mm.plugin.wallet.pay.ui.PayEntryUI";
    static final int SDK_VERSION = 638058496;

    private static int authErrCode;
    private static String authCode;
    private static boolean stayOpen;

    private WeChatApp() {
    }

    public static void install(Application app) {
        // Every install starts from the default answers: sign-in cancelled, and WeChat closes
        // after each request.
        authErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        authCode = null;
        stayOpen = false;
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        // The SDK's own certificate constant, so the package passes the SDK's signature check.
        info.signatures = new Signature[] {new Signature(certificate())};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", SDK_VERSION);
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                ComponentName target = intent.getComponent();
                // Only starts aimed at the WeChat package are answered. Any other start goes on as
                // usual.
                if (target == null || !PACKAGE.equals(target.getPackageName())) {
                    return null;
                }
                // Copied now, because the answer runs later on the main looper, after the SDK's
                // call has returned.
                Bundle request = new Bundle(intent.getExtras());
                new Handler(Looper.getMainLooper()).post(() -> answer(request));
                // Returning a result here stops the real start and reports success to the SDK.
                return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
            }
        });
    }

    /** The next sign-in is answered with this error code (0 = signed in) and code. */
    public static void answerAuth(int errCode, String code) {
        authErrCode = errCode;
        authCode = code;
    }

    /** The user stays in WeChat: the next request gets no answer. */
    public static void stayOpen() {
        stayOpen = true;
    }

    /** WeChat's signing certificate, as the SDK checks it. */
    private static String certificate() {
        try {
            java.lang.reflect.Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                    .getDeclaredField("WX_APP_SIGNATURE");
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(Bundle request) {
        if (stayOpen) {
            // This holds for one request only; the request after it is answered again.
            stayOpen = false;
            return;
        }
        String appPackage = request.getString("_mmessage_appPackage");
        BaseResp response;
        String entry;
        int type = request.getInt("_wxapi_command_type");
        // Command type 1 is read as a sign-in and 5 as pay. Any other request gets no answer.
        if (type == 1) {
            SendAuth.Req req = new SendAuth.Req(request);
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.state = req.state;
            // The code is only given with ERR_OK, so a failed sign-in never carries one.
            resp.code = authErrCode == BaseResp.ErrCode.ERR_OK ? authCode : null;
            resp.errCode = authErrCode;
            response = resp;
            entry = appPackage + ".wxapi.WXEntryActivity";
            // Back to the default, so a set answer applies to one sign-in only.
            authErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            authCode = null;
        } else if (type == 5) {
            PayReq req = new PayReq();
            req.fromBundle(request);
            PayResp resp = new PayResp();
            resp.prepayId = req.prepayId;
            resp.extData = req.extData;
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            response = resp;
            entry = appPackage + ".wxapi.WXPayEntryActivity";
        } else {
            return;
        }
        Bundle extras = new Bundle();
        response.toBundle(extras);
        Intent intent = new Intent().setClassName(appPackage, entry).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", SDK_VERSION)
                .putExtra("_mmessage_appPackage", PACKAGE)
                // The message checksum WeChat and the SDK share.
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, SDK_VERSION, PACKAGE))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Class<? extends Activity> activity;
        try {
            activity = Class.forName(entry).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // An app without this entry class gets no answer.
            return;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
        // An entry activity that finished itself while being set up is taken through the rest of
        // its lifecycle.
        if (controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        }
    }
}
