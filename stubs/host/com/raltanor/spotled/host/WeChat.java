package com.raltanor.spotled.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the WeChat app, the payment service behind the WeChat SDK
 * (com.tencent.mm.opensdk), test-side only. install() puts WeChat on the phone: package
 * com.tencent.mm with WeChat's signing certificate (the one the SDK checks, read from the SDK),
 * a launcher activity, and PayActivity as the pay entry the SDK reads from WeChat's meta-data.
 * The SDK's IWXAPI.sendReq(PayReq) then starts PayActivity; started (e.g. by Phone.next()), it
 * answers every pay request unpaid the way WeChat delivers results: an intent to the calling
 * app's .wxapi.WXPayEntryActivity carrying the PayResp bundle and the SDK's message extras
 * (token, sender package, checksum), which the app's IWXAPI.handleIntent accepts. Nothing is
 * charged.
 */
public class WeChat {

    public static final String PACKAGE = "com.tencent.mm";

    /** Whether answers are ERR_USER_CANCEL (-2) rather than ERR_COMM (-1); never paid. */
    private static volatile boolean cancel;

    /** The pay requests WeChat was sent, in order. */
    public static final List<PayReq> requests = new CopyOnWriteArrayList<>();

    /** Installs WeChat on the phone (no requests yet, answers ERR_COMM). */
    public static void install(Context context) throws ReflectiveOperationException {
        requests.clear();
        cancel = false;
        java.lang.reflect.Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                PayActivity.class.getName());
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.installPackage(info);
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".ui.LauncherUI");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
        ActivityInfo pay = packageManager.addActivityIfNotPresent(new ComponentName(PACKAGE, PayActivity.class.getName()));
        pay.exported = true;
    }

    /** From here on the user cancels each payment (ERR_USER_CANCEL) instead of its failing. */
    public static void cancelPayments() {
        cancel = true;
    }

    /** WeChat's pay screen: answers the request it was started with, unpaid, and closes. */
    public static class PayActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent request = getIntent();
            PayReq pay = new PayReq();
            pay.fromBundle(request.getExtras());
            requests.add(pay);
            String caller = request.getStringExtra("_mmessage_appPackage");

            PayResp resp = new PayResp();
            resp.errCode = cancel ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_COMM;
            resp.prepayId = pay.prepayId;
            resp.extData = pay.extData;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            String content = "weixin://sendresp?appid=" + pay.appId;
            Intent answer = new Intent();
            answer.setClassName(caller, caller + ".wxapi.WXPayEntryActivity");
            answer.putExtras(bundle);
            answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
            answer.putExtra("_mmessage_content", content);
            answer.putExtra("_mmessage_sdkVersion", Build.SDK_INT);
            answer.putExtra("_mmessage_appPackage", PACKAGE);
            answer.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, PACKAGE));
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(answer);
            finish();
        }
    }
}
