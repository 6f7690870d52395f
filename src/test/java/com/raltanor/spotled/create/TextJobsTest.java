/*
 * Robolectric tests drive the Works tab's text screen and font list through their real views, with
 * a backend and an LED sign set up by Phone and LedDevice. Each test boots a phone and launches
 * MainActivity, either directly or through connect, which also pairs a sign. The tests then click,
 * type and move bars as a user would. They check the data objects the sign receives, the works
 * saved by the works manager, and the font files kept on disk. The helpers at the end read saved
 * font files back into pixel grids so that glyph shapes can be checked.
 */
package com.raltanor.spotled.create;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.activity.FontActivity;
import com.raltanor.spotled.activity.MainActivity;
import com.raltanor.spotled.activity.TextActivity;
import com.raltanor.spotled.entity.Font;
import com.raltanor.spotled.entity.FontUrl;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.host.BackendServer;
import com.raltanor.spotled.host.LedDevice;
import com.raltanor.spotled.host.Phone;
import com.raltanor.spotled.manager.FontManager;
import com.raltanor.spotled.util.FileUtil;
import com.raltanor.spotled.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The text and font jobs of the Works tab, against the backend and LED stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TextJobsTest {

    /**
     * Bluetooth address handed to every LedDevice made here; the tests do not read it back.
     */
    private static final String MAC = "C0:11:22:33:44:55";

    /**
     * Set fresh by each test, directly or through connect, before any helper that uses phone.app
     * or phone.idle runs.
     */
    private Phone phone;
    /**
     * The launched main screen, whose ll_text button every test uses to reach TextActivity.
     */
    private MainActivity main;

    @Test
    public void aTextInTwoColoursIsPlayedOnTheSignAndSavedAsAWork() {
        // Pairs a sign with default settings, so the text screen opens with the default 16-pixel
        // font.
        LedDevice led = connect(new LedDevice(MAC, "LED-SIGN"));
        TextActivity text = openText();
        type(text, "AB");
        // Red goes to the first character and green to the second; colour taps preview child
        // position + 2.
        colour(text, 0, 255, 0, 0);
        colour(text, 1, 0, 255, 0);
        // two taps to the right: effect 2; time bar at 300: a keep time of 600 ms
        text.findViewById(R.id.iv_more_special_effects).performClick();
        Dialog effects = ShadowDialog.getLatestDialog();
        View strip = effects.findViewById(R.id.view_special_effects);
        // The arrow taps on the third child of the row that holds the strip's view with id 4 are
        // what move the effect index.
        View right = ((ViewGroup) strip.findViewById(4).getParent()).getChildAt(2);
        right.performClick();
        right.performClick();
        // seekBar searches down from the strip's view with id 1 to the first SeekBar inside it.
        seekBar(strip.findViewById(1)).setProgress(300);
        effects.findViewById(R.id.btn_confirm).performClick();
        // Lets the dialog's confirm handler finish before bold is toggled.
        phone.idle();
        text.findViewById(R.id.iv_bold).performClick();

        text.findViewById(R.id.iv_play_text).performClick();
        // The play button sends two top-level objects, the glyph stock and then the string, so the
        // test waits for both.
        phone.waitFor(() -> led.objects.size() == 2);
        // The sign has no word stock of its own: the glyphs of the text in the bold file go first.
        Font font = fonts().getFontAll().get(0);
        // The bytes the backend serves for the bold style are what the glyphs must carry, because
        // bold was switched on.
        byte[] bold = Phone.backend().fontFile(font.getId(), BackendServer.STYLE_BOLD);
        LedDevice.DataObject stock = led.objects.get(0);
        assertEquals(0x05, stock.id);
        assertEquals(2, stock.children.size());
        for (int i = 0; i < 2; i++) {
            LedDevice.DataObject glyph = stock.children.get(i);
            char c = "AB".charAt(i);
            assertEquals(0x0D, glyph.id);
            // Header of each glyph object: the character code, then 16 and 16 and 32. For 'A' (65)
            // the third byte is 65.
            assertArrayEquals(new byte[]{2, 0, (byte) c, 16, 16, 0, 32, 2}, Arrays.copyOf(glyph.content, 8));
            // The bitmap is 32 bytes, taken at the character's offset in the file. For 'A' that is
            // bytes 2080 up to 2112.
            assertArrayEquals(Arrays.copyOfRange(bold, c * 32, c * 32 + 32),
                    Arrays.copyOfRange(glyph.content, 8, glyph.content.length));
        }
        LedDevice.DataObject string = led.objects.get(1);
        assertEquals(0x04, string.id);
        assertTrue(string.checksumOk);
        // The middle byte is the character count: 2 for "AB". It becomes 5 in the truncation test.
        assertArrayEquals(new byte[]{0, 2, 1}, string.content);
        int[] ids = new int[string.children.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = string.children.get(i).id;
        }
        // Each character comes as a colour object (0x02) then a character object (0x03). The
        // keep-time object (0x07) and the effect object (0x08) follow.
        assertArrayEquals(new int[]{0x02, 0x03, 0x02, 0x03, 0x07, 0x08}, ids);
        assertArrayEquals(new byte[]{(byte) 255, 0, 0}, string.children.get(0).content);
        assertArrayEquals(new byte[]{0, 'A'}, string.children.get(1).content);
        assertArrayEquals(new byte[]{0, (byte) 255, 0}, string.children.get(2).content);
        assertArrayEquals(new byte[]{0, 'B'}, string.children.get(3).content);
        // Keep time is sent big-endian in the last two of four bytes: 600 gives 0x02 then 0x58.
        assertArrayEquals(new byte[]{0, 0, 600 >> 8, (byte) 600}, string.children.get(4).content);
        // Effect mode 2, matching the two right taps in the effects dialog.
        assertArrayEquals(new byte[]{2}, string.children.get(5).content);

        text.findViewById(R.id.iv_save_text).performClick();
        phone.idle();
        // Saving closes the text screen, so isFinishing shows the save path ran to the end.
        assertTrue(text.isFinishing());
        // First page of up to 10 works; the two zeros are further filter arguments passed as they
        // stand.
        List<Works> saved = ApplicationContext.getInstance().getWorksManager().getWorks(0, 10, 0, 0);
        assertEquals(1, saved.size());
        // the list leaves the items out; the works' own row has them
        Works works = ApplicationContext.getInstance().getWorksManager().getWorks(saved.get(0).getId());
        assertEquals(1, works.getType());
        assertEquals("AB", works.getName());
        assertEquals(600, works.getKeepTime());
        SingleWork item = works.getItems()[0];
        assertEquals("AB", item.getText());
        // Colours come back as packed RGB ints: the picker's 255,0,0 becomes 0xFF0000.
        assertArrayEquals(new int[]{0xFF0000, 0x00FF00}, item.getColors());
        assertEquals(2, item.getEffects().getMode());
        assertEquals(font.getId(), item.getDzkFonts()[0].getId());
        // currentType is 1 after the bold button was tapped before playing and saving.
        assertEquals(1, item.getDzkFonts()[0].getUrls().getCurrentType());
    }

    @Test
    public void aTextLongerThanTheSignTakesIsCutAtItsCharacters() {
        LedDevice led = new LedDevice(MAC, "LED-SIGN");
        // A sign that accepts at most five characters; the edit box must enforce this limit.
        led.characters = 5;
        connect(led);
        TextActivity text = openText();
        type(text, "ABCDEFGH");
        // Typing eight letters keeps only the first five, and the counter shows used/limit.
        assertEquals("ABCDE", ((EditText) text.findViewById(R.id.et_text)).getText().toString());
        assertEquals("5/5", ((TextView) text.findViewById(R.id.tv_number)).getText().toString());
        text.findViewById(R.id.iv_play_text).performClick();
        // Other objects may arrive first, so the wait is on the last received object being a
        // string object (0x04).
        phone.waitFor(() -> !led.objects.isEmpty() && led.objects.get(led.objects.size() - 1).id == 0x04);
        assertArrayEquals(new byte[]{0, 5, 1}, led.objects.get(led.objects.size() - 1).content);
    }

    @Test
    public void fontsAreListedDownloadedUpdatedAndDeleted() {
        // No sign is connected here, so the text screen works from the default 32*16 size.
        phone = Phone.boot();
        main = phone.launch();
        BackendServer backend = Phone.backend();
        // No font fits the (default 32*16) sign yet: its default font is downloaded first.
        TextActivity text = openText();
        assertEquals(1, fonts().getFontAll().size());
        Font standard = fonts().getFontAll().get(0);
        assertEquals(16, standard.getWidth());
        assertStored(standard, backend);
        // Raising the backend's version for the stored font is what makes its row offer an update,
        // not a download.
        backend.setFontVersion(standard.getId(), 2);
        try {
            text.findViewById(R.id.iv_more_font).performClick();
            FontActivity screen = phone.open(FontActivity.class);
            RecyclerView list = screen.findViewById(R.id.rv_font);
            // Four rows are expected: the stored 16 font and the 12, 24 and 32 fonts offered for
            // download.
            phone.waitFor(() -> list.getChildCount() == 4);
            assertEquals(View.VISIBLE, row(list, "Dialog 16 16*16").findViewById(R.id.iv_update).getVisibility());
            assertEquals(View.GONE, row(list, "Dialog 16 16*16").findViewById(R.id.iv_download).getVisibility());
            for (String other : new String[]{"Dialog 12 12*12", "Dialog 24 24*24", "Dialog 32 32*32"}) {
                assertEquals(View.VISIBLE, row(list, other).findViewById(R.id.iv_download).getVisibility());
            }

            row(list, "Dialog 12 12*12").findViewById(R.id.iv_download).performClick();
            phone.waitFor(() -> fonts().getFontAll().size() == 2);
            // Fonts come back in the order stored, so the freshly downloaded 12 font is at index
            // 1.
            Font small = fonts().getFontAll().get(1);
            assertEquals(12, small.getHeight());
            assertStored(small, backend);
            // A glyph read back as the app reads it (rows of 16 bits for 12 pixels) is the letter.
            FontUrl urls = small.getUrls();
            // glyph rounds 12 up to 16 columns, so each row holds 16 cells of which the last 4
            // stay blank in a 12-pixel font.
            boolean[][] normal = glyph(urls.getNormal(), 12, 'L');
            int stroke = strokeColumn(normal);
            // An 'L' has its vertical stroke at its left edge, so the fullest column is also the
            // first lit column.
            assertEquals(firstLitColumn(normal), stroke);
            // Its base is the widest row and is also its lowest lit row.
            assertEquals(lastLitRow(normal), widestRow(normal));
            assertTrue(count(normal, true) > 6);
            // Bold must light more pixels than normal for the same letter.
            assertTrue(count(glyph(urls.getBold(), 12, 'L'), true) > count(normal, true));
            boolean[][] italic = glyph(urls.getItalic(), 12, 'I');
            // An italic 'I' leans right, so the mean column of its top row lies right of the mean
            // column of its bottom row.
            assertTrue(meanX(italic, firstLitRow(italic)) > meanX(italic, lastLitRow(italic)));
            assertTrue(count(glyph(urls.getBoldItalic(), 12, 'L'), true) > 6);

            row(list, "Dialog 16 16*16").findViewById(R.id.iv_update).performClick();
            // The update replaces the font's row in place, so it is looked up again by the same
            // row id until its version reads 2.
            phone.waitFor(() -> fonts().getFontById(standard.getRowId()).getVersion() == 2);
            Font updated = fonts().getFontById(standard.getRowId());
            // The updated files are fetched under new names that carry the version.
            assertTrue(updated.getUrls().getNormal().contains("_v2_"));
            assertStored(updated, backend);

            // The row's delete button (FontAdapter keeps it hidden) goes through the app's listener.
            row(list, "Dialog 12 12*12").findViewById(R.id.iv_deleted).performClick();
            phone.idle();
            assertNull(fonts().getFontById(small.getRowId()));
            // Deleting removes the font's style files from disk as well as its database row.
            assertFalse(new File(FileUtil.getFontFilePath(phone.app, urls.getNormal())).exists());
            assertEquals(View.VISIBLE, row(list, "Dialog 12 12*12").findViewById(R.id.iv_download).getVisibility());
        } finally {
            // Restored in finally, so the raised version does not outlast this test even when an
            // assertion fails.
            backend.setFontVersion(standard.getId(), 1);
        }
    }

    @Test
    public void aFontLargerThanTheSignOrItsLastFittingFontIsRefused() {
        phone = Phone.boot();
        main = phone.launch();
        TextActivity text = openText();
        text.findViewById(R.id.iv_more_font).performClick();
        FontActivity screen = phone.open(FontActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_font);
        phone.waitFor(() -> list.getChildCount() == 4);
        row(list, "Dialog 24 24*24").findViewById(R.id.iv_download).performClick();
        // Each download adds one stored font, so the wait counts fonts rather than sleeping.
        phone.waitFor(() -> fonts().getFontAll().size() == 2);
        row(list, "Dialog 12 12*12").findViewById(R.id.iv_download).performClick();
        phone.waitFor(() -> fonts().getFontAll().size() == 3);

        // The 16 font is the only one that fits the 32*16 sign: it is kept.
        row(list, "Dialog 16 16*16").findViewById(R.id.iv_deleted).performClick();
        phone.idle();
        // The refused delete leaves all three fonts in place and shows the font_not_empty toast.
        assertEquals(3, fonts().getFontAll().size());
        assertEquals(screen.getString(R.string.font_not_empty), ShadowToast.getTextOfLatestToast());
        // Closing the list hands control back to the text screen that opened it.
        screen.finish();
        phone.idle();

        // The picker lists the sizes in the order they were stored: 16, 24, 12.
        pickFont(text, 1);
        // Index 1 is the 24 font, too tall for a 16-row sign: a toast shows and the label keeps
        // the 16 font.
        assertEquals(text.getString(R.string.font_usage_restrictions), ShadowToast.getTextOfLatestToast());
        assertEquals("16 16*16", ((TextView) text.findViewById(R.id.tv_device_model)).getText().toString());
        pickFont(text, 2);
        // Index 2 is the 12 font, which fits, so the label changes to it.
        assertEquals("12 12*12", ((TextView) text.findViewById(R.id.tv_device_model)).getText().toString());
    }

    @Test
    public void withoutAFontForTheSignTheTextScreenStaysClosed() {
        LedDevice led = new LedDevice(MAC, "LED-SIGN");
        // Six rows is fewer than any listed font's height, so no default font can be fetched.
        led.rows = 6;
        connect(led);
        main.findViewById(R.id.ll_text).performClick();
        phone.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView title = dialog == null ? null : dialog.findViewById(R.id.tv_title);
            return title != null && dialog.isShowing() && "Failed to get default font".equals(title.getText().toString());
        });
        // Gives any pending work time to run, so a late start of TextActivity would still be
        // caught.
        phone.settle(300);
        // No activity was started, and no font was stored.
        assertNull(shadowOf(phone.app).peekNextStartedActivity());
        assertTrue(fonts().getFontAll().isEmpty());
    }

    // ---------------------------------------------------------------------------------------
    // screens

    /** Launches the app and connects the sign from the Works tab's Bluetooth screen. */
    private LedDevice connect(LedDevice led) {
        // The sign is installed after boot and before launch; the app then connects it through the
        // Works tab's Bluetooth screen.
        phone = Phone.boot();
        led.install();
        main = phone.launch();
        phone.connect(main, led);
        return led;
    }

    /** The Works tab's text button; the sign's default font is downloaded first when none fits. */
    private TextActivity openText() {
        // When no stored font fits, the click first downloads the sign's default font; phone.open
        // then waits for TextActivity.
        main.findViewById(R.id.ll_text).performClick();
        return phone.open(TextActivity.class);
    }

    /** Typing with the keyboard open; closing it shows the text in the previews. */
    private void type(TextActivity text, String s) {
        // The text is set while the keyboard is shown. Hiding the keyboard afterwards is what
        // copies the text into the previews.
        phone.keyboard(text, true);
        ((EditText) text.findViewById(R.id.et_text)).setText(s);
        phone.keyboard(text, false);
    }

    /** Picks the colour with the picker's RGB bars, then taps the character in the preview. */
    private void colour(TextActivity text, int position, int r, int g, int b) {
        // Opens the colour picker dialog, which is then taken as the latest dialog.
        text.findViewById(R.id.cl_color).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((RadioButton) picker.findViewById(R.id.rb_rgb)).setChecked(true);
        ((SeekBar) picker.findViewById(R.id.sb_r)).setProgress(r);
        ((SeekBar) picker.findViewById(R.id.sb_g)).setProgress(g);
        ((SeekBar) picker.findViewById(R.id.sb_b)).setProgress(b);
        // Confirming sets the current colour; idle lets it apply before the character is tapped.
        picker.findViewById(R.id.btn_confirm).performClick();
        phone.idle();
        // Character views in the preview have ids offset by 2: position 0 is id 2, position 1 is
        // id 3.
        text.findViewById(R.id.view_text_preview).findViewById(position + 2).performClick();
    }

    /** The font picker: turns the sizes wheel (the second one) and confirms. */
    private void pickFont(TextActivity text, int size) {
        text.findViewById(R.id.cl_font).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The wheels sit in the grandparent of the submit button; in its second child, the second
        // view is the sizes wheel.
        ViewGroup wheels = (ViewGroup) picker.findViewById(R.id.btnSubmit).getParent().getParent();
        ((WheelView) ((ViewGroup) wheels.getChildAt(1)).getChildAt(1)).setCurrentItem(size);
        picker.findViewById(R.id.btnSubmit).performClick();
        phone.idle();
    }

    /**
     * Linear search of the row views the RecyclerView has attached, matched by their tv_name text.
     * An absent name fails the test with an AssertionError naming it.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Depth-first search that returns the first SeekBar at or under view, or null when there is
     * none.
     */
    private static SeekBar seekBar(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar bar = seekBar(((ViewGroup) view).getChildAt(i));
            if (bar != null) {
                return bar;
            }
        }
        return null;
    }

    /**
     * Fetched on each call, so every read reflects the font manager's current state.
     */
    private static FontManager fonts() {
        return ApplicationContext.getInstance().getFontManager();
    }

    // ---------------------------------------------------------------------------------------
    // font files and glyphs

    /** The four style files are on the phone, each as the file host serves it. */
    private void assertStored(Font font, BackendServer backend) {
        // Each style's stored file is paired with the backend style constant that serves the same
        // bytes.
        FontUrl urls = font.getUrls();
        String[][] files = {{urls.getNormal(), BackendServer.STYLE_NORMAL}, {urls.getBold(), BackendServer.STYLE_BOLD},
                {urls.getItalic(), BackendServer.STYLE_ITALIC}, {urls.getBoldItalic(), BackendServer.STYLE_BOLD_ITALIC}};
        for (String[] file : files) {
            // The path is built the same way the app builds it, so a file saved anywhere else
            // fails as null.
            byte[] stored = FileUtil.getFileData(FileUtil.getFontFilePath(phone.app, file[0]));
            assertNotNull(file[0], stored);
            assertArrayEquals(file[0], backend.fontFile(font.getId(), file[1]), stored);
        }
    }

    /** The glyph as the text preview reads it: rows of the side rounded up to 8 pixels. */
    private static boolean[][] glyph(String file, int side, char c) {
        // Rows are padded to whole bytes: side 12 gives width 16, side 16 stays 16.
        int width = Utils.getMultiplesOf8(side);
        byte[] bits = Utils.getFontData(width, side, file, String.valueOf(c));
        boolean[][] glyph = new boolean[side][width];
        for (int i = 0; i < bits.length; i++) {
            // Each byte of bits is one pixel, row-major, so index i sits at row i / width and
            // column i % width. For width 16, i = 35 is row 2, column 3.
            glyph[i / width][i % width] = bits[i] != 0;
        }
        return glyph;
    }

    /**
     * Counts the cells equal to lit; count(g, true) is the number of lit pixels.
     */
    private static int count(boolean[][] glyph, boolean lit) {
        int n = 0;
        for (boolean[] row : glyph) {
            for (boolean p : row) {
                n += p == lit ? 1 : 0;
            }
        }
        return n;
    }

    /** The column with the most lit pixels (the first of them). */
    private static int strokeColumn(boolean[][] glyph) {
        // Starting most at 0 with a strict > keeps the leftmost of tied columns. A glyph with
        // nothing lit returns -1.
        int best = -1;
        int most = 0;
        for (int x = 0; x < glyph[0].length; x++) {
            int n = 0;
            for (boolean[] row : glyph) {
                n += row[x] ? 1 : 0;
            }
            if (n > most) {
                most = n;
                best = x;
            }
        }
        return best;
    }

    /**
     * Scans column by column from the left; -1 when nothing is lit.
     */
    private static int firstLitColumn(boolean[][] glyph) {
        for (int x = 0; x < glyph[0].length; x++) {
            for (boolean[] row : glyph) {
                if (row[x]) {
                    return x;
                }
            }
        }
        return -1;
    }

    /** The row with the most lit pixels (the last of them). */
    private static int widestRow(boolean[][] glyph) {
        // The >= keeps the lowest of tied rows, and n > 0 skips blank rows, so a glyph with
        // nothing lit gives -1.
        int best = -1;
        int most = 0;
        for (int y = 0; y < glyph.length; y++) {
            int n = 0;
            for (boolean p : glyph[y]) {
                n += p ? 1 : 0;
            }
            if (n >= most && n > 0) {
                most = n;
                best = y;
            }
        }
        return best;
    }

    /**
     * Topmost row with any lit pixel, or -1 for an empty glyph.
     */
    private static int firstLitRow(boolean[][] glyph) {
        for (int y = 0; y < glyph.length; y++) {
            for (boolean p : glyph[y]) {
                if (p) {
                    return y;
                }
            }
        }
        return -1;
    }

    /**
     * Scans upward from the bottom, so this is the lowest lit row, or -1.
     */
    private static int lastLitRow(boolean[][] glyph) {
        for (int y = glyph.length - 1; y >= 0; y--) {
            for (boolean p : glyph[y]) {
                if (p) {
                    return y;
                }
            }
        }
        return -1;
    }

    /**
     * Average column of the lit pixels in row y. Callers pass rows from firstLitRow and
     * lastLitRow, so n is not zero when the glyph has ink.
     */
    private static double meanX(boolean[][] glyph, int y) {
        int sum = 0;
        int n = 0;
        for (int x = 0; x < glyph[y].length; x++) {
            if (glyph[y][x]) {
                sum += x;
                n++;
            }
        }
        return (double) sum / n;
    }
}
