/*
 * Drives the Mine tab's account features end to end through real clicks against a BackendServer,
 * and checks both the screens and the records the backend keeps. start() boots the phone, waits
 * for the navigator and opens the Mine tab. restoreLocale() resets the JVM default locale that the
 * language test changes. The helpers follow each click or tab change with phone.idle() so that
 * posted UI work runs before the next assertion. Network answers come later and are awaited with
 * phone.waitFor, usually on a toast text, an activity finishing or a backend value. Users are
 * created directly on the backend, and the app's view of a user is read from the UserManager's
 * current user.
 */
package com.raltanor.spotled.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.Constants;
import com.raltanor.spotled.R;
import com.raltanor.spotled.activity.AccountCancellationActivity;
import com.raltanor.spotled.activity.EmailActivity;
import com.raltanor.spotled.activity.ForgotActivity;
import com.raltanor.spotled.activity.LanguageActivity;
import com.raltanor.spotled.activity.LoginActivity;
import com.raltanor.spotled.activity.MainActivity;
import com.raltanor.spotled.activity.NicknameActivity;
import com.raltanor.spotled.activity.PersonalInformationActivity;
import com.raltanor.spotled.activity.RegisterActivity;
import com.raltanor.spotled.activity.TestActivity;
import com.raltanor.spotled.activity.ThemeActivity;
import com.raltanor.spotled.entity.User;
import com.raltanor.spotled.host.BackendServer;
import com.raltanor.spotled.host.Phone;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.colorpicker.ColorPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

