/*
 * Checks what happens when the app starts under Robolectric. The first test covers the bound
 * LEDService, the managers it creates, the configs fetched from the backend, and switching between
 * the three tabs. It confirms that switching hides fragments rather than rebuilding them and that
 * the navigator's index follows the tab. The other two tests walk through the first-start dialogs:
 * the privacy prompt, then up to two location prompts. They check what each answer stores and
 * whether a later start asks again. Dialogs are found through ShadowDialog's latest dialog, and
 * waitForDialog waits for one different from the previous dialog.
 */
package com.raltanor.spotled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.raltanor.spotled.activity.MainActivity;
import com.raltanor.spotled.fragment.MineFragment;
import com.raltanor.spotled.fragment.SquareFragment;
import com.raltanor.spotled.fragment.WorksFragment;
import com.raltanor.spotled.host.Phone;
import com.raltanor.spotled.service.LEDService;
import com.raltanor.spotled.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starting the app: MainActivity, LEDService and its managers, the three tabs, the configs, the first-start prompts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsWithServiceManagersConfigsAndThreeTabs() {
        Phone phone = Phone.boot();
        MainActivity main = phone.launch();

        ApplicationContext ctx = ApplicationContext.getInstance();
        LEDService service = ctx.getLedService();
        assertNotNull("LEDService created", service);
        // Exactly one bound connection shows that MainActivity bound the service once.
        assertEquals("MainActivity bound LEDService", 1, shadowOf(phone.app).getBoundServiceConnections().size());
        assertNotNull(ctx.getWorksManager());
        assertNotNull(ctx.getUserManager());
        assertNotNull(ctx.getFontManager());
        assertNotNull(ctx.getPlaylistManager());
        assertNotNull(ctx.getLedSetter());
        assertNotNull("navigator built once the service is connected", ctx.getNavigator());

        // The configs arrive from the backend asynchronously, so the test polls for up to 5 s
        // before comparing them with the backend's own values.
        phone.waitFor(() -> ctx.getConfig("OSS_HOST") != null, 5000);
        assertEquals(Phone.backend().getOssHost(), ctx.getConfig("OSS_HOST"));
        String community = ctx.getConfig("LED_COMMUNITY");
        // The community URL must point at the backend, because the square tab loads it later and
        // that URL is compared again below.
        assertTrue(community, community.startsWith(Phone.backend().getBaseUrl()));

        // The tabs live in the child fragment manager of the navigation host. The primary
        // navigation fragment is the tab being shown.
        FragmentManager tabs = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager();
        Fragment works = tabs.getPrimaryNavigationFragment();
        assertTrue(works instanceof WorksFragment);
        assertTrue(works.isVisible());

        main.findViewById(R.id.navigation_square).performClick();
        phone.idle();
        Fragment square = tabs.getPrimaryNavigationFragment();
        assertTrue(square instanceof SquareFragment);
        assertTrue(square.isVisible());
        // The works fragment stays added but hidden, which is why the same instance comes back
        // when its tab is chosen again.
        assertTrue("works kept, only hidden", works.isAdded() && works.isHidden());
        // The navigator's index follows the tab: 0 for works, 1 for square, 2 for mine.
        assertEquals(1, ctx.getNavigator().getCurrentFragment());
        WebView web = square.getView().findViewById(R.id.wv_square);
        assertEquals("square page from the configs", community, shadowOf(web).getLastLoadedUrl());

        main.findViewById(R.id.navigation_mine).performClick();
        phone.idle();
        assertTrue(tabs.getPrimaryNavigationFragment() instanceof MineFragment);
        assertTrue(tabs.getPrimaryNavigationFragment().isVisible());
        assertTrue(square.isHidden());
        assertEquals(2, ctx.getNavigator().getCurrentFragment());

        main.findViewById(R.id.navigation_works).performClick();
        phone.idle();
        assertSame("the same works fragment is shown again", works, tabs.getPrimaryNavigationFragment());
        assertTrue(works.isVisible());
        assertEquals(0, ctx.getNavigator().getCurrentFragment());
    }

    @Test
    public void privacyAcceptLeadsToBothLocationPromptsOnceAndAnswersAreKept() {
        Phone phone = Phone.boot();
        MainActivity main = phone.launch();

        // With previous set to null, any showing dialog counts. The privacy prompt appears only
        // after its timer, so the test waits for it.
        Dialog privacy = waitForDialog(phone, null);
        assertEquals(main.getString(R.string.service_agreement_and_privacy_policy), title(privacy));
        String content = ((TextView) privacy.findViewById(R.id.tv_content)).getText().toString();
        // The text must name both documents and must not contain the literal text PP.
        assertTrue(content, content.contains(main.getString(R.string.service_agreement_book))
                && content.contains(main.getString(R.string.privacy_policy_book)) && !content.contains("PP"));
        privacy.findViewById(R.id.btn_pos).performClick();
        assertFalse(privacy.isShowing());
        // The acceptance is stored, and it is read back through Utils rather than from the dialog.
        assertTrue(Utils.isAgreePrivacyPolicy());

        // The first location prompt is the next dialog after the privacy prompt, and it appears
        // only once the privacy prompt has been accepted.
        Dialog location = waitForDialog(phone, privacy);
        assertEquals(View.VISIBLE, location.findViewById(R.id.ll_confirm_btn).getVisibility());
        assertFalse("the first location prompt says what it asks", title(location).isEmpty());
        location.findViewById(R.id.btn_pos).performClick();
        // A yes to the first prompt is stored as the string "yes" and leads to the second prompt.
        assertEquals("yes", Utils.getLocationPermission());

        Dialog location2 = waitForDialog(phone, location);
        assertEquals(main.getString(R.string.permission_request_content), title(location2));
        assertEquals(View.VISIBLE, location2.findViewById(R.id.ll_confirm_btn2).getVisibility());
        // Denying the second prompt stores "no", and unlike a privacy decline it leaves
        // MainActivity running.
        location2.findViewById(R.id.btn_deny).performClick();
        assertEquals("no", Utils.getLocationPermission2());
        assertFalse(main.isFinishing());

        // A later start asks nothing again.
        phone.launch();
        phone.settle(800);
        assertSame(location2, ShadowDialog.getLatestDialog());
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void privacyDeclineFinishesAndALocationNoSkipsTheSecondPrompt() {
        Phone phone = Phone.boot();
        MainActivity main = phone.launch();

        Dialog privacy = waitForDialog(phone, null);
        privacy.findViewById(R.id.btn_neg).performClick();
        // Declining closes MainActivity and stores no agreement.
        assertTrue("decline finishes MainActivity", main.isFinishing());
        assertFalse(Utils.isAgreePrivacyPolicy());
        phone.settle(300);
        // After 300 ms the privacy prompt is still the latest dialog, so no location prompt
        // followed the decline.
        assertSame("no location prompt after a decline", privacy, ShadowDialog.getLatestDialog());

        // Not agreed yet: the next start asks again; a "no" to the first location prompt ends it.
        MainActivity again = phone.launch();
        Dialog privacy2 = waitForDialog(phone, privacy);
        assertEquals(again.getString(R.string.service_agreement_and_privacy_policy), title(privacy2));
        privacy2.findViewById(R.id.btn_pos).performClick();
        Dialog location = waitForDialog(phone, privacy2);
        // A no to the first location prompt stores "no". The second answer stays empty and no
        // further dialog is shown.
        location.findViewById(R.id.btn_neg).performClick();
        assertEquals("no", Utils.getLocationPermission());
        phone.settle(300);
        assertSame(location, ShadowDialog.getLatestDialog());
        assertEquals("", Utils.getLocationPermission2());
        assertFalse(again.isFinishing());
    }

    /** The next dialog shown after the given one (the privacy prompt comes after a 500 ms timer). */
    private static Dialog waitForDialog(Phone phone, Dialog previous) {
        // Polls for up to 5 s. The identity check against previous keeps a dialog that is still
        // showing from an earlier step from being returned again.
        phone.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != previous && d.isShowing();
        }, 5000);
        return ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
    }
}
