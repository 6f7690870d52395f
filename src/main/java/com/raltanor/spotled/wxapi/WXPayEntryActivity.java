/*
 * Receives WeChat's answer to a pay request. onCreate and onNewIntent both pass the incoming
 * intent to the SDK handler, which calls onResp with the result. onResp forwards a pay result's
 * error code to the square page's JavaScript bridge and then closes the activity. The activity
 * shows nothing of its own, and it finishes at once whenever the SDK does not accept an intent.
 */
package com.raltanor.spotled.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.js.JavascriptInterface;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat pay result. WeChat starts this activity (the app's wxapi.WXPayEntryActivity) after a
 * pay request; the PayResp's error code goes to the square page through
 * JavascriptInterface.wxPayCallback.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest intent when an existing instance is
        // reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A response of another type, or a pay result that arrives when no square bridge is
        // registered, is dropped without a callback. The activity finishes in every case.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            JavascriptInterface squareJavascriptInterface = ApplicationContext.getInstance().getSquareJavascriptInterface();
            if (squareJavascriptInterface != null) {
                squareJavascriptInterface.wxPayCallback(resp.errCode);
            }
        }
        finish();
    }
}
