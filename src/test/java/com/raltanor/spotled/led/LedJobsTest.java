/*
 * Drives the app end to end under Robolectric and checks what reaches the sign. Each test boots a
 * Phone, installs an LedDevice, launches MainActivity and connects through the Bluetooth screen.
 * It then clicks views and uses phone.waitFor until the LedDevice's records (received frames, data
 * objects, controls, flip, brightness) or the app's shared Device match. The phone and main fields
 * are set by connect, or by hand in the timeout test, so every screen helper must run after that.
 * Frame checks read the received log from a size taken earlier, so only what was sent after that
 * mark counts.
 */
package com.raltanor.spotled.led;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.activity.BluetoothActivity;
import com.raltanor.spotled.activity.HardwareInformationActivity;
import com.raltanor.spotled.activity.HardwareSettingActivity;
import com.raltanor.spotled.activity.MainActivity;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.fragment.WorksFragment;
import com.raltanor.spotled.host.LedDevice;
import com.raltanor.spotled.host.Phone;
import com.raltanor.spotled.service.LEDService;
import com.raltanor.spotled.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The LED sign jobs from the app's start against the sign's stand-in: scan and connect (the
 * query sequence fills the Device), hardware information and settings, screen on/off, firmware
 * over the air, disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class LedJobsTest {

    /**
     * Each test builds its LedDevice with this address.
     */
    private static final String MAC = "C0:11:22:33:44:55";

    /**
     * Assigned anew at the start of each test; the helpers below read it as set.
     */
    private Phone phone;
    private MainActivity main;

    @Test
    public void connectionFillsTheDeviceAndTheScreensShowIt() {
        LedDevice led = new LedDevice(MAC, "LED-SIGN");
        // Each value set here is read back twice: from the app's Device and from the information
        // screen's text views.
        led.hardwareType = 0x0A05;
        led.hardwareVersion = 0x00020001;
        led.firmwareVersion = 0x00010203;
        led.cols = 48;
        led.rows = 12;
        led.colorType = 0x80;
        led.maxFrames = 30;
        led.brightness = 77;
        led.animationFrames = 25;
        led.characters = 120;
        led.storageSize = 4096;
        led.receiveBytes = 1820;
        // 48 * 12 = 576 entries, all 1 except indices 0 and 47; the Device's shape data must equal
        // this array exactly.
        int[] points = new int[48 * 12];
        Arrays.fill(points, 1);
        points[0] = 0;
        points[47] = 0;
        led.visiblePoints = points;
        // connect returns the Bluetooth screen, which the next wait needs to see finishing.
        BluetoothActivity bluetooth = connect(led);
        // The Bluetooth screen closes once connected.
        phone.waitFor(bluetooth::isFinishing);

        Device device = ApplicationContext.getInstance().getDevice();
        // The assertions run only once receiveBytes matches and shape data is present, so they
        // don't race the query sequence.
        phone.waitFor(() -> device.getReceiveBytes() == 1820 && device.getShapeData() != null);
        assertEquals(0x0A05, device.getHardwareType());
        assertEquals(0x00020001, device.getHardwareVersion());
        assertEquals(0x00010203, device.getFirmwareVersion());
        assertEquals(48, device.getCol());
        assertEquals(12, device.getRow());
        assertEquals(0x80, device.getColorType());
        assertEquals(77, device.getBrightness());
        // lightUp is never set on the LedDevice above, yet the Device reports 1.
        assertEquals(1, device.getLightUp());
        assertEquals(25, device.getMaxNumberOfFrames());
        assertEquals(120, device.getMaxNumberOfCharacters());
        assertEquals(4096, device.getStorageSize());
        assertTrue(device.isPlaylistSupport());
        // Compare the disconnect test, where isDefault turns true again after the sign is dropped.
        assertFalse(device.isDefault());
        assertArrayEquals(points, device.getShapeData());

        // The Works tab shows the sign's name and size, and the light switch.
        phone.waitFor(() -> "48*12".equals(text(main, R.id.tv_device_model)));
        assertEquals("LED-SIGN", text(main, R.id.tv_device_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_connected).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_light).getVisibility());

        // Works tab information icon → hardware information.
        HardwareInformationActivity info = openInformation();
        assertEquals("12", text(info, R.id.tv_row));
        assertEquals("48", text(info, R.id.tv_column));
        // Hardware type shows as four upper-case hex digits and the versions as eight,
        // zero-padded: 0x00020001 gives "00020001".
        assertEquals("0A05", text(info, R.id.tv_hardware_type));
        assertEquals("00020001", text(info, R.id.tv_hardware_version));
        assertEquals("00010203", text(info, R.id.tv_firmware_version));
        // Colour type is shown in decimal, so 0x80 appears as "128".
        assertEquals(String.valueOf(0x80), text(info, R.id.tv_color_type));
        assertEquals("25", text(info, R.id.tv_max_frames_of_animation));
        assertEquals("120", text(info, R.id.tv_max_number_of_words));
        assertEquals("1820", text(info, R.id.tv_receive_bytes));
    }

    @Test
    public void settingsAndScreenSwitchArriveAtTheSign() {
        LedDevice led = new LedDevice(MAC, "LED-SIGN");
        connect(led);

        // Works tab light icon: the lit sign is turned off, then on again.
        View light = main.findViewById(R.id.iv_light);
        light.performClick();
        // Waiting on both the LedDevice and the app's Device makes the second click start from the
        // app's off state.
        phone.waitFor(() -> led.lightUp == 0 && ApplicationContext.getInstance().getDevice().getLightUp() == 0);
        light.performClick();
        phone.waitFor(() -> led.lightUp == 1);
        // The off click is recorded as control 1 and the on click as control 2.
        assertEquals(Arrays.asList(1, 2), led.controls);

        // Information → hardware settings: brightness, flip, speed.
        HardwareSettingActivity settings = openSettings(openInformation());
        // The SeekBar sits somewhere inside the brightness view, so find walks its subtree for the
        // first one.
        SeekBar seekBar = find(settings.findViewById(R.id.view_light_brightness), SeekBar.class);
        seekBar.setProgress(80);
        phone.waitFor(() -> led.brightness == 80);
        // The newest data object is the brightness message: id 0x0E, a checksum the LedDevice
        // accepted, and the single byte 80 as content.
        LedDevice.DataObject brightness = last(led.objects);
        assertEquals(0x0E, brightness.id);
        assertTrue(brightness.checksumOk);
        assertArrayEquals(new byte[]{80}, brightness.content);
        assertEquals(80, ApplicationContext.getInstance().getDevice().getBrightness());

        // The flip and speed views are searched for children by the ids 17 and 120, and those same
        // numbers are expected to arrive as flipState and playbackRate.
        settings.findViewById(R.id.screen_flip_status_view).findViewById(17).performClick();
        phone.waitFor(() -> led.flipState == 17);
        assertEquals(0x0F, last(led.objects).id);

        settings.findViewById(R.id.view_speed_selection).findViewById(120).performClick();
        phone.waitFor(() -> led.playbackRate == 120);
        assertEquals(0x20, last(led.objects).id);
        assertEquals(120, ApplicationContext.getInstance().getDevice().getSpeed());
    }

    @Test
    public void aRefusedStartOrAMissingAnswerEndsTheCommandAndTheAppGoesOn() {
        // The sign leaves the screen query unanswered: after the app's timeout the connection is
        // given up; a second try, answered, connects.
        LedDevice led = new LedDevice(MAC, "LED-SIGN");
        // silentFor holds frame ids the LedDevice leaves unanswered; 18 is the query the comment
        // above calls the screen query.
        led.silentFor.add(18);
        phone = Phone.boot();
        led.install();
        main = phone.launch();
        tapSign(openBluetooth());
        // First wait until frame 18 has arrived, then until the app has dropped the link and
        // reports no LED.
        phone.waitFor(() -> ids(led, 0).contains(18));
        phone.waitFor(() -> !led.isConnected() && !Utils.isLEDAvailable());
        // Only 16 and 18 were sent on the first try: the sequence stops at the unanswered query.
        assertEquals(Arrays.asList(16, 18), ids(led, 0));
        phone.waitFor(() -> main.findViewById(R.id.cl_not_connected).isShown());
        // silentFor must be cleared before reconnecting, or the second try would stall the same
        // way.
        led.silentFor.clear();
        phone.connect(main, led);
        assertEquals(led.cols, ApplicationContext.getInstance().getDevice().getCol());

        // The sign refuses the start notification: the flip is not sent and no end follows, and
        // the next flip goes through.
        HardwareSettingActivity settings = openSettings(openInformation());
        View flip = settings.findViewById(R.id.screen_flip_status_view);
        // Letting 300 ms pass before reading the size keeps frames from opening the screens out of
        // the slice checked below.
        phone.settle(300);
        int before = led.received.size();
        led.refuseStart = true;
        flip.findViewById(1).performClick();
        phone.waitFor(() -> ids(led, before).contains(1));
        led.refuseStart = false;
        flip.findViewById(2).performClick();
        phone.waitFor(() -> led.flipState == 2 && last(ids(led, before)) == 3);
        // After the mark: the refused start (1), then for the second flip start 1, 0x8004 and end
        // 3; nothing follows the refused start.
        assertEquals(Arrays.asList(1, 1, 0x8004, 3), ids(led, before));
        assertEquals(0x0F, last(led.objects).id);

        // The sign takes the screen switch but never answers it: after the app's timeout the
        // command ends without its end notification, and the next one goes through.
        led.silentFor.add(0x80FE);
        // Taken after the earlier flips, so the list below holds only the two screen switches.
        int mark = led.received.size();
        main.findViewById(R.id.iv_light).performClick();
        phone.waitFor(() -> ids(led, mark).contains(0x80FE));
        led.silentFor.clear();
        main.findViewById(R.id.iv_light).performClick();
        phone.waitFor(() -> ids(led, mark).size() == 5);
        // The silent switch gives 1 and 0x80FE with no end; the answered one gives 1, 0x80FE and
        // 3.
        assertEquals(Arrays.asList(1, 0x80FE, 1, 0x80FE, 3), ids(led, mark));
        // Only the answered switch shows up in controls, so the list holds one entry.
        assertEquals(1, led.controls.size());
        assertTrue(led.isConnected());
    }

    @Test
    public void firmwareArrivesWholeWithTheCrcTheAppComputed() {
        LedDevice led = new LedDevice(MAC, "LED-SIGN");
        // 5000 bytes of (i*31+7) cut to a byte, so the content varies across the whole image.
        byte[] firmware = new byte[5000];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 31 + 7);
        }
        // Registered one version above the sign's firmwareVersion, which is what the check after
        // connecting is expected to offer.
        Phone.backend().registerFirmware(led.hardwareType, led.hardwareVersion, led.firmwareVersion + 1,
                firmware, "Better colours");
        connect(led);

        // The automatic check after connecting offers the new firmware; the user closes the offer.
        phone.waitFor(() -> upgradeOffer("Better colours") != null);
        Dialog offer = upgradeOffer("Better colours");
        offer.findViewById(R.id.iv_close).performClick();
        assertFalse(offer.isShowing());

        // Information → firmware upgrade → confirm: download, then OTA to the sign.
        HardwareInformationActivity info = openInformation();
        info.findViewById(R.id.ll_firmware_upgrade).performClick();
        // Requiring a dialog other than the closed one makes sure the information screen raised a
        // fresh offer.
        phone.waitFor(() -> upgradeOffer("Better colours") != null && upgradeOffer("Better colours") != offer);
        upgradeOffer("Better colours").findViewById(R.id.tv_ok).performClick();
        phone.waitFor(() -> led.otaCompleted);
        assertArrayEquals(firmware, led.firmware());
        // The app's CRC must equal the LedDevice's own crc16 of the same bytes, and the size must
        // be 5000.
        assertEquals(Utils.crc(firmware), led.otaCrc);
        assertEquals(LedDevice.crc16(firmware), led.otaCrc);
        assertEquals(firmware.length, led.otaSize);
        String done = info.getString(R.string.upgrade_successful);
        phone.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tappingTheConnectedRowDisconnects() throws Exception {
        LedDevice led = new LedDevice(MAC, "LED-SIGN");
        connect(led);

        BluetoothActivity bluetooth = openBluetooth();
        ListView list = bluetooth.findViewById(R.id.list_view);
        // A visible tv_connect marks the connected row; the click waits until the list has drawn
        // it.
        phone.waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_connect).getVisibility() == View.VISIBLE);
        list.getChildAt(0).performClick();
        // Tapping the connected row opens a confirmation prompt; tv_confirm carries out the
        // disconnect.
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.tv_confirm).performClick();
        phone.waitFor(() -> !led.isConnected() && !Utils.isLEDAvailable());
        phone.waitFor(() -> main.findViewById(R.id.cl_not_connected).getVisibility() == View.VISIBLE);
        assertTrue(ApplicationContext.getInstance().getDevice().isDefault());
        // The list is scanned again and the sign, advertising again, is offered as a plain row.
        phone.waitFor(() -> {
            // advertise runs on every poll, so whichever rescan happens next can find the sign as
            // a plain row.
            led.advertise();
            return list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.tv_connect).getVisibility() == View.GONE;
        });

        // Turning the phone builds main and its Works tab anew; only the new tab listens.
        main.recreate();
        phone.idle();
        // One WorksFragment listener after recreate means the old tab's listener did not stay
        // registered.
        assertEquals(1, worksTabsListeningToTheSign());
    }

    // ------------------------------------------------------------------------------------------

    private static long worksTabsListeningToTheSign() throws Exception {
        // LEDService keeps its listeners in a private field, read here by reflection; only
        // WorksFragment entries are counted.
        Field listeners = LEDService.class.getDeclaredField("listenerList");
        listeners.setAccessible(true);
        return ((Collection<?>) listeners.get(ApplicationContext.getInstance().getLedService())).stream()
                .filter(listener -> listener instanceof WorksFragment).count();
    }

    /** Launches the app with the sign in range and connects it. */
    private BluetoothActivity connect(LedDevice led) {
        // Order matters: boot first, then install the sign, then launch, then connect through
        // main.
        phone = Phone.boot();
        led.install();
        main = phone.launch();
        return phone.connect(main, led);
    }

    /** Waits for the scan to list the sign and taps its row. */
    private void tapSign(BluetoothActivity bluetooth) {
        ListView list = bluetooth.findViewById(R.id.list_view);
        // The sign is taken to be the first row; its name is checked before the tap.
        phone.waitFor(() -> list.getChildCount() > 0);
        assertEquals("LED-SIGN", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(0).performClick();
    }

    /** The Works tab's Bluetooth icon, or its device block once a sign is connected. */
    private BluetoothActivity openBluetooth() {
        // Connected, the Works tab offers its device block; otherwise its Bluetooth icon. The view
        // must be shown so a hidden one fails here instead of clicking nothing.
        View icon = main.findViewById(Utils.isLEDAvailable() ? R.id.cl_device_info : R.id.iv_bluetooth_nav);
        assertTrue(icon.isShown());
        icon.performClick();
        return phone.open(BluetoothActivity.class);
    }

    private HardwareInformationActivity openInformation() {
        // Clicking starts the activity; phone.open hands back the screen that was started.
        main.findViewById(R.id.iv_information).performClick();
        return phone.open(HardwareInformationActivity.class);
    }

    private HardwareSettingActivity openSettings(HardwareInformationActivity info) {
        // Settings are reached only through the information screen, hence the parameter.
        info.findViewById(R.id.ll_hardware_setting).performClick();
        return phone.open(HardwareSettingActivity.class);
    }

    /** The upgrade offer showing the firmware's remark, or null. */
    private static Dialog upgradeOffer(String remark) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when there is no dialog, it is not showing, or it lacks a tv_content
        // TextView.
        View content = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_content);
        return content instanceof TextView && remark.equals(((TextView) content).getText().toString()) ? dialog : null;
    }

    /** Ids of the frames the sign received from index `from` on. */
    private static List<Integer> ids(LedDevice led, int from) {
        // Copies ids from index from to the end; from equal to the log size gives an empty list.
        List<Integer> ids = new java.util.ArrayList<>();
        for (LedDevice.Frame frame : led.received.subList(from, led.received.size())) {
            ids.add(frame.id);
        }
        return ids;
    }

    private static <T> T last(List<T> list) {
        // An empty list makes the index -1 and throws.
        return list.get(list.size() - 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first and checked before its children: the first match in that order wins, else
        // null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