/**
 * The account jobs and the Mine tab's settings, from the app's start against the backend
 * stand-in: register, log in and out, passwords, mail binding, nickname, avatar, cancellation,
 * update check, language, and the theme and colour-picker screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private Phone phone;
    private BackendServer backend;
    private MainActivity main;
    private Locale locale;

    @Before
    public void start() {
        // Saved before boot, so the After method can restore the locale even when a test switched
        // the app's language.
        locale = Locale.getDefault();
        phone = Phone.boot();
        backend = Phone.backend();
        main = phone.launch();
        // tab() needs the navigator, which exists only after startup has finished, so the first
        // tab change waits for it.
        phone.waitFor(() -> ApplicationContext.getInstance().getNavigator() != null, 5000);
        tab(main, R.id.navigation_mine);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void registerThenLogInShowsTheUserOnTheMineTabAndLogOutClearsIt() {
        // The square tab is opened once first so its WebView exists. After login, that view is
        // checked for the script carrying the user.
        tab(main, R.id.navigation_square);
        WebView square = main.findViewById(R.id.wv_square);
        tab(main, R.id.navigation_mine);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_not_login).getVisibility());
        Activity login = open(main, R.id.tv_log_in_Register, LoginActivity.class);
        Activity register = openRegister(login);

        type(register, R.id.et_register_username, "ana");
        type(register, R.id.et_register_password, "secret123");
        type(register, R.id.et_register_confirm_password, "secret123");
        // The captcha answer is read from the backend's last issued code. openRegister has already
        // waited for the image, so a code exists.
        type(register, R.id.et_register_verification_code, backend.lastCaptchaCode());
        // The agreement box must be ticked, or registering is refused locally, as the next test
        // shows.
        click(register, R.id.iv_register_agree);
        click(register, R.id.tv_register);
        // A successful registration finishes the register screen and opens a new login screen. The
        // backend then holds the password exactly as it was typed.
        Activity login2 = phone.open(LoginActivity.class);
        assertTrue(register.isFinishing());
        assertEquals("secret123", backend.getUser("ana").getString("password"));

        // Log in: no mail yet, so the mail binding screen is offered with its skip button.
        type(login2, R.id.et_login_username, "ana");
        type(login2, R.id.et_login_password, "secret123");
        click(login2, R.id.tv_login);
        Activity email = phone.open(EmailActivity.class);
        assertTrue(login2.isFinishing());
        assertEquals(View.VISIBLE, email.findViewById(R.id.tv_skip).getVisibility());
        click(email, R.id.tv_skip);
        assertTrue(email.isFinishing());

        User user = currentUser();
        assertEquals("ana", user.getUsername());
        assertEquals(backend.getUser("ana").getIntValue("id"), (int) user.getUserId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_have_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cl_not_login).getVisibility());
        assertEquals("ana", text(main, R.id.tv_nickname));
        // The square page is given the user.
        String script = shadowOf(square).getLastEvaluatedJavascript();
        // The logged-in user reaches the square page as a Hybrid.setUserInfo call whose JSON holds
        // the username.
        assertTrue(script, script.startsWith("javascript:Hybrid.setUserInfo(") && script.contains("\"username\":\"ana\""));

        // Kept in the user table: the app started again is still logged in.
        phone = Phone.boot();
        main = phone.launch();
        // The stored user is loaded after startup, so the test waits for both the navigator and
        // the current user.
        phone.waitFor(() -> ApplicationContext.getInstance().getNavigator() != null && currentUser() != null, 5000);
        tab(main, R.id.navigation_mine);
        assertEquals("ana", currentUser().getUsername());
        assertEquals("ana", text(main, R.id.tv_nickname));

        // Log out from the personal information screen.
        Activity info = open(main, R.id.iv_more, PersonalInformationActivity.class);
        click(info, R.id.tv_logout);
        // Logging out asks for confirmation first. The user is cleared and the screen finishes
        // only after the confirm button is pressed.
        confirmDialog();
        assertNull(currentUser());
        assertTrue(info.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_not_login).getVisibility());
    }

    @Test
    public void registerFormRefusesMismatchNoAgreementAndAWrongCode() {
        Activity login = open(main, R.id.tv_log_in_Register, LoginActivity.class);
        Activity register = openRegister(login);
        String code = backend.lastCaptchaCode();
        type(register, R.id.et_register_username, "bert");
        type(register, R.id.et_register_password, "secret123");
        type(register, R.id.et_register_verification_code, code);

        // The confirmation differs from the password by one character, so the local check refuses
        // it before any request.
        type(register, R.id.et_register_confirm_password, "secret124");
        click(register, R.id.tv_register);
        assertEquals(register.getString(R.string.inconsistent_password), toast());

        type(register, R.id.et_register_confirm_password, "secret123");
        click(register, R.id.tv_register);
        assertEquals(register.getString(R.string.agree_user_agreement), toast());

        click(register, R.id.iv_register_agree);
        // Picks a code that cannot be right: "AAAA", or "BBBB" when the real code is "AAAA".
        type(register, R.id.et_register_verification_code, code.equals("AAAA") ? "BBBB" : "AAAA");
        click(register, R.id.tv_register);
        // The server's refusal arrives later as a toast. No account is created, and the form stays
        // open for another try.
        phone.waitFor(() -> "Wrong verification code".equals(toast()), 5000);
        assertNull(backend.getUser("bert"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void logInRefusesAShortAndAWrongPassword() {
        backend.addUser("cleo", "secret123", "cleo@mail.test");
        Activity login = open(main, R.id.tv_log_in_Register, LoginActivity.class);
        type(login, R.id.et_login_username, "cleo");

        // A six-character password is refused locally with password_length_error. The
        // nine-character one below passes that check and reaches the server, which refuses it as
        // wrong.
        type(login, R.id.et_login_password, "secret");
        click(login, R.id.tv_login);
        assertEquals(login.getString(R.string.password_length_error), toast());

        type(login, R.id.et_login_password, "secret124");
        click(login, R.id.tv_login);
        phone.waitFor(() -> "Wrong password".equals(toast()), 5000);
        assertNull(currentUser());
        assertFalse(login.isFinishing());

        // The right one logs in; the user has a mail, so no binding screen is offered.
        type(login, R.id.et_login_password, "secret123");
        click(login, R.id.tv_login);
        phone.waitFor(login::isFinishing, 5000);
        assertEquals("cleo", currentUser().getUsername());
        // An empty queue shows that no mail binding screen was started for a user who already has
        // a mail.
        assertNull(shadowOf(phone.app).peekNextStartedActivity());
    }

    @Test
    public void changePasswordWithTheOldOneThenLogInWithTheNewOne() {
        // A user without a mail takes the change-password path that asks for the old password.
        backend.addUser("dora", "secret123", null);
        logIn("dora", "secret123");
        // The mail binding offered after login is skipped, which returns to the Mine tab.
        click(phone.open(EmailActivity.class), R.id.tv_skip);

        Activity info = open(main, R.id.iv_more, PersonalInformationActivity.class);
        Activity forgot = open(info, R.id.cl_edit_password, ForgotActivity.class);
        // No mail bound: the old password is asked for, not a mail code.
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.et_forgot_original_password).getVisibility());
        assertEquals(View.GONE, forgot.findViewById(R.id.et_forgot_email).getVisibility());
        type(forgot, R.id.et_forgot_original_password, "secret999");
        type(forgot, R.id.et_forgot_password, "newpass123");
        type(forgot, R.id.et_forgot_confirm_password, "newpass123");
        click(forgot, R.id.tv_forgot_confirm);
        // A wrong old password is refused by the server, and the form stays open.
        phone.waitFor(() -> "The original password is wrong".equals(toast()), 5000);

        type(forgot, R.id.et_forgot_original_password, "secret123");
        click(forgot, R.id.tv_forgot_confirm);
        // A successful change logs the user out, finishes the form and opens the login screen,
        // where the new password must be used.
        Activity login = phone.open(LoginActivity.class);
        assertNull(currentUser());
        assertTrue(forgot.isFinishing());
        assertEquals("newpass123", backend.getUser("dora").getString("password"));

        type(login, R.id.et_login_username, "dora");
        type(login, R.id.et_login_password, "newpass123");
        click(login, R.id.tv_login);
        phone.open(EmailActivity.class);
        assertEquals("dora", currentUser().getUsername());
    }

    @Test
    public void forgotPasswordIsResetWithTheMailedCode() {
        // This user has a mail, so the reset can be done with a code sent to that address.
        backend.addUser("egon", "secret123", "egon@mail.test");
        Activity login = open(main, R.id.tv_log_in_Register, LoginActivity.class);
        Activity forgot = open(login, R.id.tv_login_forget, ForgotActivity.class);
        // Reached from the login screen, the form hides the old-password field and asks for the
        // mail and its code.
        assertEquals(View.GONE, forgot.findViewById(R.id.et_forgot_original_password).getVisibility());
        type(forgot, R.id.et_forgot_email, "egon@mail.test");
        click(forgot, R.id.tv_forgot_verification_code);
        // Sending the code is asynchronous. The backend records the last code per address, and the
        // test waits until one is recorded.
        phone.waitFor(() -> backend.lastMailCode("egon@mail.test") != null, 5000);
        String code = backend.lastMailCode("egon@mail.test");

        // Picks a wrong six-digit code: "000000", or "111111" when the real code is "000000".
        type(forgot, R.id.et_forgot_verification_code, code.equals("000000") ? "111111" : "000000");
        type(forgot, R.id.et_forgot_password, "newpass123");
        type(forgot, R.id.et_forgot_confirm_password, "newpass123");
        click(forgot, R.id.tv_forgot_confirm);
        phone.waitFor(() -> "Wrong verification code".equals(toast()), 5000);

        // The real code resets the password on the backend and opens the login screen, where the
        // new password works.
        type(forgot, R.id.et_forgot_verification_code, code);
        click(forgot, R.id.tv_forgot_confirm);
        Activity login2 = phone.open(LoginActivity.class);
        assertEquals("newpass123", backend.getUser("egon").getString("password"));

        phone.logIn(login2, "egon", "newpass123");
        assertEquals("egon", currentUser().getUsername());
    }

    @Test
    public void bindAMailWithTheStandInsCodeAfterTheCountdown() {
        // A user without a mail, so login lands on the binding screen, which is kept open here.
        backend.addUser("finn", "secret123", null);
        logIn("finn", "secret123");
        Activity email = phone.open(EmailActivity.class);
        type(email, R.id.et_email, "finn@mail.test");
        TextView getCode = email.findViewById(R.id.tv_email_verification_code);
        String label = getCode.getText().toString();
        click(email, R.id.tv_email_verification_code);
        // The 60-second countdown: seconds left shown, not tappable, then the label comes back.
        // (Checked before waiting for the code, as the clock moves on while the test waits.)
        assertFalse(getCode.isEnabled());
        // Either 60s or 59s is accepted, since a second may pass between the tap and this check.
        assertTrue(getCode.getText().toString().matches("(60|59)s"));
        phone.waitFor(() -> backend.lastMailCode("finn@mail.test") != null, 5000);
        String code = backend.lastMailCode("finn@mail.test");
        // Moving the main looper 61 s forward runs the whole 60 s countdown, after which the
        // button is enabled and shows its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals(label, getCode.getText().toString());

        type(email, R.id.et_email_verification_code, code.equals("000000") ? "111111" : "000000");
        click(email, R.id.tv_ok);
        phone.waitFor(() -> "Wrong verification code".equals(toast()), 5000);
        // A wrong code leaves the backend record without a mail.
        assertNull(backend.getUser("finn").getString("mail"));

        type(email, R.id.et_email_verification_code, code);
        click(email, R.id.tv_ok);
        // The right code binds the mail on both sides and finishes the screen with the
        // bind_email_successful toast.
        phone.waitFor(email::isFinishing, 5000);
        assertEquals(email.getString(R.string.bind_email_successful), toast());
        assertEquals("finn@mail.test", backend.getUser("finn").getString("mail"));
        assertEquals("finn@mail.test", currentUser().getMail());

        Activity info = open(main, R.id.iv_more, PersonalInformationActivity.class);
        assertEquals("finn@mail.test", text(info, R.id.tv_email));
        // Once a mail is bound, the personal screen shows it and hides its icon.
        assertEquals(View.GONE, info.findViewById(R.id.iv_email).getVisibility());
    }

    @Test
    public void changeTheNicknameInTheDialogAndOnTheNicknameScreen() {
        backend.addUser("gina", "secret123", "gina@mail.test");
        logIn("gina", "secret123");
        Activity info = open(main, R.id.iv_more, PersonalInformationActivity.class);
        click(info, R.id.cl_nickname);
        // Waits until a showing dialog contains the et_name field, which is then taken as the
        // nickname dialog.
        Dialog dialog = phone.waitForValue(() -> Phone.dialogWith(R.id.et_name));
        EditText name = dialog.findViewById(R.id.et_name);
        assertEquals("gina", name.getText().toString());
        // A one-character name is refused locally with nickname_error, and the dialog stays open.
        // The five-character name below is accepted.
        name.setText("G");
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(info.getString(R.string.nickname_error), toast());
        name.setText("GinaG");
        dialog.findViewById(R.id.tv_ok).performClick();
        // The dialog closes only after the server accepts the name. The new name is then on the
        // backend, on the personal screen and on the current user.
        phone.waitFor(() -> !dialog.isShowing(), 5000);
        assertEquals("GinaG", backend.getUser("gina").getString("nickname"));
        assertEquals("GinaG", text(info, R.id.tv_nickname));
        assertEquals("GinaG", currentUser().getNickname());

        // The nickname screen nothing starts: opens with the nickname, saves from the title bar.
        Activity nickname = phone.start(NicknameActivity.class, null).get();
        assertEquals("GinaG", ((EditText) nickname.findViewById(R.id.et_nickname)).getText().toString());
        type(nickname, R.id.et_nickname, "Gina");
        click(nickname, R.id.tv_save);
        phone.waitFor(nickname::isFinishing, 5000);
        assertEquals("Gina", backend.getUser("gina").getString("nickname"));
        assertEquals("Gina", currentUser().getNickname());
    }

    @Test
    public void avatarPickedFromTheGalleryIsUploadedThenSet() throws Exception {
        backend.addUser("hugo", "secret123", "hugo@mail.test");
        logIn("hugo", "secret123");
        Activity info = open(main, R.id.iv_more, PersonalInformationActivity.class);
        click(info, R.id.cl_head_portrait);
        // The avatar row asks for a picture with ACTION_GET_CONTENT, started for a result that the
        // test answers itself.
        Intent pick = shadowOf(info).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File picture = new File(info.getCacheDir(), "gallery.png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries a file Uri to a 16 by 16 red PNG written to the cache directory,
        // standing in for a picture picked from the gallery.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Up to 20 s is allowed here, longer than elsewhere, because the picture is first uploaded
        // and then set on the user.
        phone.waitFor(() -> currentUser().getAvatar() != null, 20000);

        String avatar = currentUser().getAvatar();
        assertTrue(avatar.startsWith("user/"));
        assertEquals(avatar, backend.getUser("hugo").getString("avatar"));
        // The object stored under the avatar key must equal the file byte for byte, so the picture
        // was uploaded without being re-encoded.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), backend.getObject(avatar));
    }

    @Test
    public void cancelTheAccountRevokeItAndAForcedLogoutWhenItIsGone() {
        backend.addUser("iris", "secret123", "iris@mail.test");
        logIn("iris", "secret123");
        Activity info = open(main, R.id.iv_more, PersonalInformationActivity.class);
        Activity cancel = open(info, R.id.cl_cancellation_account, AccountCancellationActivity.class);
        assertEquals(View.VISIBLE, cancel.findViewById(R.id.rl_account_cancellation).getVisibility());
        click(cancel, R.id.tv_account_cancellation);
        phone.waitFor(cancel::isFinishing, 5000);
        // Cancelling marks the backend record with STATE_CANCELLATION, and the app's user then
        // carries state 10101.
        assertEquals(BackendServer.STATE_CANCELLATION, backend.getUser("iris").getIntValue("state"));
        assertEquals(10101, (int) currentUser().getState());

        // Pending cancellation: the Mine tab offers log out; log out, then in again.
        tab(main, R.id.navigation_works);
        tab(main, R.id.navigation_mine);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_logout).getVisibility());
        click(main, R.id.tv_logout);
        confirmDialog();
        assertNull(currentUser());
        logIn("iris", "secret123");
        // Logging in again keeps the pending state, which the server reports back.
        assertEquals(10101, (int) currentUser().getState());

        // The avatar leads to the revoke screen while the cancellation is pending.
        Activity revoke = open(main, R.id.iv_avatar, AccountCancellationActivity.class);
        assertEquals(View.VISIBLE, revoke.findViewById(R.id.rl_revocation_cancellation).getVisibility());
        assertEquals(revoke.getString(R.string.cancel_cancellation), text(revoke, R.id.tv_account_cancellation));
        click(revoke, R.id.tv_account_cancellation);
        phone.waitFor(revoke::isFinishing, 5000);
        // Revoking sets the state back to 0 on both the backend and the app's user.
        assertEquals(0, backend.getUser("iris").getIntValue("state"));
        assertEquals(0, (int) currentUser().getState());

        // The account is removed on the server: the next Mine refresh logs out.
        backend.removeUser("iris");
        tab(main, R.id.navigation_works);
        tab(main, R.id.navigation_mine);
        phone.waitFor(() -> currentUser() == null, 5000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_not_login).getVisibility());
    }

    @Test
    public void mineTabKeepsTheBackendsCountsWhenTheUsersDetailsComeLast() {
        backend.addUser("jo", "secret123", "jo@mail.test");
        // The counts map to the Mine tab as follows: receiveNice to tv_like, publishReply to
        // tv_comment and receiveReply to tv_information.
        backend.setCount("jo", "receiveNice", 7);
        backend.setCount("jo", "publishReply", 2);
        backend.setCount("jo", "receiveReply", 3);
        logIn("jo", "secret123");
        backend.setNickname("jo", "Jo");
        // Holding the user detail answer makes it arrive after the counts. The test then checks
        // that the later detail answer does not overwrite counts already shown.
        backend.holdAnswers("user/app/detail");
        tab(main, R.id.navigation_works);
        tab(main, R.id.navigation_mine);
        phone.waitFor(() -> "7".equals(text(main, R.id.tv_like)), 5000);
        backend.releaseAnswers("user/app/detail");
        // The nickname changing to the new value shows that the detail answer has arrived and been
        // applied.
        phone.waitFor(() -> "Jo".equals(currentUser().getNickname()), 5000);

        assertEquals("7", text(main, R.id.tv_like));
        assertEquals("2", text(main, R.id.tv_comment));
        assertEquals("3", text(main, R.id.tv_information));
    }

    @Test
    public void updateCheckOpensTheBrowserOnlyForANewerVersion() {
        try {
            // A latest version of -1 is never newer than the installed one, so the check only
            // shows latest_version and starts nothing.
            backend.setLatestAppVersion(-1);
            click(main, R.id.cl_update);
            phone.waitFor(() -> main.getString(R.string.latest_version).equals(toast()), 5000);
            assertNull(shadowOf(phone.app).peekNextStartedActivity());

            // One above the app's own VERSION_CODE counts as newer, so the app opens an https page
            // with ACTION_VIEW.
            backend.setLatestAppVersion(com.raltanor.spotled.BuildConfig.VERSION_CODE + 1);
            click(main, R.id.cl_update);
            phone.waitFor(() -> shadowOf(phone.app).peekNextStartedActivity() != null, 5000);
            Intent browser = shadowOf(phone.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https", browser.getData().getScheme());
        } finally {
            // The latest version is set back to -1 even when an assertion fails, so a later update
            // check finds no newer version.
            backend.setLatestAppVersion(-1);
        }
    }

    @Test
    public void switchingTheLanguageRecreatesMainOnTheMineTabInThatLocale() {
        Activity languages = open(main, R.id.cl_language, LanguageActivity.class);
        ListView list = languages.findViewById(R.id.lv_language);
        // The fifth row of the language list; the assertions below expect German.
        int german = 4;
        list.performItemClick(list.getAdapter().getView(german, null, list), german, german);
        // Choosing a language recreates MainActivity, and the new instance opens on the Mine tab.
        MainActivity main2 = phone.open(MainActivity.class);
        phone.idle();

        // The choice is stored as de_DE and applied as the new activity's resource locale.
        assertEquals("de_DE", Utils.getLanAtr());
        assertEquals(Locale.GERMANY, main2.getResources().getConfiguration().getLocales().get(0));
        assertEquals(R.id.navigation_mine, ((BottomNavigationView) main2.findViewById(R.id.nav_view)).getSelectedItemId());
        assertEquals(2, ApplicationContext.getInstance().getNavigator().getCurrentFragment());
        assertTrue(main2.findViewById(R.id.cl_language).isShown());
        // The texts are German: the tabs and the Mine tab's rows.
        Menu tabs = ((BottomNavigationView) main2.findViewById(R.id.nav_view)).getMenu();
        // German tab and row titles show that the recreated screen loaded the German resources.
        assertEquals("Werke", tabs.findItem(R.id.navigation_works).getTitle().toString());
        assertEquals("Profil", tabs.findItem(R.id.navigation_mine).getTitle().toString());
        assertTrue(Phone.texts(main2.findViewById(R.id.cl_language)).contains("Sprache"));
        assertTrue(Phone.texts(main2.findViewById(R.id.cl_cache_clearing)).contains("Cache leeren"));
        assertTrue(Phone.texts(main2.findViewById(R.id.ll_uploaded_work)).contains("Hochgeladene Werke"));

        // The square page asks the app for its language through the JavaScript bridge.
        tab(main2, R.id.navigation_square);
        WebView web = main2.findViewById(R.id.wv_square);
        // The bridge call names the callback "lang". The app answers by evaluating that function
        // with the code in hyphen form, de-DE, not the stored underscore form.
        ApplicationContext.getInstance().getSquareJavascriptInterface().getAPPLanguage("{\"callback\":\"lang\"}");
        phone.idle();
        assertEquals("javascript:lang('{\"code\":\"de-DE\"}')", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void themeAndColourPickerScreensOpenWhenStarted() {
        Activity theme = phone.start(ThemeActivity.class, null).get();
        // The cl_disclaimer row on this screen stores THEMES[2] as the theme and closes the
        // screen.
        click(theme, R.id.cl_disclaimer);
        assertEquals(Constants.THEMES[2], Utils.getTheme());
        assertTrue(theme.isFinishing());

        Activity test = phone.start(TestActivity.class, null).get();
        ColorPickerView picker = test.findViewById(R.id.color_picker_view);
        // The colour picker starts hidden, and the screen stays open.
        assertEquals(View.GONE, picker.getVisibility());
        assertFalse(test.isFinishing());
    }

    // ---------------------------------------------------------------------------------------

    /** From the Mine tab: log in / register, then log in. */
    private void logIn(String username, String password) {
        // Always starts from the Mine tab's log in / register entry, so the Mine tab must be
        // showing on main.
        phone.logIn(open(main, R.id.tv_log_in_Register, LoginActivity.class), username, password);
    }

    /** From the login screen: the register screen, once it shows the captcha (the app holds its key then). */
    private Activity openRegister(Activity login) {
        // The captcha image is set only after the app has its key, and registering before that
        // would fail, so the test waits for the drawable.
        Activity register = open(login, R.id.tv_login_register, RegisterActivity.class);
        phone.waitFor(() -> ((ImageView) register.findViewById(R.id.iv_register_verification_code)).getDrawable() != null, 5000);
        return register;
    }

    private void tab(MainActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(item);
        phone.idle();
    }

    private <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        // Clicks the view and returns the activity of the expected class that the click started.
        click(from, viewId);
        return phone.open(expected);
    }

    private void click(Activity activity, int id) {
        // performClick returns true only when a click listener handled the tap, so a view without
        // one fails here.
        assertTrue(activity.findViewById(id).performClick());
        phone.idle();
    }

    private void confirmDialog() {
        // Waits for a showing dialog that contains tv_confirm and presses that button.
        assertTrue(phone.waitForValue(() -> Phone.dialogWith(R.id.tv_confirm)).findViewById(R.id.tv_confirm).performClick());
        phone.idle();
    }

    private static User currentUser() {
        // null when nobody is logged in. Several tests use that to check for a logout.
        return ApplicationContext.getInstance().getUserManager().getCurrentUser();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Returns the latest toast, which may be left over from an earlier step. Tests that depend
        // on the server therefore wait for one exact text.
        return ShadowToast.getTextOfLatestToast();
    }
}
