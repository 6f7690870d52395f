/*
 * Lists the operations a web page can ask of the native app. Each one takes its argument as a
 * single string, such as JSON text, an id, a URL or layout text, and returns nothing, so any
 * result has to reach the page by some other route.
 */
package com.raltanor.spotled.js;

public interface JsInterface {


    /**
     * 打印消息
     */
    void print(String json);

    /**
     * 显示状态框
     */
    void showLoading(String layoutXml);

    /**
     * 隐藏状态框
     */
    void hideLoading();

    /**
     * 设置导航栏标题
     */
    void setNavigationTitle(String layoutXml);

    /**
     * 获取缓存中已下载的id
     */
    void getDownloadedItemsId(String blank);

    /**
     * Toast中间消息
     */
    void toast(String text);

    /**
     * 下载作品到缓存
     */
    void downloadLedWork(String json);

    /**
     * 显示作品
     */
    void showLedWork(String json);

    /**
     * 添加到播放列表
     */
    void addToPlaylist(String id);
    /**
     * The preview add and remove calls take JSON text, unlike addToPlaylist, which takes an id.
     */
    void addToPlaylistPreview(String json);
    void deleteFromPlaylistPreview(String json);

    /**
     * 清除缓存
     */
    void clearCache();


    /**
     * 页面跳转
     */
    void route(String url);


    void closeWebView();

    /**
     * 微信支付
     */
    void wxPay(String payArg);


    /**
     * 获取当前用户
     */
    void getCurrentUser(String key);

    void getAppName(String params);

    void getAPPVersion(String params);

    void getAPPLanguage(String params);

    void getBluetoothRowAndCol(String params);

}
