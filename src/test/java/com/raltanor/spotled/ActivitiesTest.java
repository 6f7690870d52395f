/*
 * Opens every activity declared in the manifest under Robolectric. Each screen must reach the
 * resumed state or finish by itself, must have a content view, and is drawn to a PNG. The first
 * test walks the package's activity list on a fresh start and skips MainActivity and the screens
 * listed in SIGNED_IN_OR_CONNECTED. For each remaining screen, open() supplies the intent and
 * DataHolder entries it expects, and check() runs the assertions and takes the screenshot. The
 * second test reaches the skipped screens through real taps after connecting a simulated sign and
 * logging in. Failures, including exceptions thrown on background threads, are collected and
 * reported together.
 */
package com.raltanor.spotled;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

import com.raltanor.spotled.activity.AccountCancellationActivity;
import com.raltanor.spotled.activity.AnimationAddActivity;
import com.raltanor.spotled.activity.ForgotActivity;
import com.raltanor.spotled.activity.GifActivity;
import com.raltanor.spotled.activity.HardwareInformationActivity;
import com.raltanor.spotled.activity.HardwareSettingActivity;
import com.raltanor.spotled.activity.LoginActivity;
import com.raltanor.spotled.activity.MainActivity;
import com.raltanor.spotled.activity.MaterialListActivity;
import com.raltanor.spotled.activity.PersonalInformationActivity;
import com.raltanor.spotled.activity.PictureClipActivity;
import com.raltanor.spotled.activity.PicturePreviewActivity;
import com.raltanor.spotled.activity.SelectPlaylistActivity;
import com.raltanor.spotled.activity.SelectWorkActivity;
import com.raltanor.spotled.activity.TextActivity;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.host.BackendServer;
import com.raltanor.spotled.host.LedDevice;
import com.raltanor.spotled.host.Phone;
import com.raltanor.spotled.util.DataHolder;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.util.gif.AnimatedGifEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every activity of the manifest opens (created, started, resumed, drawn) with what the screens
 * that start it give it, and without a missing resource. Each screen is drawn to
 * target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitiesTest {

    /** Reached only by a signed-in user or with a sign connected: the second test opens them. */
    private static final List<Class<?>> SIGNED_IN_OR_CONNECTED = Arrays.asList(AccountCancellationActivity.class,
            PersonalInformationActivity.class, HardwareInformationActivity.class, HardwareSettingActivity.class);

    private Phone phone;
    private MainActivity main;

    @Test
    public void everyDeclaredScreenOpensOnAFreshStart() throws Exception {
        // open() uses main for the Text tile click and for the current device, so the app must be
        // booted and launched before the loop.
        phone = Phone.boot();
        main = phone.launch();
        // The font files are requested now on their own threads, so they are being produced while
        // the earlier screens open and are ready before TextActivity asks for them.
        prepareDefaultFont();
        List<String> failures = new ArrayList<>();
        List<Throwable> background = new CopyOnWriteArrayList<>();
        // The previous handler is saved and replaced by one that only records the exception. A
        // crash on a screen's worker thread is then collected, not lost, and is charged to the
        // screen opened at that moment.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> background.add(e));
        for (ActivityInfo info : phone.app.getPackageManager()
                .getPackageInfo(phone.app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            Class<?> c = Class.forName(info.name);
            if (c == MainActivity.class || SIGNED_IN_OR_CONNECTED.contains(c)) {
                continue;
            }
            try {
                // Pops every intent that earlier screens started. The loop body is empty because
                // getNextStartedActivity both reads and removes an entry.
                while (shadowOf(phone.app).getNextStartedActivity() != null) {
                    // what the screens opened before started is not followed here
                }
                // Clearing DataHolder means each screen sees only the entries open() puts for it,
                // not leftovers from the previous screen.
                DataHolder.getInstance().clear();
                check(open(c));
                // Gives the screen's posted and background work 100 ms to run, so a late exception
                // is recorded before the background list is read for this screen.
                phone.settle(100);
            } catch (Throwable t) {
                // Catching Throwable also catches assertion errors, so one broken screen is
                // reported and the rest are still opened.
                failures.add(describe(c, t));
            }
            // Every exception the handler recorded while this screen was open is charged to it.
            // Clearing the list afterwards keeps the next screen's report clean.
            for (Throwable t : background) {
                failures.add(describe(c, t) + " (on a background thread)");
            }
            background.clear();
        }
        // The saved handler is restored before the assertion, so later tests in the same JVM get
        // the normal behaviour back.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // One assertion carries all failures, one per line, with the message built by describe().
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void screensOfASignedInUserWithAConnectedSignOpen() throws Exception {
        // The sign is created first and installed between boot and launch, so it already exists
        // when MainActivity starts.
        LedDevice led = new LedDevice("C0:11:22:33:44:66", "LED-SIGN");
        phone = Phone.boot();
        led.install();
        main = phone.launch();
        // The account is added directly on the backend, so the login below can succeed without
        // going through registration.
        Phone.backend().addUser("opener", "secret123", "opener@example.com");

        // Works tab: Bluetooth icon → the sign's row connects it.
        phone.connect(main, led);

        // Mine tab: log in.
        main.findViewById(R.id.navigation_mine).performClick();
        phone.idle();
        main.findViewById(R.id.tv_log_in_Register).performClick();
        // phone.open(LoginActivity.class) returns the activity that the click started, and
        // phone.logIn fills in its form and submits it.
        phone.logIn(phone.open(LoginActivity.class), "opener", "secret123");

        main.findViewById(R.id.iv_avatar).performClick();
        // check() returns the activity, so its rows can be clicked. ForgotActivity and
        // AccountCancellationActivity are finished right after checking, which puts the personal
        // information screen back on top for the next tap.
        Activity personal = check(phone.open(PersonalInformationActivity.class));
        personal.findViewById(R.id.cl_edit_password).performClick();
        check(phone.open(ForgotActivity.class)).finish();
        personal.findViewById(R.id.cl_cancellation_account).performClick();
        check(phone.open(AccountCancellationActivity.class)).finish();

        // Back on the Works tab, the information icon leads to the hardware screens, which need
        // the connected sign.
        main.findViewById(R.id.navigation_works).performClick();
        phone.idle();
        main.findViewById(R.id.iv_information).performClick();
        Activity information = check(phone.open(HardwareInformationActivity.class));
        information.findViewById(R.id.ll_hardware_setting).performClick();
        check(phone.open(HardwareSettingActivity.class));
    }

    /** Opens the screen as the app does: with the intent and DataHolder entries its callers give. */
    private Activity open(Class<?> c) throws Exception {
        // A plain intent to the class. The branches below add only what the app's callers would
        // put in it or in DataHolder, and any other screen opens with no extras.
        Intent intent = new Intent(phone.app, c);
        // The current device must be non-null for every branch that reads its frame limit or size.
        Device device = ApplicationContext.getInstance().getDevice();
        DataHolder data = DataHolder.getInstance();
        if (c == TextActivity.class) {
            // Works tab → Text: the device's default font is downloaded first.
            main.findViewById(R.id.ll_text).performClick();
            return phone.open(TextActivity.class);
        } else if (c == ForgotActivity.class) {
            // The boolean "data" extra is what the login screen's forgot-password link sends.
            intent.putExtra("data", true); // LoginActivity's "forgot password"
        } else if (c == GifActivity.class || c == PictureClipActivity.class) {
            // Works tab → Picture: the picked picture's path, the device and its frame limit.
            data.saveData("image", c == GifActivity.class ? gif() : png());
            data.saveData("device", device);
            data.saveData("max_number", device.getMaxNumberOfFrames());
        } else if (c == PicturePreviewActivity.class || c == AnimationAddActivity.class) {
            // Nothing starts these; they read what their sibling editors are given.
            data.saveData("device", device);
            data.saveData("max_number", device.getMaxNumberOfFrames());
            if (c == PicturePreviewActivity.class) {
                // PicturePreviewActivity also needs a finished work, which work() builds with one
                // red entry per LED.
                data.saveData("data", work(device));
            }
        } else if (c == MaterialListActivity.class || c == SelectWorkActivity.class) {
            data.saveData("device", device); // Works tab → Playlist → its works
        } else if (c == SelectPlaylistActivity.class) {
            // A work's "add to playlist": the work under "data".
            data.saveData("data", new Works(0, 0, "work", new SingleWork[]{work(device)}, 0, device));
        }
        // The cast holds because only activity entries of the manifest reach this point.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) c;
        // phone.start is passed the prepared intent, and get() returns the started activity.
        return phone.start(activityClass, intent).get();
    }

    /** Resumed (or closed by itself), its layout set, and drawn. */
    private Activity check(Activity activity) throws Exception {
        // A null here means nothing was started. For TextActivity, that means the tile click did
        // not lead to the screen.
        assertNotNull(activity);
        String name = activity.getClass().getSimpleName();
        // A screen that finishes during its own start passes without the other checks.
        // WXPayEntryActivity is one such screen: it finishes when the SDK does not accept its
        // intent.
        if (activity.isFinishing()) {
            return activity; // e.g. WeChat's pay result screen, started without a result
        }
        assertTrue(name + " resumed", activity.isFinishing()
                || ((ComponentActivity) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
        // At least one view under android.R.id.content shows that setContentView ran with a
        // layout.
        assertTrue(name + " has its layout", ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
        // The file is named after the class's simple name, so a screen checked twice overwrites
        // its earlier image.
        Phone.screenshot(activity, new File("target/screens/" + name + ".png"));
        return activity;
    }

    /**
     * A real server has its font files at hand; the stand-in draws a font file the first time it
     * is asked for it (seconds each, more on a busy machine, past the app's 5 s read timeout), so
     * the default device's font is drawn meanwhile.
     */
    private static void prepareDefaultFont() {
        // Looks for fonts whose size equals the smaller side of the default device; for a 16 by 64
        // device, these are the size 16 fonts. For each match, it starts one thread per style so
        // the backend produces that file. The threads are not joined, and the test carries on
        // while they run.
        BackendServer backend = Phone.backend();
        Device device = Utils.getDefaultDevice();
        for (int id : backend.getFontIds()) {
            if (backend.getFont(id).getIntValue("size") == Math.min(device.getRow(), device.getCol())) {
                for (String style : new String[]{BackendServer.STYLE_NORMAL, BackendServer.STYLE_BOLD,
                        BackendServer.STYLE_ITALIC, BackendServer.STYLE_BOLD_ITALIC}) {
                    new Thread(() -> backend.fontFile(id, style)).start();
                }
            }
        }
    }

    private static SingleWork work(Device device) {
        // One colour per LED, rows times columns entries; a 16 by 32 device gives 512 entries.
        int[] colors = new int[device.getRow() * device.getCol()];
        Arrays.fill(colors, Color.RED);
        return new SingleWork(0, "", colors, "", null, null);
    }

    /**
     * Writes a 64 by 32 blue PNG into the cache directory and returns its path, as a picked
     * picture would arrive.
     */
    private String png() throws Exception {
        File file = new File(phone.app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Encodes two 64 by 32 frames, red then green. The encoder is started on the stream, given its
     * frames, and finished, all inside the try, so the file is closed only after finish().
     */
    private String gif() throws Exception {
        File file = new File(phone.app.getCacheDir(), "picked.gif");
        try (FileOutputStream out = new FileOutputStream(file)) {
            AnimatedGifEncoder encoder = new AnimatedGifEncoder();
            encoder.start(out);
            encoder.setDelay(100);
            encoder.addFrame(picture(Color.RED), true);
            encoder.addFrame(picture(Color.GREEN), true);
            encoder.finish();
        }
        return file.getPath();
    }

    private static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static String describe(Class<?> c, Throwable t) {
        // Walks down to the innermost cause, which holds the real error when exceptions were
        // wrapped.
        Throwable root = t;
        while (root.getCause() != null) {
            root = root.getCause();
        }
        StringBuilder s = new StringBuilder(c.getSimpleName()).append(": ").append(root);
        // Appends only the first stack frame in app code outside the host package. The result
        // reads like "GifActivity: java.lang.NullPointerException at" followed by that frame, and
        // it stays on one line in the joined report.
        for (StackTraceElement e : root.getStackTrace()) {
            if (e.getClassName().startsWith("com.raltanor.spotled") && !e.getClassName().startsWith("com.raltanor.spotled.host")) {
                s.append(" at ").append(e);
                break;
            }
        }
        return s.toString();
    }
}
