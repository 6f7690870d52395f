/*
 * Bridges a WebView page and the native app. The page calls the methods exposed under NAME with a
 * JSON string, and answers go back by running the page function named in that JSON's "callback"
 * field through jsCallback. init prepares the WebView, loads the configured URL, registers the
 * bridge and swaps between the page and an empty view when a main-frame load fails. Download, play
 * and playlist requests fetch a Works over Retrofit when needed, fetch a font for type 1 works,
 * then store or play the result and report to the page. mCallback carries a request JSON from
 * route or wxPay to the later result, and a showing mLoadingDialog turns away some overlapping
 * requests.
 */
package com.raltanor.spotled.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSONObject;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.activity.LoginActivity;
import com.raltanor.spotled.activity.MainActivity;
import com.raltanor.spotled.activity.SelectPlaylistActivity;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Font;
import com.raltanor.spotled.entity.FontUrl;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.User;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.entity.WxPay;
import com.raltanor.spotled.http.RetrofitClient;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.manager.ActivityManager;
import com.raltanor.spotled.task.SyncTask;
import com.raltanor.spotled.util.DataHolder;
import com.raltanor.spotled.util.PlayUtil;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.util.WorksUtil;
import com.raltanor.spotled.view.DownloadFontDialog;
import com.raltanor.spotled.view.LoadingDialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class JavascriptInterface implements JsInterface {

    /**
     * Global object name the page script uses to reach this bridge; init registers it with
     * addJavascriptInterface.
     */
    public static final String NAME = "QNative";

    /**
     * Page-side function names; executeJavascript wraps one as {"callback": name} so jsCallback
     * can invoke it like a reply.
     */
    private static final String HYBRID_GET_NOW_SIZE = "Hybrid.getNowSize";

    private static final String HYBRID_SET_USERINFO = "Hybrid.setUserInfo";

    private static final String HYBRID_SET_LANGUAGE = "Hybrid.setLanguage";

    private static final String HYBRID_DELETE_DOWN_IDS = "Hybrid.deleteDownIds";

    private static final String HYBRID_ADD_DOWN_ID = "Hybrid.addDownId";

    private Context mContext;
    private Activity mActivity;
    private Device mDevice;
    private LoadingDialog mLoadingDialog;

    private WebView mWebView;
    private View mEmptyView;
    private TextView mTextTitle;
    /**
     * True when the current main-frame load failed or no URL was available; onPageStarted resets
     * it for each new load.
     */
    private boolean isError = false;
    /**
     * Holds the whole request JSON, not just a function name; jsCallback parses it again to find
     * "callback".
     */
    private String mCallback;
    private String mCallbackParam;
    /**
     * Set on each downloadLedWork call from whether its "data" field is non-empty; addWorks reads
     * it to decide what the page is sent.
     */
    private boolean isWxPay = false;

    private OnClickListener listener;

    /**
     * Receives preview add and delete events from the page, always with a non-zero work id.
     */
    public interface OnClickListener {
        void onAdded(int worksId);
        void onDeleted(int worksId);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * The empty view is looked up inside the given view, while the title comes from the activity;
     * the page URL comes only from the config entry for key.
     */
    public JavascriptInterface(Activity activity, Context context, WebView webView, View view, String key) {
        this.mActivity = activity;
        this.mContext = context;
        this.mWebView = webView;
        this.mEmptyView = view.findViewById(R.id.empty_view);
        this.mTextTitle = activity.findViewById(R.id.tv_title);
        init(key, null);
    }

    /**
     * The empty view is looked up in the activity; url is used only when key is empty, because
     * init replaces it with the config value otherwise.
     */
    public JavascriptInterface(Activity activity, Context context, WebView webView, String key, String url) {
        this.mActivity = activity;
        this.mContext = context;
        this.mWebView = webView;
        this.mEmptyView = activity.findViewById(R.id.empty_view);
        this.mTextTitle = activity.findViewById(R.id.tv_title);
        init(key, url);
    }

    public void setTitleTextView(TextView textView) {
        mTextTitle = textView;
    }

    public void reload() {
        mWebView.reload();
    }

    public void executeGetNowSize(String size) {
        executeJavascript(HYBRID_GET_NOW_SIZE, size);
    }

    public void executeSetLanguage() {
        executeJavascript(HYBRID_SET_LANGUAGE, Utils.getLanguage());
    }

    public void executeSetUserInfo(User user) {
        executeJavascript(HYBRID_SET_USERINFO, userReplace(user));
    }

    /**
     * Sends {"id": worksId} to the page's Hybrid.deleteDownIds function.
     */
    public void executeDeleteDownIds(int worksId) {
        JSONObject obj = new JSONObject();
        obj.put("id", worksId);
        executeJavascript(HYBRID_DELETE_DOWN_IDS, obj.toJSONString());
    }

    /**
     * Example: executeAddDownId(7) runs Hybrid.addDownId('{"id":7}') in the page.
     */
    public void executeAddDownId(int worksId) {
        JSONObject obj = new JSONObject();
        obj.put("id", worksId);
        executeJavascript(HYBRID_ADD_DOWN_ID, obj.toJSONString());
    }

    /**
     * Gives native-initiated calls the same JSON shape the page sends, so one quoting and escaping
     * path serves both.
     */
    public void executeJavascript(String callback, String data) {
        JSONObject obj = new JSONObject();
        obj.put("callback", callback);
        jsCallback(obj.toJSONString(), data);
    }

    /**
     * Takes the WeChat pay result code. A cancel sends nothing. Success passes the stored wxPay
     * request JSON, which carries workId and a non-empty "data", into downloadLedWork, so that
     * download runs with isWxPay true. Any other code is sent to the page as a string, for example
     * '-1'.
     */
    public void wxPayCallback(int errCode) {
        if (!Utils.isEmptyString(mCallback)) {
            if (errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    downloadLedWork(mCallback);
                } else {
                    jsCallback(mCallback, String.valueOf(errCode));
                }
            }
        }
        // The stored callback is cleared in every case; downloadLedWork has already received its
        // own reference to the string.
        clearCallback();
    }

    public void clearCallback() {
        mCallback = "";
        mCallbackParam = "";
    }

    public void setDevice(Device device) {
        this.mDevice = device;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Hiding always works; showing happens only if the last load failed, so a healthy page is
     * never covered.
     */
    public void showEmpty(boolean show) {
        if (!show) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            if (isError) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Expects JSON with workId and optional "data" and "worksObj". A non-empty worksObj is parsed
     * and stored without a network call. Otherwise the work is fetched by id, and worksDownload
     * runs through SyncTask. A non-zero response code hides the dialog and shows the server
     * message.
     */
    @android.webkit.JavascriptInterface
    @Override
    public void downloadLedWork(String json) {
        JSONObject obj = JSONObject.parseObject(json);
        Integer workId = obj.getInteger("workId");
        String data = obj.getString("data");
        String worksObj = obj.getString("worksObj");

        // A showing dialog is treated as an earlier request still running, and this call returns
        // without any page callback.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }

        isWxPay = !Utils.isEmptyString(data);

        showLoadingDialog();
        Lifecycle owner = ApplicationContext.getInstance()
                .getLedService().getLifecycle();

        // The lifecycle owner read above is needed only on the network path below.
        if (!Utils.isEmptyString(worksObj)) {
            Works works = Utils.parseJsonToObj(worksObj, Works.class);
            new SyncTask(() -> worksDownload(works, json)).execute();
            return;
        }

        // The request is built on the UI thread and bound to the LED service's lifecycle through
        // RxScheduler.bindLifecycleDestroy.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RetrofitClient.getInstance().getApi()
                        .worksDownload(workId)
                        .compose(RxScheduler.Flo_io_main())
                        .as(RxScheduler.bindLifecycleDestroy(owner))
                        .subscribe(bean -> {
                            // Code 0 marks a successful response; any other code carries a message
                            // for the user.
                            if (bean.getCode() != 0) {
                                hideLoadingDialog();
                                ToastUtil.show(bean.getMsg());
                                return;
                            }

                            Works works = bean.getData();
                            new SyncTask(() -> worksDownload(works, json)).execute();
                        }, throwable -> {
                            hideLoadingDialog();
                        });
            }
        });
    }

    /**
     * Needs an available LED. It fetches the work by id, prepares it with WorksUtil.analysisWorks
     * and hands it to worksPlay. The loading dialog is hidden as soon as the response arrives;
     * playback shows its own progress.
     */
    @android.webkit.JavascriptInterface
    @Override
    public void showLedWork(String json) {
        JSONObject obj = JSONObject.parseObject(json);
        int workId = obj.getIntValue("workId");

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }

        showLoadingDialog();

        // The show posted above runs before this hide, because both go through the same UI-thread
        // queue in order.
        if (!Utils.isLEDAvailable(mContext)) {
            hideLoadingDialog();
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Lifecycle owner = ApplicationContext.getInstance()
                        .getLedService().getLifecycle();

                RetrofitClient.getInstance().getApi()
                        .worksDownload(workId)
                        .compose(RxScheduler.Flo_io_main())
                        .as(RxScheduler.bindLifecycleDestroy(owner))
                        .subscribe(base -> {
                            hideLoadingDialog();
                            if (base.getCode() != 0) {
                                ToastUtil.show(base.getMsg());
                                return;
                            }

                            Works works = base.getData();
                            WorksUtil.analysisWorks(works);
                            worksPlay(works);

                        }, throwable -> {
                            hideLoadingDialog();
                        });
            }
        });
    }

    /**
     * Sends the stored device as JSON, or an empty string when none is set; when an LED is
     * available, Utils.getDeviceParams replaces either value.
     */
    @android.webkit.JavascriptInterface
    @Override
    public void getBluetoothRowAndCol(String json) {
        String data = mDevice == null ? "" : Utils.toJSONString(mDevice);
        if (Utils.isLEDAvailable()) {
            data = Utils.getDeviceParams();
        }
        jsCallback(json, data);
    }

    @android.webkit.JavascriptInterface
    @Override
    public void getDownloadedItemsId(String json) {
        // Answers with {"ids":[...]} built from the ids the works manager holds.
        List<Integer> ids = ApplicationContext.getInstance()
                .getWorksManager().getWorksIds();

        JSONObject obj = new JSONObject();
        obj.put("ids", ids);
        jsCallback(json, obj.toJSONString());
    }

    @android.webkit.JavascriptInterface
    @Override
    public void getCurrentUser(String json) {
        User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
        // With no logged-in user the page gets "{}" rather than nothing.
        jsCallback(json, user == null ? new JSONObject().toJSONString() : userReplace(user));
    }

    /**
     * A missing or zero workId is ignored. A work already held locally goes straight to the
     * playlist picker. Otherwise it is fetched, downloaded, shown in the picker, and only then
     * stored. When storing returns 0, the LED setter is updated and the page is told the id.
     */
    @android.webkit.JavascriptInterface
    @Override
    public void addToPlaylist(String json) {
        JSONObject obj = JSONObject.parseObject(json);
        int workId = obj.getIntValue("workId");
        // getIntValue yields 0 for a missing field, so both cases stop here.
        if (workId == 0) {
            return;
        }

        showLoadingDialog();

        Works works = ApplicationContext.getInstance()
                .getWorksManager().getWorksOfWorksId(workId);
        if (works != null) {
            hideLoadingDialog();

            toSelectPlaylist(works);
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Lifecycle owner = ApplicationContext.getInstance()
                        .getLedService().getLifecycle();

                RetrofitClient.getInstance().getApi()
                        .worksDownload(workId)
                        .compose(RxScheduler.Flo_io_main())
                        .as(RxScheduler.bindLifecycleDestroy(owner))
                        .subscribe(base -> {
                            // Hidden whether or not the response code reports success.
                            Utils.hideLoadingDialog(mLoadingDialog);

                            if (base.getCode() != 0) {
                                Log.e("worksDownload", "error msg=" + base.getMsg());
                                return;
                            }

                            Works works = base.getData();
                            WorksUtil.downloadWorks(works);
                            // Returns false when the frame character check fails; the work is then
                            // neither stored nor reported.
                            boolean isSuccess = toSelectPlaylist(works);
                            if (isSuccess) {
                                int value = ApplicationContext.getInstance()
                                        .getWorksManager().addWorks(works);
                                // A value of 0 is the case treated as a successful add, here and
                                // in addWorks.
                                if (value == 0) {
                                    ApplicationContext.getInstance()
                                            .getLedSetter().updateWorks(works, 0);
                                    executeAddDownId(works.getWorksId());
                                }
                            }

                        }, throwable -> {
                            Utils.hideLoadingDialog(mLoadingDialog);
                        });
            }
        });
    }

    /**
     * Only forwards the id to the listener; nothing is stored or sent to the LED.
     */
    @android.webkit.JavascriptInterface
    @Override
    public void addToPlaylistPreview(String json) {
        JSONObject obj = JSONObject.parseObject(json);
        int workId = obj.getIntValue("workId");
        if (workId == 0) {
            return;
        }

        if (listener != null) {
            listener.onAdded(workId);
        }
    }

    @android.webkit.JavascriptInterface
    @Override
    public void deleteFromPlaylistPreview(String json) {
        JSONObject obj = JSONObject.parseObject(json);
        int workId = obj.getIntValue("workId");
        if (workId == 0) {
            return;
        }

        if (listener != null) {
            listener.onDeleted(workId);
        }
    }

    @android.webkit.JavascriptInterface
    @Override
    public void getAPPVersion(String json) {
        // The page receives the version name as a plain string, not as JSON.
        jsCallback(json, Utils.getVersionName(mActivity));
    }

    @android.webkit.JavascriptInterface
    @Override
    public void getAppName(String json) {
        // The strings come from resources, so the page receives them in the app's current locale.
        JSONObject obj = new JSONObject();
        obj.put("appName", mContext.getString(R.string.app_name));
        obj.put("description_one", mContext.getString(R.string.description_one));
        obj.put("description_two", mContext.getString(R.string.description_two));
        obj.put("description_three", mContext.getString(R.string.description_three));
        obj.put("description_four", mContext.getString(R.string.description_four));
        obj.put("description_five", mContext.getString(R.string.description_five));

        jsCallback(json, obj.toJSONString());
    }

    @android.webkit.JavascriptInterface
    @Override
    public void getAPPLanguage(String json) {
        String language = Utils.getLanguage();
        JSONObject obj = new JSONObject();
        obj.put("code", language);
        jsCallback(json, obj.toJSONString());
    }

    @android.webkit.JavascriptInterface
    @Override
    public void setNavigationTitle(String json) {
        // An empty or missing title is ignored, so the current title stays.
        JSONObject obj = JSONObject.parseObject(json);
        String title = obj.getString("title");
        if (Utils.isEmptyString(title)) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTextTitle.setText(title);
            }
        });
    }

    @android.webkit.JavascriptInterface
    @Override
    public void route(String json) {
        JSONObject obj = JSONObject.parseObject(json);
        String uri = obj.getString("uri");
        if (Utils.isEmptyString(uri)) {
            Log.e("route uri is null", json);
            return;
        }

        String callback = obj.getString("callback");
        if (!Utils.isEmptyString(callback)) {
            // The full request is kept so a later result can reach the page; it stays stored even
            // if a logged-in user ends the call early.
            mCallback = json;
        }

        if (uri.contains("led://auth/signin")) {
            User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
            if (user != null) {
                return;
            }

            startActivity(json, LoginActivity.class);
        }
    }

    @android.webkit.JavascriptInterface
    @Override
    public void closeWebView() {
        ActivityManager.getInstance().finishWebActivity();
    }

    @android.webkit.JavascriptInterface
    @Override
    public void clearCache() {
        // App caches are cleared on the bridge thread; WebView methods must run on the UI thread,
        // so the WebView part is posted.
        Utils.clearCache(mContext);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.clearCache(true);
                mWebView.clearFormData();
                mWebView.reload();
            }
        });
    }

    @android.webkit.JavascriptInterface
    @Override
    public void print(String json) {
        // Writes the "log" field to logcat at debug level.
        JSONObject obj = JSONObject.parseObject(json);
        String log = obj.getString("log");
        Log.d("------输出内容------", log);
    }

    @android.webkit.JavascriptInterface
    @Override
    public void toast(String json) {
        JSONObject obj = JSONObject.parseObject(json);
        String log = obj.getString("log");
        // An empty message shows no toast.
        if (Utils.isEmptyString(log)) {
            return;
        }

        ToastUtil.show(log);
    }

    @android.webkit.JavascriptInterface
    @Override
    public void showLoading(String json) {
        // Keeps a second dialog from stacking over a visible one.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }

        showLoadingDialog();
    }

    @android.webkit.JavascriptInterface
    @Override
    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            hideLoadingDialog();
        }
    }

    /**
     * Needs a non-zero workId and a "data" object that parses to a WxPay reporting success. It
     * checks that the WeChat app is installed, registers the app id, then sends a PayReq built
     * from the order fields. The outcome arrives later through wxPayCallback.
     */
    @android.webkit.JavascriptInterface
    @Override
    public void wxPay(String json) {
        JSONObject obj = JSONObject.parseObject(json);
        int workId = obj.getIntValue("workId");
        WxPay pay = Utils.parseJsonToObj(obj.getString("data"), WxPay.class);
        if (workId == 0 || pay == null) {
            return;
        }

        if (!pay.isSuccess()) {
            return;
        }

        // A null launch intent means the WeChat package is not installed, so no pay request is
        // sent.
        PackageManager manager = mActivity.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            ToastUtil.show("跳转微信支付失败");
            return;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(mContext, null);
        api.registerApp(pay.getAppid());

        PayReq req = new PayReq();
        req.appId = pay.getAppid();
        req.partnerId = pay.getPartnerId();
        req.prepayId = pay.getPrepayId(); //订单id
        req.packageValue = pay.getPkg();
        req.nonceStr = pay.getNonceStr();
        req.timeStamp = pay.getTimestamp();
        req.sign = pay.getSign();
        api.sendReq(req);

        // Saved only after the request is sent, so wxPayCallback can resume with this workId and
        // data.
        mCallback = json;
    }

    /**
     * A non-empty key takes priority over the url argument. An empty result switches to the empty
     * view. Tapping the empty view retries with loadUrl(key) when no URL was known at start, or
     * reloads otherwise. That choice is fixed at init through finalUrl.
     */
    private void init(String key, String url) {
        Utils.webSetting(mWebView);

        if (!Utils.isEmptyString(key)) {
            url = ApplicationContext.getInstance().getConfig(key);
        }

        mWebView.loadUrl(url);
        setWebViewClient();

        if (Utils.isEmptyString(url)) {
            isError(true);
        }

        mWebView.addJavascriptInterface(this, NAME);
        final String finalUrl = url;
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isEmptyString(finalUrl)) {
                    loadUrl(key);
                } else {
                    mWebView.reload();
                }
            }
        });

        // Runs on every layout pass so the main menu can follow the soft keyboard appearing or
        // going away.
        mWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                hideMenu();
            }
        });
    }

    /**
     * A link to the host of the page shown loads in the view, beside the bridge. Links to other
     * sites open in the browser.
     */
    private void openUrl(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // When nothing is loaded yet, String.valueOf gives "null", which parses with no host, so
        // every link then opens in the browser.
        if (host != null && host.equals(Uri.parse(String.valueOf(view.getUrl())).getHost())) {
            view.loadUrl(url);
        } else {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    private void setWebViewClient() {
        mWebView.setWebViewClient(new WebViewClient() {

            // The String form and the WebResourceRequest form both route through openUrl and
            // return true, so the WebView never loads a link on its own.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openUrl(view, url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                openUrl(view, request.getUrl().toString());
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e("onReceivedError", "Ok");
                Log.e("onReceivedError", "ErrorCode=" + error.getErrorCode());
                Log.e("onReceivedError", "Description=" + error.getDescription());

                // Failures of images, scripts and other sub-resources leave the page on screen.
                if (!request.isForMainFrame()) {
                    return;
                }

                // Only host lookup, connect and timeout failures show the empty view; other error
                // codes leave the page visible.
                switch (error.getErrorCode()) {
                    case WebViewClient.ERROR_HOST_LOOKUP:
                    case WebViewClient.ERROR_CONNECT:
                    case WebViewClient.ERROR_TIMEOUT:
                        isError(true);
                        break;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                Log.e("onReceivedSslError", "Ok");

                // Pages with an invalid certificate are never loaded
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("onPageStarted", "Ok");
                // A new load starts clean, so a reload after a failure can bring the page back.
                isError = false;
            }

            @Override
            public void onPageFinished (WebView view, String url){
                super.onPageFinished(view, url);
                Log.e("onPageFinished", "Ok");
                // Example: reload after a timeout. onPageStarted resets the flag, no error
                // follows, and isError(false) makes the WebView visible again.
                if (!isError) {
                    isError(false);
                }
            }
        });
    }

    /**
     * Takes a request JSON, not a function name, and does nothing if it is empty or has no
     * "callback". It builds javascript:fn('value') and runs it on the UI thread. Example: callback
     * "cb" with value {"a":"x'y"} runs cb('{"a":"x\'y"}'); a null value arrives as 'null'.
     */
    private void jsCallback(String json, final String value) {
        if (Utils.isEmptyString(json)) {
            return;
        }

        JSONObject obj = JSONObject.parseObject(json);
        String callback = obj.getString("callback");

        if (Utils.isEmptyString(callback)) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String script = "javascript:" + callback + "('" + escapeJs(value) + "')";
                System.out.println("script = " + script);
                mWebView.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // Once the script has run, the stored callback is cleared.
                        clearCallback();
                    }
                });
            }
        });
    }

    /**
     * Backslashes are doubled first, so the backslashes added for quotes and line breaks are not
     * doubled again. Example: a\b becomes a\\b, and it's becomes it\'s.
     */
    private static String escapeJs(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * With no configured URL and a working network, it fetches the configuration first; otherwise
     * it loads whatever the config holds.
     */
    private void loadUrl(String key) {
        String url = ApplicationContext.getInstance().getConfig(key);
        if (Utils.isEmptyString(url) && Utils.isNetwork(mContext)) {
            initConfiguration(key);
            return;
        }

        mWebView.loadUrl(url);
    }

    /**
     * On success it stores the configs and loads the URL for key. A failed response or error is
     * only logged, so the empty view stays.
     */
    private void initConfiguration(String key) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Lifecycle owner = ApplicationContext.getInstance()
                        .getLedService().getLifecycle();

                RetrofitClient.getInstance().getApi()
                        .initConfigs().compose(RxScheduler.Flo_io_main())
                        .as(RxScheduler.bindLifecycleDestroy(owner))
                        .subscribe(bean -> {
                            if (bean.getCode() != 0) {
                                Log.e("initConfigs", "error msg=" + bean.getMsg());
                                return;
                            }

                            Utils.initConfigs(bean.getData());

                            String url = ApplicationContext.getInstance().getConfig(key);
                            mWebView.loadUrl(url);
                        }, throwable -> {
                            System.out.println("throwable");
                        });
            }
        });
    }

    /**
     * The WebView and empty view are always set to opposite visibility.
     */
    private void isError(boolean error) {
        isError = error;
        mWebView.setVisibility(error ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(error ? View.VISIBLE : View.GONE);
    }

    /**
     * mLoadingDialog is assigned when the posted action runs, not when this method returns.
     */
    private void showLoadingDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingDialog = Utils.showLoadingDialog(mContext);
            }
        });
    }

    /**
     * Posted like the show, so it runs after any show queued earlier.
     */
    public void hideLoadingDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * The request JSON goes along as the "data" extra, so the started screen can read its
     * callback.
     */
    private void startActivity(String json, Class<?> cls) {
        Intent intent = new Intent(mContext, cls);
        intent.putExtra("data", json);
        mActivity.startActivity(intent);
    }

    /**
     * The frame character check runs only while an LED is available. The work reaches
     * SelectPlaylistActivity through DataHolder under "data", not through the intent.
     */
    private boolean toSelectPlaylist(Works works) {
        if (Utils.isLEDAvailable()) {
            boolean isSuccess = Utils.checkFramesCharacters(mContext, works);
            if (!isSuccess) {
                return false;
            }
        }

        DataHolder.getInstance().saveData("data", works);
        mActivity.startActivity(new Intent(mContext, SelectPlaylistActivity.class));

        return true;
    }

    /**
     * Stores the work and toasts the result code. In the pay flow the page always gets the code
     * string; otherwise it gets 'null' only on success. Example: isWxPay false and value 0 sends
     * cb('null'), updates the LED setter and calls addDownId; a non-zero value only shows the
     * toast.
     */
    private void addWorks(Works works, String json) {
        int value = ApplicationContext.getInstance()
                .getWorksManager().addWorks(works);
        ToastUtil.downloadToast(mContext, value);
        if (isWxPay) {
            jsCallback(json, String.valueOf(value));
        }
        hideLoadingDialog();

        if (value == 0) {
            ApplicationContext.getInstance()
                    .getLedSetter().updateWorks(works, 0);

            if (!isWxPay) {
                jsCallback(json, null);
            }

            executeAddDownId(works.getWorksId());
            Utils.executeAddDownId(works.getWorksId());
        }
    }

    /**
     * Copies the resolved font's URLs and row id into the work's own font. The display type comes
     * from the first item's first dot-matrix font when one exists, else 0. The work must have at
     * least one item.
     */
    private void setFonts(Works works, Font font) {
        FontUrl fontUrl = Utils.parseObject(font.getUrls(), FontUrl.class);
        // 先取默认字库，如果有CharacterString默认字库，则取CharacterString默认字库的显示类型
        Font[] fonts = works.getItems()[0].getDzkFonts();
        if (fonts != null && fonts.length > 0) {
            fontUrl.setCurrentType(fonts[0].getUrls().getCurrentType());
        } else {
            // 设置字库默认的显示类型
            fontUrl.setCurrentType(0);
        }

        works.getFont().setUrls(fontUrl);
        works.getFont().setRowId(font.getRowId());
        Utils.setFonts(works);
    }

    private void hideMenu() {
        Rect r = new Rect();
        mWebView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.height();
        int allHeight = Utils.getScreenHeight(mContext);

        // Without a main activity there is no menu to toggle.
        MainActivity activity = ActivityManager.getInstance().getMainActivity();
        if (activity == null) {
            return;
        }
        // The keyboard takes more than 100 px of the screen while it shows.
        boolean hide = visibleHeight < allHeight - 100;
        // Example: a 2000 px screen with 1200 px visible gives 1200 < 1900, so the menu hides;
        // with 1950 px visible it shows.
        activity.hideMenu(hide);
    }

    /**
     * Returns the user as JSON with a null or empty nickname turned into "" and straight quotes
     * swapped for typographic ones. For example, O'Neil becomes O’Neil, so the text cannot end the
     * quoted script argument.
     */
    private String userReplace(User user) {
        User u = Utils.parseObject(user, User.class);
        String name = Utils.isEmptyString(u.getNickname()) ? "" : u.getNickname();
        u.setNickname(name.replaceAll("'", "’").replaceAll("\"", "”"));
        return Utils.toJSONString(u);
    }

    /**
     * A null work shows a play-failure toast. A device mismatch or a failed character check stops
     * without a message. While an LED is available, the app's current device replaces the work's
     * device. Type 1 works need a font, taken from the font manager or downloaded first; other
     * types play as animation.
     */
    private void worksPlay(Works works) {
        if (works == null) {
            ToastUtil.playFailedToast(mContext);
            return;
        }

        boolean bool = Utils.isMatch(mContext, works.getDevice());
        if (!bool) {
            return;
        }

        boolean isSuccess = Utils.checkFramesCharacters(mContext, works);
        if (!isSuccess) {
            return;
        }

        if (Utils.isLEDAvailable()) {
            Device device = ApplicationContext.getInstance().getDevice();
            works.setDevice(device);
        }

        if (works.getType() != 1) {
            playAnimation(works);
            return;
        }

        Font font = ApplicationContext.getInstance().getFontManager().getFont(works.getFont());
        if (font != null) {
            setFonts(works, font);
            playCharacterString(works);
            return;
        }

        DownloadFontDialog dialog = new DownloadFontDialog(mContext);
        dialog.setListener(new DownloadFontDialog.DownloadFontListener() {
            @Override
            public void onDownloadDone(int errCode, Font font) {
                // Hidden here too because the font download may finish after the fetch already hid
                // it.
                hideLoadingDialog();
                if (errCode != 0) {
                    String msg = "Failed to download " + errCode;
                    Utils.showPromptDialog(mContext, msg);
                    return;
                }

                setFonts(works, font);
                playCharacterString(works);
            }
        });
        dialog.downloadFont(works.getFont());
    }

    /**
     * Runs through SyncTask after the work is known. Non-type-1 works are stored directly. Type 1
     * works are stored once their font is found locally or downloaded.
     */
    private void worksDownload(Works works, String json) {
        WorksUtil.downloadWorks(works);

        if (works.getType() != 1) {
            addWorks(works, json);
            return;
        }

        Font font = works.getFont();
        Font f = ApplicationContext.getInstance().getFontManager().getFont(font);
        if (f != null) {
            setFonts(works, f);
            addWorks(works, json);
            return;
        }

        // The font dialog is a view, so it is created on the UI thread.
        mActivity.runOnUiThread(() -> {
            showDownloadFontDialog(works, json);
        });
    }

    /**
     * On failure the user sees the error code, the loading dialog is hidden and the page gets no
     * callback. On success the font is applied and the work stored.
     */
    private void showDownloadFontDialog(Works works, String json) {
        DownloadFontDialog dialog = new DownloadFontDialog(mContext);
        dialog.setListener(new DownloadFontDialog.DownloadFontListener() {
            @Override
            public void onDownloadDone(int errCode, Font font) {
                if (errCode != 0) {
                    String msg = "Failed to download " + errCode;
                    Utils.showPromptDialog(mContext, msg);
                    hideLoadingDialog();
                    return;
                }

                setFonts(works, font);
                addWorks(works, json);
            }
        });
        dialog.downloadFont(works.getFont());
    }

    /**
     * Progress shows at once; after a 200 ms timer the animation is sent, and callback hides the
     * loading dialog when PlayUtil runs it.
     */
    private void playAnimation(Works works) {
        ApplicationContext.getInstance().getLedSetter().showProgress(mContext);
        Lifecycle owner = ApplicationContext.getInstance()
                .getLedService().getLifecycle();

        Observable.timer(200, TimeUnit.MILLISECONDS)
                .compose(RxScheduler.Obs_single_main())
                .as(RxScheduler.bindLifecycleDestroy(owner))
                .subscribe(aLong -> {
                    PlayUtil.playAnimation(mContext, works, callback);
                }, throwable -> {
                });
    }

    private void playCharacterString(Works works) {
        ApplicationContext.getInstance().getLedSetter().showProgress(mContext);
        Lifecycle owner = ApplicationContext.getInstance()
                .getLedService().getLifecycle();

        Observable.timer(200, TimeUnit.MILLISECONDS)
                .compose(RxScheduler.Obs_single_main())
                .as(RxScheduler.bindLifecycleDestroy(owner))
                .subscribe(aLong -> {
                    // Only the first item is sent for a character string work.
                    SingleWork item = works.getItems()[0];
                    PlayUtil.playCharacterString(mContext,
                            works.getDevice(), item, works.getKeepTime(), callback);
                }, throwable -> {
                });
    }

    /**
     * Shared by both play paths and passed to PlayUtil so playback can close the loading dialog.
     */
    private Runnable callback = new Runnable() {
        @Override
        public void run() {
            hideLoadingDialog();
        }
    };
}
