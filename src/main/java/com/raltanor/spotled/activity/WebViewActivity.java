/*
 * Hosts a WebView whose behavior is handed to JavascriptInterface, built from the launch intent's
 * "data" and "url" extras. The cl_title view is always hidden, and the layout title is also hidden
 * when "data" is non-empty. After setup, the activity registers itself with ActivityManager as a
 * web activity.
 */
package com.raltanor.spotled.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.js.JavascriptInterface;
import com.raltanor.spotled.manager.ActivityManager;
import com.raltanor.spotled.util.Utils;

public class WebViewActivity extends BaseActivity {
    private WebView mWebView;
    private JavascriptInterface mJavascriptInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        // Registration happens after initViews, whether or not an interface was created.
        ActivityManager.getInstance().addWebActivity(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_webview;
    }

    @Override
    protected int getTitleBar() {
        return R.string.app_name;
    }

    private void initViews() {
        findViewById(R.id.cl_title).setVisibility(View.GONE);

        mWebView = findViewById(R.id.web_view);

        Bundle bundle = getIntent().getExtras();
        // Without extras no interface is created, so mJavascriptInterface stays null.
        if (bundle == null) {
            return;
        }
        String function = bundle.getString("data");
        // 传入了值时隐藏标题栏
        if (!Utils.isEmptyString(function)) {
            hideLayoutTitle();
        }
        String url = bundle.getString("url");
        // Receives the activity twice, the WebView, the "data" value as the function and the URL.
        mJavascriptInterface = new JavascriptInterface(this, this, mWebView, function, url);
    }
}
