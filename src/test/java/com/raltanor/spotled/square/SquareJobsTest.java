/*
 * Drives the app under Robolectric from a fresh boot. Tests reach a WebView, call the
 * JavascriptInterface it registered the way the page would, then check what the app stores,
 * starts, shows or evaluates back into the page. Every test calls start() first, which also clears
 * the script log that the PageWebView shadow shares across tests. openSquare() must run after
 * start() before web or page are read. Helpers build the works JSON that the backend serves and
 * wait for exact scripts, and the AI polling test swaps RxJava's computation scheduler and
 * restores it in a finally block.
 */
package com.raltanor.spotled.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.activity.AIActivity;
import com.raltanor.spotled.activity.AboutUsActivity;
import com.raltanor.spotled.activity.LoginActivity;
import com.raltanor.spotled.activity.MainActivity;
import com.raltanor.spotled.activity.MaterialListActivity;
import com.raltanor.spotled.activity.PictureClipActivity;
import com.raltanor.spotled.activity.SelectPlaylistActivity;
import com.raltanor.spotled.activity.SelectWorkActivity;
import com.raltanor.spotled.activity.WebViewActivity;
import com.raltanor.spotled.adapter.ImageAdapter;
import com.raltanor.spotled.entity.Font;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.host.BackendServer;
import com.raltanor.spotled.host.LedDevice;
import com.raltanor.spotled.host.Phone;
import com.raltanor.spotled.host.WeChat;
import com.raltanor.spotled.js.JavascriptInterface;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.wxapi.WXPayEntryActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The square's web page and its JavaScript bridge, the Mine tab's web pages, WeChat pay and AI
 * pictures, from the app's start against the stand-ins. WebView runs no script here: the tests
 * call the bridge the page was given with the JSON the page would send, and read back the scripts
 * the app evaluates in the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SquareJobsTest.PageWebView.class)
public class SquareJobsTest {

    /**
     * phone and backend are replaced on each start() call, so tests share no state through these
     * fields.
     */
    private Phone phone;
    private BackendServer backend;
    private MainActivity main;
    /**
     * web and page stay null until openSquare() sets them from the main activity's square tab.
     */
    private WebView web;
    private JavascriptInterface page;

    @Test
    public void downloadLedWorkStoresTheServersWorkAndCallsBack() {
        start();
        // The works is 16 rows by 32 columns, so the stored device's column count checked below is
        // 32.
        int id = backend.addWorks(graffiti("heart", 16, 32));
        openSquare();
        assertLoaded(web, "LED_COMMUNITY");

        // The bridge takes the page's JSON as a string; callback names the page function the app
        // must call back, here expected with 'null' once the download ends.
        page.downloadLedWork("{\"workId\":" + id + ",\"callback\":\"onDownloaded\"}");
        // The test waits for the addDownId script before checking the callback and the store,
        // since the call may return before the download is done.
        awaitScript("javascript:Hybrid.addDownId('{\"id\":" + id + "}')");
        assertTrue(PageWebView.scripts.contains("javascript:onDownloaded('null')"));
        Works works = ApplicationContext.getInstance().getWorksManager().getWorksOfWorksId(id);
        assertEquals("heart", works.getName());
        assertEquals(32, works.getDevice().getCol());
        assertNotNull(works.getImage());

        // After the one download, the id list must hold exactly that id in its ids array.
        page.getDownloadedItemsId("{\"callback\":\"onIds\"}");
        awaitScript("javascript:onIds('{\"ids\":[" + id + "]}')");
    }

