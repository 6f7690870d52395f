/*
 * Robolectric tests that boot the app through Phone, register LedDevice signs with install, then
 * tap through the real screens to check how local works are saved, shown per sign size, paged,
 * played, published and gathered into playlists. Each test calls start first; it sets the shared
 * phone and main fields that every helper reads. Helpers wait on the UI with phone.waitFor or
 * waitForValue, which retry until a condition holds or a value is non-null, and pass advances the
 * main looper clock in 50 ms steps for delays and animations. Each result is checked on both
 * sides: the app's WorksManager or PlaylistManager, and what the LedDevice or BackendServer
 * recorded.
 */
package com.raltanor.spotled.works;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.activity.BluetoothActivity;
import com.raltanor.spotled.activity.GraffitiActivity;
import com.raltanor.spotled.activity.LoginActivity;
import com.raltanor.spotled.activity.MainActivity;
import com.raltanor.spotled.activity.MaterialListActivity;
import com.raltanor.spotled.activity.SelectPlaylistActivity;
import com.raltanor.spotled.activity.SelectWorkActivity;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Material;
import com.raltanor.spotled.entity.Playlist;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.SpecialEffects;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.host.BackendServer;
import com.raltanor.spotled.host.LedDevice;
import com.raltanor.spotled.host.Phone;
import com.raltanor.spotled.manager.PlaylistManager;
import com.raltanor.spotled.manager.WorksManager;
import com.raltanor.spotled.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Local works, their detail dialog and playlists, from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WorksJobsTest {

    /**
     * Set by start at the top of each test; every helper below reads it, so no helper may run
     * before start.
     */
    private Phone phone;
    private MainActivity main;

    @Test
    public void savedWorkShowsInTheGalleryOfItsSizeOnly() {
        LedDevice small = new LedDevice("C0:11:22:33:44:01", "LED-SMALL");
        LedDevice wide = new LedDevice("C0:11:22:33:44:02", "LED-WIDE");
        wide.cols = 64;
        start(small, wide);
        phone.connect(main, small);
        // A work of a sign ten times as wide is not of this size.
        Device wider = Utils.parseObject(ApplicationContext.getInstance().getDevice(), Device.class);
        wider.setCol(wider.getCol() * 10);
        addWorks("wider", wider);
        saveGraffiti("heart");
        // Only the graffiti saved for this sign's size is listed; the wider works is stored but
        // left out.
        phone.waitFor(() -> galleryNames().equals(Arrays.asList("heart")));

        switchTo(small, wide);
        // After the switch the app's current device reports the wide sign's 64 columns.
        assertEquals(64, ApplicationContext.getInstance().getDevice().getCol());
        phone.waitFor(() -> galleryNames().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_blank).getVisibility());
        // Both stored works are still returned by the manager, so the empty gallery comes from
        // filtering by size and not from losing data.
        assertEquals(2, worksManager().getWorks(0, 10, 0, 0).size());
    }

    @Test
    public void detailPlaysWithTheChosenEffectOpensTheEditorAndDeletes() {
        LedDevice led = new LedDevice("C0:11:22:33:44:03", "LED-SIGN");
        start(led);
        phone.connect(main, led);
        saveGraffiti("star");
        phone.waitFor(() -> galleryNames().size() == 1);

        Dialog detail = openDetail("star");
        modeLeftArrow(detail).performClick();
        List<View> bars = new ArrayList<>();
        collect(detail.findViewById(R.id.view_special_effects), SeekBar.class, bars);
        ((SeekBar) bars.get(0)).setProgress(250);
        int objects = led.objects.size();
        detail.findViewById(R.id.iv_play).performClick();
        phone.waitFor(() -> led.objects.size() > objects);
        // The last object the sign received is the animation (id 0x0B); its last two children
        // carry the time (id 7) and the effect (id 8).
        LedDevice.DataObject animation = led.objects.get(led.objects.size() - 1);
        assertEquals(0x0B, animation.id);
        LedDevice.DataObject time = animation.children.get(animation.children.size() - 2);
        LedDevice.DataObject effect = animation.children.get(animation.children.size() - 1);
        assertEquals(7, time.id);
        // Bytes 2 and 3 of the time object read as a big-endian 16-bit value, e.g. 0x01, 0x90
        // gives 256 + 144 = 400.
        assertEquals(400, ((time.content[2] & 0xFF) << 8) | (time.content[3] & 0xFF));
        assertEquals(8, effect.id);
        assertEquals(7, effect.content[0]);
        // The stored works carries the keep time and mode that were just played, so the detail
        // dialog's choices are saved as well as sent.
        Works played = worksManager().getWorks(worksManager().getWorks(0, 10, 0, 0).get(0).getId());
        assertEquals(400, played.getKeepTime());
        assertEquals(7, played.getItems()[0].getEffects().getMode());

        detail.findViewById(R.id.iv_edit).performClick();
        Activity editor = phone.open(GraffitiActivity.class);
        // Finishing the editor and idling returns to MainActivity, so the detail dialog can be
        // opened again.
        editor.finish();
        phone.idle();

        detail = openDetail("star");
        detail.findViewById(R.id.iv_delete).performClick();
        phone.idle();
        // Delete asks for confirmation first, and only the tap on tv_confirm removes the works.
        phone.waitForValue(() -> Phone.dialogWith(R.id.tv_confirm)).findViewById(R.id.tv_confirm).performClick();
        phone.waitFor(() -> galleryNames().isEmpty());
        assertEquals(0, worksManager().getWorks(0, 10, 0, 0).size());
    }

    @Test
    public void publishIsRefusedLoggedOutAndSendsTheWorkAndItsPictureLoggedIn() {
        BackendServer backend = Phone.backend();
        backend.addUser("painter", "secret123", "painter@example.com");
        LedDevice led = new LedDevice("C0:11:22:33:44:04", "LED-SIGN");
        start(led);
        phone.connect(main, led);
        saveGraffiti("sunset");
        phone.waitFor(() -> galleryNames().size() == 1);
        // getWorksIds follows insertion order, so the works published later sits at this index.
        int published = backend.getWorksIds().size();

        Dialog detail = openDetail("sunset");
        assertEquals(View.GONE, detail.findViewById(R.id.ll_upload).getVisibility());
        detail.findViewById(R.id.ll_content).performClick();
        phone.idle();
        // Logged out, the upload row is hidden and nothing reaches the backend.
        assertEquals(published, backend.getWorksIds().size());

        logIn("painter", "secret123");
        detail = openDetail("sunset");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_upload).getVisibility());
        detail.findViewById(R.id.iv_upload).performClick();
        phone.waitFor(() -> backend.getWorksIds().size() == published + 1);
        JSONObject sent = backend.getWorks(backend.getWorksIds().get(published));
        assertEquals("sunset", sent.getString("name"));
        assertEquals(32, sent.getJSONObject("deviceGroup").getIntValue("col"));
        assertEquals(16, sent.getJSONObject("deviceGroup").getIntValue("row"));
        String picture = sent.getString("picture");
        assertTrue(picture, picture.startsWith("public/works/") && picture.endsWith(".gif"));
        Works local = worksManager().getWorks(worksManager().getWorks(0, 10, 0, 0).get(0).getId());
        // The uploaded picture holds the same bytes as the local works' Base64 image.
        assertArrayEquals(Base64.decode(local.getImage(), Base64.DEFAULT), backend.getObject(picture));
        assertTrue(sent.getString("itemsCompress").length() > 0);
    }

    @Test
    public void playlistOfTwoWorksPlaysOnTheLedInItsOrder() {
        LedDevice led = new LedDevice("C0:11:22:33:44:05", "LED-SIGN");
        start(led);
        phone.connect(main, led);
        saveGraffiti("first");
        saveGraffiti("second");
        phone.waitFor(() -> galleryNames().size() == 2);
        byte[] first = playFromDetail(led, "first", true);
        byte[] second = playFromDetail(led, "second", false);
        // The first works is played with a different effect, so its bytes differ from the second
        // and the later byte comparisons can tell the two apart.
        assertTrue(!Arrays.equals(first, second));

        // Works tab → Playlist → add → MaterialListActivity → Graffiti tab of SelectWorkActivity
        main.findViewById(R.id.tv_playlist).performClick();
        main.findViewById(R.id.iv_add_playlist).performClick();
        Activity materials = phone.open(MaterialListActivity.class);
        materials.findViewById(R.id.cl_add).performClick();
        Activity select = phone.open(SelectWorkActivity.class);
        TabLayout tabs = select.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        // Lets the tab change settle before searching; each tab may hold its own rv_works, so
        // visibleRecycler picks the shown one with two rows.
        pass(500);
        RecyclerView graffiti = phone.waitForValue(() -> visibleRecycler(select, R.id.rv_works, 2));
        clickItem(graffiti, "first", R.id.mc_view);
        RecyclerView selected = select.findViewById(R.id.rv_selected_works);
        phone.waitFor(() -> selected.getAdapter().getItemCount() == 1);
        select.findViewById(R.id.iv_confirm).performClick();
        phone.waitFor(select::isFinishing);
        // Returns SelectWorkActivity's result to MaterialListActivity, which then lists the chosen
        // works as one row.
        deliverResult(materials, select);
        RecyclerView rows = materials.findViewById(R.id.rv_material);
        phone.waitFor(() -> rows.getAdapter().getItemCount() == 1);

        materials.findViewById(R.id.iv_text_save).performClick();
        phone.idle();
        Dialog name = Phone.dialogWith(R.id.et_name);
        ((EditText) name.findViewById(R.id.et_name)).setText("evening");
        name.findViewById(R.id.tv_ok).performClick();
        phone.waitFor(materials::isFinishing);
        deliverResult(main, materials);
        RecyclerView playlists = main.findViewById(R.id.rv_playlist);
        phone.waitFor(() -> playlists.getAdapter().getItemCount() == 1);

        // the second work joins the playlist from its detail dialog (SelectPlaylistActivity)
        main.findViewById(R.id.tv_local_gallery).performClick();
        phone.idle();
        Dialog detail = openDetail("second");
        detail.findViewById(R.id.iv_add).performClick();
        Activity choose = phone.open(SelectPlaylistActivity.class);
        RecyclerView choices = choose.findViewById(R.id.rv_playlist);
        phone.waitFor(() -> choices.getChildCount() == 1);
        choices.getChildAt(0).performClick();
        choose.findViewById(R.id.iv_confirm).performClick();
        phone.waitFor(choose::isFinishing);
        Playlist saved = ApplicationContext.getInstance().getPlaylistManager().getPlaylist(ApplicationContext.getInstance().getDevice(), true).get(0);
        assertEquals("evening", saved.getName());
        assertEquals(2, saved.getMaterials().length);

        // play it from its row on the Works tab
        detail.findViewById(R.id.ll_content).performClick();
        main.findViewById(R.id.tv_playlist).performClick();
        phone.idle();
        phone.waitFor(() -> playlists.getChildCount() == 1);
        playlists.getChildAt(0).findViewById(R.id.iv_play).performClick();
        phone.waitFor(() -> led.playlistOperations.size() == 1);

        // The first play sends each material once, indexed 0 and 1 in playlist order, with the
        // same bytes the sign got when each works was played alone.
        assertEquals(2, led.materialOperations.size());
        assertEquals(0, led.materialOperations.get(0).index);
        assertEquals(1, led.materialOperations.get(1).index);
        assertArrayEquals(first, led.materialOperations.get(0).data);
        assertArrayEquals(second, led.materialOperations.get(1).data);
        LedDevice.PlaylistOperation play = led.playlistOperations.get(0);
        assertEquals(saved.getListId(), play.playlistId);
        assertEquals(1, led.playlists.size());
        LedDevice.Playlist sent = led.playlists.get(0);
        assertEquals("evening", sent.name);
        assertEquals(saved.getListId(), sent.mac);
        assertEquals(32, sent.width);
        assertEquals(16, sent.height);
        // taskType equals the material count here (2), as it does in the twenty-material case of
        // the next test.
        assertEquals(2, sent.taskType);
        for (int i = 0; i < 2; i++) {
            // taskData holds 9 bytes per material: an 8-byte big-endian id equal to that material
            // operation's playlistId, then the byte 1; the second entry starts at offset 9.
            assertEquals(led.materialOperations.get(i).playlistId, eightBytes(sent.taskData, i * 9));
            assertEquals(1, sent.taskData[i * 9 + 8]);
        }

        // played again: the sign holds both materials, only the playlist goes out
        playlists.getChildAt(0).findViewById(R.id.iv_play).performClick();
        phone.waitFor(() -> led.playlistOperations.size() == 2);
        assertEquals(2, led.materialOperations.size());
    }

    @Test
    public void playlistIsRefusedWithoutSupportEmptyOrOverTwentyMaterials() {
        LedDevice old = new LedDevice("C0:11:22:33:44:06", "LED-OLD");
        // This sign reports no playlist support, so any playlist is refused while it is connected.
        old.playlistSupport = false;
        LedDevice led = new LedDevice("C0:11:22:33:44:07", "LED-NEW");
        start(old, led);
        Works works = addWorks("dot");
        Works gone = addWorks("gone");
        // 0 is taken as success; the "empty" playlist then refers only to a deleted works.
        assertEquals(0, worksManager().deleteWorks(gone));
        addPlaylist("good", works, 1);
        addPlaylist("empty", gone, 1);
        addPlaylist("big", works, 21);
        addPlaylist("full", works, 20);

        phone.connect(main, old);
        main.findViewById(R.id.tv_playlist).performClick();
        playRow("good");
        assertEquals(main.getString(R.string.The_firmware_does_not_support_playlists), toast());

        switchTo(old, led);
        playRow("empty");
        assertEquals(main.getString(R.string.no_data_to_send), toast());
        playRow("big");
        assertEquals(main.getString(R.string.the_material_has_exceeded_the_limit), toast());
        // None of the three refused plays reached either sign.
        assertEquals(0, old.playlistOperations.size() + led.playlistOperations.size() + led.materialOperations.size());

        playRow("full");
        phone.waitFor(() -> led.playlistOperations.size() == 1);
        // Twenty materials is still accepted, and taskType carries that count.
        assertEquals(20, led.playlists.get(0).taskType);
    }

    @Test
    public void galleryPagesTenWorksAtATimeAsItScrolls() {
        LedDevice led = new LedDevice("C0:11:22:33:44:08", "LED-SIGN");
        start(led);
        for (int i = 0; i < 12; i++) {
            addWorks("w" + i);
        }
        phone.connect(main, led);
        RecyclerView gallery = main.findViewById(R.id.rv_works);
        // Only the first page of ten is loaded at connect.
        phone.waitFor(() -> gallery.getAdapter().getItemCount() == 10);
        // Scrolls again on each retry until the next page has loaded the last two works.
        phone.waitFor(() -> {
            gallery.scrollBy(0, 200);
            return gallery.getAdapter().getItemCount() >= 12;
        });
        pass(500);
        // After more time passes the count stays at 12, so the end of the list loads no extra
        // page.
        assertEquals(12, gallery.getAdapter().getItemCount());
    }

    @Test
    public void playlistIsReorderedSavedAndDeletedFromItsScreens() {
        LedDevice led = new LedDevice("C0:11:22:33:44:09", "LED-SIGN");
        start(led);
        Works a = addWorks("a");
        Works b = addWorks("b");
        Playlist mix = addPlaylist("mix", a, b);
        phone.connect(main, led);
        main.findViewById(R.id.tv_playlist).performClick();
        clickItem(main.findViewById(R.id.rv_playlist), "mix", View.NO_ID);
        Activity materials = phone.open(MaterialListActivity.class);
        RecyclerView rows = materials.findViewById(R.id.rv_material);
        phone.waitFor(() -> rows.getChildCount() == 2);
        assertEquals("a", name(rows, 0));
        // Row 1 is dragged above row 0 to swap "a" and "b".
        drag(rows, 1, 0);
        phone.waitFor(() -> "b".equals(name(rows, 0)));
        materials.findViewById(R.id.iv_text_save).performClick();
        phone.waitFor(materials::isFinishing);
        deliverResult(main, materials);
        PlaylistManager playlists = ApplicationContext.getInstance().getPlaylistManager();
        Material[] saved = playlists.getPlaylist(mix.getRowId()).getMaterials();
        // The saved playlist keeps the dragged order, b then a, and its name is unchanged.
        assertEquals(Arrays.asList(b.getId(), a.getId()), Arrays.asList(saved[0].getId(), saved[1].getId()));
        assertEquals("mix", playlists.getPlaylist(mix.getRowId()).getName());

        clickItem(main.findViewById(R.id.rv_playlist), "mix", R.id.iv_delete);
        // Delete removes the playlist from the manager at once, with no confirmation step.
        assertNull(playlists.getPlaylist(mix.getRowId()));
        RecyclerView list = main.findViewById(R.id.rv_playlist);
        phone.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_blank).getVisibility());
    }

    // ---------------------------------------------------------------------------------------

    private void start(LedDevice... leds) {
        // A new Phone is booted before the signs are installed, so they register with this phone
        // before the app launches.
        phone = Phone.boot();
        for (LedDevice led : leds) {
            led.install();
        }
        main = phone.launch();
        phone.settle(200); // the managers load on the service's thread
    }

    /** Bluetooth screen: tap the connected sign, confirm the disconnect, connect the other one. */
    private void switchTo(LedDevice connected, LedDevice led) {
        main.findViewById(R.id.cl_device_info).performClick();
        BluetoothActivity bluetooth = phone.open(BluetoothActivity.class);
        phone.bluetoothRow(bluetooth, connected, true).performClick();
        phone.idle();
        phone.waitForValue(() -> Phone.dialogWith(R.id.tv_confirm)).findViewById(R.id.tv_confirm).performClick();
        // Waits until the app sees no sign before connecting the other one.
        phone.waitFor(() -> !Utils.isLEDAvailable());
        phone.settle(700); // the screen rescans and clears the device half a second after a disconnect
        phone.connect(bluetooth, led);
    }

    /** Works tab → Graffiti → save → name → confirm. */
    private void saveGraffiti(String name) {
        main.findViewById(R.id.ll_graffiti).performClick();
        Activity graffiti = phone.open(GraffitiActivity.class);
        graffiti.findViewById(R.id.iv_save_grid_square).performClick();
        // The name dialog is found by its et_name field once the save tap has shown it.
        Dialog dialog = phone.waitForValue(() -> Phone.dialogWith(R.id.et_name));
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        dialog.findViewById(R.id.tv_ok).performClick();
        phone.waitFor(graffiti::isFinishing);
        phone.idle();
    }

    /** Taps the work in the local gallery and waits for its detail dialog. */
    private Dialog openDetail(String name) {
        RecyclerView gallery = main.findViewById(R.id.rv_works);
        // Waits for the row to exist before tapping, since the gallery may still be loading.
        phone.waitFor(() -> galleryNames().contains(name));
        clickItem(gallery, name, R.id.mc_view);
        return phone.waitForValue(() -> Phone.dialogWith(R.id.iv_play));
    }

    /** Plays a work from its detail dialog (optionally one effect to the left); returns what the LED got. */
    private byte[] playFromDetail(LedDevice led, String name, boolean otherEffect) {
        Dialog detail = openDetail(name);
        if (otherEffect) {
            modeLeftArrow(detail).performClick();
        }
        int objects = led.objects.size();
        detail.findViewById(R.id.iv_play).performClick();
        phone.waitFor(() -> led.objects.size() > objects);
        detail.findViewById(R.id.ll_content).performClick();
        phone.idle();
        // The raw bytes of the last object sent are returned, the animation just played.
        return led.objects.get(led.objects.size() - 1).raw;
    }

    /** The left arrow of the effect mode strip: the sibling before the mode text (id 4). */
    private static View modeLeftArrow(Dialog detail) {
        View modeText = detail.findViewById(R.id.view_special_effects).findViewById(4);
        return ((ViewGroup) modeText.getParent()).getChildAt(0);
    }

    /** Mine tab → log in → LoginActivity, then back to the Works tab. */
    private void logIn(String user, String password) {
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        nav.setSelectedItemId(R.id.navigation_mine);
        phone.idle();
        main.findViewById(R.id.tv_log_in_Register).performClick();
        phone.logIn(phone.open(LoginActivity.class), user, password);
        nav.setSelectedItemId(R.id.navigation_works);
        phone.idle();
    }

    /** Taps the play icon of the playlist's row on the Works tab. */
    private void playRow(String name) {
        ShadowToast.reset();
        clickItem(main.findViewById(R.id.rv_playlist), name, R.id.iv_play);
    }

    /**
     * Waits until a toast has been shown; playRow resets ShadowToast first, so an old toast cannot
     * be read.
     */
    private String toast() {
        return phone.waitForValue(ShadowToast::getTextOfLatestToast);
    }

    /** A works as the graffiti editor builds it, stored through the app's WorksManager. */
    private Works addWorks(String name) {
        return addWorks(name, ApplicationContext.getInstance().getDevice());
    }

    private Works addWorks(String name, Device device) {
        // One frame of col*row zeroed pixels with a fixed three-byte image, e.g. 32 by 16 gives
        // 512 ints.
        SingleWork item = new SingleWork(0, "", new int[device.getCol() * device.getRow()],
                Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP), new SpecialEffects(0), null);
        Works works = new Works(0, 0, name, new SingleWork[]{item}, 0, device);
        works.setImage(item.getImage());
        // The manager answers 0 on success; any other answer fails the test here.
        assertEquals(0, worksManager().addWorks(works));
        return works;
    }

    /** A playlist stored through the app's PlaylistManager, as MaterialListActivity saves one. */
    private Playlist addPlaylist(String name, Works... works) {
        Material[] materials = new Material[works.length];
        for (int i = 0; i < works.length; i++) {
            materials[i] = new Material(works[i].getId(), 0, 1, null, null);
        }
        // The playlist takes its device from the first works, so at least one works must be given.
        Playlist playlist = new Playlist(0, name, System.nanoTime(), 0, works[0].getDevice(), materials);
        assertEquals(0, ApplicationContext.getInstance().getPlaylistManager().addPlaylist(playlist));
        return playlist;
    }

    private void addPlaylist(String name, Works works, int count) {
        Works[] all = new Works[count];
        // The same works repeated count times, e.g. 21 entries for the "big" playlist.
        Arrays.fill(all, works);
        addPlaylist(name, all);
    }

    private static WorksManager worksManager() {
        return ApplicationContext.getInstance().getWorksManager();
    }

    private static String name(RecyclerView list, int child) {
        return ((TextView) list.getChildAt(child).findViewById(R.id.tv_name)).getText().toString();
    }

    /** Long-presses a row and drags it onto another, as a finger does. */
    private void drag(RecyclerView list, int from, int to) {
        View row = list.getChildAt(from);
        View target = list.getChildAt(to);
        // Starts at the centre of the dragged row and ends a quarter into the target row, so the
        // drop lands on the target's upper part.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        float toY = target.getTop() + target.getHeight() / 4f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding still for 800 ms of looper time turns the press into a long press before any
        // move.
        pass(800);
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y + (toY - y) * i / 10, 0));
            pass(50);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
        pass(500);
    }

    private List<String> galleryNames() {
        RecyclerView gallery = main.findViewById(R.id.rv_works);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < gallery.getChildCount(); i++) {
            names.add(((TextView) gallery.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        // While the adapter count and laid-out rows differ, a one-element list is returned, so
        // conditions such as isEmpty or equals fail until the list has settled.
        return gallery.getAdapter().getItemCount() == names.size() ? names : new ArrayList<>(Arrays.asList("?"));
    }

    private void clickItem(RecyclerView list, String name, int viewId) {
        View item = phone.waitForValue(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (name.equals(((TextView) child.findViewById(R.id.tv_name)).getText().toString())) {
                    return child;
                }
            }
            // scroll on, from the top again at the end
            if (list.canScrollVertically(1)) {
                list.scrollBy(0, 40);
            } else {
                list.scrollToPosition(0);
            }
            return null;
        });
        (viewId == View.NO_ID ? item : item.findViewById(viewId)).performClick();
        phone.idle();
    }

    private static RecyclerView visibleRecycler(Activity activity, int id, int items) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), RecyclerView.class, found);
        for (View view : found) {
            RecyclerView list = (RecyclerView) view;
            if (list.getId() == id && list.isShown() && list.getChildCount() == items) {
                return list;
            }
        }
        // null makes waitForValue try again.
        return null;
    }

    /** The views of a class under the view, in layout order. */
    private static void collect(View view, Class<? extends View> type, List<View> found) {
        // Pre-order, depth-first walk: a view is added before its children.
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** Hands a finished activity's result to the activity that launched it for a result. */
    private void deliverResult(Activity caller, Activity finished) {
        // Reads the result code and intent the finished activity set and gives them to the caller
        // as a returned result, then idles so the caller handles it.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        phone.idle();
    }

    private static long eightBytes(byte[] b, int offset) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // Big-endian: bytes 00 00 00 00 00 00 01 02 give 258.
            value = (value << 8) | (b[offset + i] & 0xFF);
        }
        return value;
    }

    /** Lets main-looper time pass (posted delays, animations) while background threads run. */
    private void pass(long millis) {
        // Runs in 50 ms steps and rounds up, so 120 gives three steps, 150 ms; each step idles the
        // main looper, lets phone run queued work and sleeps 5 ms of real time for background
        // threads.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            phone.idle();
            sleep(5);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interruption fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }
}