    @Test
    public void downloadingATextWorkFetchesItsFont() {
        start();
        // Font 2 is read from the backend and embedded in the works; after the download the store
        // must hold that single font.
        JSONObject font = backend.getFont(2);
        int id = backend.addWorks(text("HI", font, 16, 32));
        openSquare();

        page.downloadLedWork("{\"workId\":" + id + ",\"callback\":\"onDownloaded\"}");
        awaitScript("javascript:Hybrid.addDownId('{\"id\":" + id + "}')");
        List<Font> fonts = ApplicationContext.getInstance().getFontManager().getFontAll();
        assertEquals(1, fonts.size());
        assertEquals(2, fonts.get(0).getId());
        Works works = ApplicationContext.getInstance().getWorksManager().getWorksOfWorksId(id);
        // The item's first dzkFonts entry must point at the stored font's row and keep currentType
        // 1, which text() set on its urls.
        Font itemFont = works.getItems()[0].getDzkFonts()[0];
        assertEquals(fonts.get(0).getRowId(), itemFont.getRowId());
        assertEquals(1, itemFont.getUrls().getCurrentType());
    }

    @Test
    public void showLedWorkPlaysOnlyOnASignOfTheWorksSize() {
        LedDevice led = new LedDevice("C0:11:22:33:44:55", "LED-SIGN");
        start(led);
        // The sign reports 16 rows and 32 columns, so fits is 16 by 32 and wider is 16 by 64; only
        // the first matches the sign.
        int fits = backend.addWorks(graffiti("fits", led.rows, led.cols));
        int wider = backend.addWorks(graffiti("wider", led.rows, led.cols * 2));
        openSquare();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_works);
        phone.idle();
        phone.connect(main, led);
        // the page hears the connected sign's size
        awaitScript("javascript:Hybrid.getNowSize('{\"col\":32,\"row\":16,\"connect\":true}')");

        page.showLedWork("{\"workId\":" + fits + "}");
        // Once the first object has arrived, the 300 ms pause lets the rest of the transfer come
        // in before the count is taken.
        phone.waitFor(() -> !led.objects.isEmpty(), 5000);
        phone.settle(300);
        // a frame animation of the one frame
        assertEquals(0x0B, led.objects.get(0).id);
        assertTrue(led.objects.get(0).checksumOk);
        // sent is the baseline, and the wider works must add no object to it.
        int sent = led.objects.size();

        page.showLedWork("{\"workId\":" + wider + "}");
        phone.waitFor(() -> main.getString(R.string.unsupported_device).equals(ShadowToast.getTextOfLatestToast()), 5000);
        phone.settle(300);
        // A mismatched size is refused with the unsupported_device toast, and nothing more reaches
        // the sign.
        assertEquals(sent, led.objects.size());
        // Showing a works does not store it, so fits stays out of the works manager.
        assertNull(ApplicationContext.getInstance().getWorksManager().getWorksOfWorksId(fits));
    }

    @Test
    public void playlistCallsOfThePagesDownloadAndSelectTheWork() {
        start();
        int id = backend.addWorks(graffiti("star", 16, 32));
        openSquare();

        // community square: the work is downloaded and the playlists to add it to open
        page.addToPlaylist("{\"workId\":" + id + "}");
        // SelectPlaylistActivity is finished straight away, and the download must still complete
        // and be stored.
        phone.open(SelectPlaylistActivity.class).finish();
        awaitScript("javascript:Hybrid.addDownId('{\"id\":" + id + "}')");
        assertEquals("star", ApplicationContext.getInstance().getWorksManager().getWorksOfWorksId(id).getName());

        // the square tab of a playlist's works selection: the page adds and takes off a work
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_works);
        phone.idle();
        main.findViewById(R.id.tv_playlist).performClick();
        main.findViewById(R.id.iv_add_playlist).performClick();
        Activity materials = phone.open(MaterialListActivity.class);
        materials.findViewById(R.id.cl_add).performClick();
        Activity select = phone.open(SelectWorkActivity.class);
        ((TabLayout) select.findViewById(R.id.tab_layout)).getTabAt(3).select();
        // The 500 ms pause lets the selected tab load its page before assertLoaded reads the last
        // loaded URL.
        phone.settle(500);
        WebView selectWeb = select.findViewById(R.id.wv_square);
        assertLoaded(selectWeb, "PLAY_LIST_SELECT");
        // This bridge belongs to the selection screen's own WebView, not to the main square's.
        JavascriptInterface selectPage = (JavascriptInterface) shadowOf(selectWeb).getJavascriptInterface(JavascriptInterface.NAME);
        RecyclerView selected = select.findViewById(R.id.rv_selected_works);
        selectPage.addToPlaylistPreview("{\"workId\":" + id + "}");
        // The preview list grows to one entry on add and falls back to zero on delete of the same
        // id.
        phone.waitFor(() -> selected.getAdapter().getItemCount() == 1, 5000);
        selectPage.deleteFromPlaylistPreview("{\"workId\":" + id + "}");
        phone.waitFor(() -> selected.getAdapter().getItemCount() == 0, 5000);
    }

    @Test
    public void routeToSignInOpensLoginOnlyWhenLoggedOut() {
        start();
        backend.addUser("ana", "secret123", "ana@example.com");
        openSquare();
        String signIn = "{\"uri\":\"led://auth/signin\",\"callback\":\"onSignIn\"}";

        // The first call, made while logged out, must start LoginActivity.
        page.route(signIn);
        Activity login = phone.open(LoginActivity.class);
        phone.logIn(login, "ana", "secret123");
        phone.idle();
        // After login the app pushes the user into the page through Hybrid.setUserInfo, and
        // getCurrentUser then answers with the same name as nickname.
        assertTrue(PageWebView.scripts.stream().anyMatch(s -> s.startsWith("javascript:Hybrid.setUserInfo(")
                && s.contains("\"username\":\"ana\"")));
        page.getCurrentUser("{\"callback\":\"onUser\"}");
        phone.idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:onUser('{"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"nickname\":\"ana\""));

        // Earlier starts are drained so the null below reflects only the second route call, made
        // while logged in.
        drainStarted();
        page.route(signIn);
        phone.idle();
        assertNull(shadowOf(phone.app).getNextStartedActivity());
    }

    @Test
    public void wxPayEndsUnpaidAndNothingIsDownloaded() throws Exception {
        start();
        int id = backend.addWorks(graffiti("paid", 16, 32));
        openSquare();
        // data is itself a JSON string nested in the outer object, hence the doubly escaped
        // quotes; its prepayId is what the pay request below must carry.
        String pay = "{\"workId\":" + id + ",\"callback\":\"onPaid\",\"data\":\"{\\\"success\\\":true,"
                + "\\\"appid\\\":\\\"wx0123456789abcdef\\\",\\\"partnerId\\\":\\\"1900000109\\\","
                + "\\\"prepayId\\\":\\\"wx201410272009395522657a690389285100\\\",\\\"pkg\\\":\\\"Sign=WXPay\\\","
                + "\\\"nonceStr\\\":\\\"5K8264ILTKCH16CQ2502SI8ZNMTM67VS\\\",\\\"timestamp\\\":\\\"1412000000\\\","
                + "\\\"sign\\\":\\\"C380BEC2BFD727A4B6845133519F3AD6\\\"}\"}";

        // Without WeChat the app says so and asks nothing.
        page.wxPay(pay);
        phone.idle();
        // No activity is started when the pay hand-off fails; only the toast is shown.
        assertEquals("跳转微信支付失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(phone.app).getNextStartedActivity());

        // With WeChat installed, the hand-off opens its pay screen and records the request.
        WeChat.install(phone.app);
        page.wxPay(pay);
        phone.open(WeChat.PayActivity.class);
        assertEquals("wx201410272009395522657a690389285100", WeChat.requests.get(0).prepayId);
        // The pay result activity finishes itself, and the page's callback gets '-1', leaving the
        // works unpaid.
        assertTrue(phone.open(WXPayEntryActivity.class).isFinishing());
        awaitScript("javascript:onPaid('-1')");

        // Cancelled by the user: the page is not called back.
        WeChat.cancelPayments();
        // The script count is taken before the cancelled attempt; an equal count afterwards shows
        // no callback was evaluated.
        int scripts = PageWebView.scripts.size();
        page.wxPay(pay);
        phone.open(WeChat.PayActivity.class);
        assertTrue(phone.open(WXPayEntryActivity.class).isFinishing());
        phone.settle(300);
        assertEquals(scripts, PageWebView.scripts.size());
        // Neither attempt downloaded the works, so both the lookup and the id list are empty.
        assertNull(ApplicationContext.getInstance().getWorksManager().getWorksOfWorksId(id));
        assertTrue(ApplicationContext.getInstance().getWorksManager().getWorksIds().isEmpty());
    }

    @Test
    public void bridgeAnswersThePageAndSetsTheSquaresTitle() {
        start();
        openSquare();
        page.getCurrentUser("{\"callback\":\"onUser\"}");
        phone.idle();
        // Logged out, getCurrentUser answers with an empty object.
        assertEquals("javascript:onUser('{}')", shadowOf(web).getLastEvaluatedJavascript());
        page.getAppName("{\"callback\":\"onName\"}");
        phone.idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"appName\":\"SpotLED\""));
        // The answer sits inside single quotes in the script, so the apostrophe in the app's text
        // arrives escaped as backslash-quote; the Java literal doubles that backslash.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("sign\\'s firmware"));
        page.getAPPLanguage("{\"callback\":\"onLanguage\"}");
        phone.idle();
        // The expected code comes from Utils.getLanguage() rather than a fixed value, so the check
        // holds in whatever locale the tests run under.
        assertEquals("javascript:onLanguage('{\"code\":\"" + Utils.getLanguage() + "\"}')",
                shadowOf(web).getLastEvaluatedJavascript());
        page.setNavigationTitle("{\"title\":\"Boutique\"}");
        phone.idle();
        assertEquals("Boutique", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        page.toast("{\"log\":\"Hello\"}");
        // The toast is read with no idle step, so it must already be shown when toast() returns.
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksToOtherSitesOpenInTheBrowserAndTheSquaresOwnInThePage() {
        start();
        openSquare();
        drainStarted();
        // square is the page's URL before any override, and it must not change when a foreign link
        // is handled.
        String square = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link to another site is handed to the browser as an ACTION_VIEW intent carrying the
        // same URL.
        client.shouldOverrideUrlLoading(web, "https://example.org/offer");
        assertEquals(square, shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/offer", browser.getDataString());

        // own keeps the square URL's scheme, host and query and only sets the path to works/7;
        // such a link must load in the WebView itself.
        String own = Uri.parse(square).buildUpon().path("works/7").build().toString();
        client.shouldOverrideUrlLoading(web, own);
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void minePagesOpenTheirConfigPagesBehindLogin() {
        start();
        backend.addUser("ana", "secret123", "ana@example.com");
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_mine);
        phone.idle();

        // Logged out, the likes entry leads to LoginActivity first; the tap after logging in opens
        // the likes page itself.
        main.findViewById(R.id.cl_like).performClick();
        Activity login = phone.open(LoginActivity.class);
        phone.logIn(login, "ana", "secret123");
        phone.idle();
        // Starts from the login round are drained before the second tap.
        drainStarted();

        main.findViewById(R.id.cl_like).performClick();
        Activity likes = phone.open(WebViewActivity.class);
        WebView likesWeb = likes.findViewById(R.id.web_view);
        // The page URL comes from the LIKES config, and its bridge sets this activity's title
        // rather than the main one's.
        assertLoaded(likesWeb, "LIKES");
        JavascriptInterface likesPage = (JavascriptInterface) shadowOf(likesWeb).getJavascriptInterface(JavascriptInterface.NAME);
        likesPage.setNavigationTitle("{\"title\":\"My likes\"}");
        phone.idle();
        assertEquals("My likes", ((TextView) likes.findViewById(R.id.tv_title)).getText().toString());
        // closeWebView finishes the activity hosting the page.
        likesPage.closeWebView();
        assertTrue(likes.isFinishing());

        main.findViewById(R.id.cl_about_us).performClick();
        Activity about = phone.open(AboutUsActivity.class);
        about.findViewById(R.id.cl_privacy_policy).performClick();
        Activity privacy = phone.open(WebViewActivity.class);
        // The privacy entry opens the same WebViewActivity, this time loading the PRIVACY config.
        assertLoaded(privacy.findViewById(R.id.web_view), "PRIVACY");
    }

    @Test
    public void aiRequestShowsTheServicesImagesAndOpensOneForClipping() {
        start();
        backend.setPaintingType(2);
        // A tap before the service's address came asks for it again.
        backend.holdAnswers("slb/ai/painting/server");
        Activity ai = phone.start(AIActivity.class, null).get();
        ((EditText) ai.findViewById(R.id.et_text)).setText("a red fox");
        ai.findViewById(R.id.tv_generate).performClick();
        assertEquals("Service unavailable", ShadowToast.getTextOfLatestToast());
        backend.releaseAnswers("slb/ai/painting/server");
        RecyclerView resolutions = ai.findViewById(R.id.rv_resolution);
        // Releasing the held answer lets the service address arrive, and three resolution choices
        // appearing shows that it did.
        phone.waitFor(() -> resolutions.getAdapter().getItemCount() == 3, 5000);

        ai.findViewById(R.id.tv_generate).performClick();
        RecyclerView images = ai.findViewById(R.id.rv_image);
        // The wait needs an adapter, four images and a decoded first bitmap, because the adapter
        // can exist before its bitmaps do.
        phone.waitFor(() -> images.getAdapter() != null && images.getAdapter().getItemCount() == 4
                && ((ImageAdapter) images.getAdapter()).getBitmap(0) != null, 10000);
        Bitmap first = ((ImageAdapter) images.getAdapter()).getBitmap(0);
        assertEquals(1024, first.getWidth());
        assertEquals(1024, first.getHeight());
        assertEquals(View.GONE, ai.findViewById(R.id.iv_loading).getVisibility());

        // RecyclerView creates view holders only during layout, so without measure and layout
        // findViewHolderForAdapterPosition returns null.
        images.measure(1080, 1920);
        images.layout(0, 0, 1080, 1920);
        images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_image).performClick();
        // Tapping the first image must open PictureClipActivity.
        phone.open(PictureClipActivity.class);
    }

    @Test
    public void aiOnTheDomesticServiceIsPolledUntilItsImagesCome() {
        start();
        backend.setPaintingType(1);
        // The app polls once a minute: the minutes pass on a test clock.
        TestScheduler minutes = new TestScheduler();
        // From here every computation scheduler the app asks for is the test clock, so timed work
        // moves only when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> minutes);
        try {
            Activity ai = phone.start(AIActivity.class, null).get();
            RecyclerView styles = ai.findViewById(R.id.rv_style);
            // The style list becoming visible marks the screen as ready before the prompt is
            // entered.
            phone.waitFor(() -> styles.getVisibility() == View.VISIBLE, 5000);
            ((EditText) ai.findViewById(R.id.et_text)).setText("a red fox");
            ai.findViewById(R.id.tv_generate).performClick();
            RecyclerView images = ai.findViewById(R.id.rv_image);
            // triggerActions runs whatever is already due at time zero, before any minute has
            // passed.
            minutes.triggerActions();
            // A one-element array serves as a mutable holder, since the lambda can capture only
            // effectively final locals.
            long[] minute = {System.currentTimeMillis()};
            phone.waitFor(() -> {
                // a minute a second
                if (System.currentTimeMillis() - minute[0] >= 1000) {
                    minute[0] = System.currentTimeMillis();
                    // Within the 10000 ms wait this moves the clock by at most about ten minutes;
                    // after three real seconds, for example, three minutes have passed.
                    minutes.advanceTimeBy(60, TimeUnit.SECONDS);
                }
                return images.getAdapter() != null && images.getAdapter().getItemCount() == 4
                        && ((ImageAdapter) images.getAdapter()).getBitmap(0) != null;
            }, 10000);
            assertEquals(1024, ((ImageAdapter) images.getAdapter()).getBitmap(0).getHeight());
        } finally {
            // Resetting in finally restores the real schedulers even when an assertion fails, so
            // later tests do not run on the test clock.
            RxJavaPlugins.reset();
        }
    }

    // ---------------------------------------------------------------------------------------

    /** A fresh phone with the signs in reach, the app launched. */
    private void start(LedDevice... signs) {
        phone = Phone.boot();
        backend = Phone.backend();
        // Signs are installed before launch, so they are already present when the app starts.
        for (LedDevice sign : signs) sign.install();
        // scripts is static and outlives each test, so it is cleared before the app evaluates
        // anything.
        PageWebView.scripts.clear();
        main = phone.launch();
        // Tests act only once the app has a navigator.
        phone.waitFor(() -> ApplicationContext.getInstance().getNavigator() != null, 5000);
    }

    /** Square tab: the page the WebView loaded and the bridge it was given. */
    private void openSquare() {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_square);
        phone.idle();
        web = main.findViewById(R.id.wv_square);
        // The bridge is looked up under JavascriptInterface.NAME, and assertNotNull stops the test
        // here if the WebView was given none.
        page = (JavascriptInterface) shadowOf(web).getJavascriptInterface(JavascriptInterface.NAME);
        assertNotNull(page);
    }

    /** The web view loaded the page the configs name under the key. */
    private static void assertLoaded(WebView webView, String key) {
        // The key doubles as the assertion message, so a missing config names its key.
        String url = ApplicationContext.getInstance().getConfig(key);
        assertNotNull(key, url);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    /** Forgets the activities started so far. */
    private void drainStarted() {
        // getNextStartedActivity removes the intent it returns, so looping until null empties the
        // queue.
        while (shadowOf(phone.app).getNextStartedActivity() != null) {
            continue;
        }
    }

    private void awaitScript(String script) {
        // Matching is on the whole script text, so the quoting in expected strings must mirror the
        // app's exactly.
        phone.waitFor(() -> PageWebView.scripts.contains(script), 8000);
    }

    private static JSONObject graffiti(String name, int rows, int cols) {
        // Each LED gets one colour: 16 by 32 gives 512 entries, of which indexes 0, 3 and so on up
        // to 510, 171 in all, are opaque red and the rest are 0.
        int[] colors = new int[rows * cols];
        for (int i = 0; i < colors.length; i += 3) colors[i] = 0xFFFF0000;
        JSONObject item = new JSONObject();
        item.put("type", 0);
        item.put("colors", colors);
        item.put("effects", new JSONObject());
        // graffiti() builds works of type 0, and text() builds works of type 1.
        return works(0, name, item, rows, cols);
    }

    private static JSONObject works(int type, String name, JSONObject item, int rows, int cols) {
        JSONObject device = new JSONObject();
        device.put("row", rows);
        device.put("col", cols);
        JSONObject works = new JSONObject();
        works.put("type", type);
        works.put("name", name);
        // Each works holds a single item, and device carries the size that the sign check
        // compares.
        works.put("items", new JSONObject[]{item});
        works.put("device", device);
        return works;
    }

    private static JSONObject text(String text, JSONObject font, int rows, int cols) {
        // The font and its urls are cloned before the change, so setting currentType lands on
        // copies rather than on the maps inside font.
        JSONObject itemFont = font.clone();
        JSONObject urls = itemFont.getJSONObject("urls").clone();
        urls.put("currentType", 1);
        itemFont.put("urls", urls);
        JSONObject item = new JSONObject();
        item.put("type", 1);
        item.put("text", text);
        item.put("colors", new int[]{0xFF0000, 0x00FF00});
        item.put("effects", new JSONObject());
        item.put("dzkFonts", new JSONObject[]{itemFont});
        JSONObject works = works(1, text, item, rows, cols);
        // The text works also carries the unchanged font and a keepTime of 600.
        works.put("font", font);
        works.put("keepTime", 600);
        return works;
    }

    /** Robolectric's WebView shadow, keeping every script the app evaluates in the page. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * The list is static because each WebView gets its own shadow instance, so one list
         * gathers scripts from every page; copy-on-write lets waits and stream reads iterate while
         * scripts are added.
         */
        static final List<String> scripts = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // The super call keeps the shadow's own record, which getLastEvaluatedJavascript
            // reads.
            super.evaluateJavascript(script, callback);
        }
    }
}
