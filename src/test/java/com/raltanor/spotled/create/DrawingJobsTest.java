/*
 * Drives the app's drawing, animation, picture and GIF screens end to end under Robolectric. Each
 * test boots a Phone, and usually installs and connects a LedDevice, before tapping views and
 * sending synthesised touches to the grid. It answers the gallery and camera intents itself. It
 * then checks the data objects the LedDevice recorded and the rows written to tbl_works. A
 * finished child screen's result reaches its parent only through deliver, which must run after the
 * child is finishing and before the parent is inspected. The helpers map grid cells to touch
 * coordinates, decode 24-bit frame content, and build PNG and GIF bytes with javax.imageio.
 */
package com.raltanor.spotled.create;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.activity.AnimationActivity;
import com.raltanor.spotled.activity.GifActivity;
import com.raltanor.spotled.activity.GraffitiActivity;
import com.raltanor.spotled.activity.MainActivity;
import com.raltanor.spotled.activity.PictureClipActivity;
import com.raltanor.spotled.adapter.PictureAdapter;
import com.raltanor.spotled.host.LedDevice;
import com.raltanor.spotled.host.Phone;
import com.raltanor.spotled.view.GridSquareView;
import com.raltanor.spotled.view.PressImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Pixel drawings, frame animations, pictures and GIFs, from the Works tab to the LED sign's
 * stand-in and the works table.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingJobsTest {

    /**
     * Address the LedDevice is created with and the app connects to.
     */
    private static final String MAC = "C0:11:22:33:44:66";
    /**
     * The frame headers asserted below ({0, COLS, 0, ROWS, ...}) require the sign's reported size
     * to be 32 by 16.
     */
    private static final int COLS = 32;
    private static final int ROWS = 16;

    /**
     * Set by connect() or directly by a test before any helper runs; pickColour, drawFrame,
     * addTile, deliver and the answer helpers all rely on phone, and several tests rely on main.
     */
    private Phone phone;
    private MainActivity main;

    @Test
    public void aDrawingArrivesWithItsPixelsAndIsSavedAsAWork() throws Exception {
        LedDevice led = new LedDevice(MAC, "LED-SIGN");
        // With this colour type, frames arrive as 24-bit pixels, which pixels24 decodes; 0xEE
        // later gives RGB565 frames and the default gives one bit per pixel.
        led.colorType = 0xFF;
        // Cell 0 is left out of the sign's visible points, which is why expected[0] stays 0 after
        // it is tapped.
        led.visiblePoints = shape();
        connect(led);
        // The grid only knows which cells exist once the app holds the shape data, so drawing
        // starts after that.
        phone.waitFor(() -> ApplicationContext.getInstance().getDevice().getShapeData() != null);
        main.findViewById(R.id.ll_graffiti).performClick();
        GraffitiActivity graffiti = phone.open(GraffitiActivity.class);
        GridSquareView grid = graffiti.findViewById(R.id.view_grid_square);

        // The pen in its first colour (white), then in a colour set on the RGB bars. The corner
        // the sign lacks takes no paint.
        tap(grid, 0, 0);
        // Row 2, column 3 is index 2 * 32 + 3 = 67, painted white.
        tap(grid, 2, 3);
        pickColour(graffiti, 0x12, 0xAB, 0x34);
        tap(grid, 5, 6);
        // Flip drawing mirrors left and right: the cell and its mirror image.
        graffiti.findViewById(R.id.iv_flip_draw_operation).performClick();
        // With flipping on, column 1 is mirrored to COLS - 1 - 1 = 30, so row 9 gets both index
        // 289 and index 318.
        tap(grid, 9, 1);
        // Effect: the mode strip's left arrow steps from 0 round to 7.
        graffiti.findViewById(R.id.iv_special_effects).performClick();
        Dialog effects = ShadowDialog.getLatestDialog();
        // The PressImageView with id 3 inside the effects strip is the left arrow; one step from
        // mode 0 wraps round to mode 7, sent below as the effect byte {7}.
        find(effects.findViewById(R.id.view_special_effects), PressImageView.class, 3).performClick();
        effects.findViewById(R.id.btn_confirm).performClick();
        phone.idle();

        // Play: one frame animation object (0x0B) with a 24-bit frame (0x60), time and effect.
        graffiti.findViewById(R.id.iv_play_grid_square).performClick();
        phone.waitFor(() -> !led.objects.isEmpty());
        LedDevice.DataObject animation = led.objects.get(0);
        assertEquals(0x0B, animation.id);
        assertTrue(animation.checksumOk);
        // The content {0, 1} is the frame count in two bytes, here one frame; the children are
        // that frame, a 0x07 object and a 0x08 object.
        assertArrayEquals(new byte[]{0, 1}, animation.content);
        assertEquals(3, animation.children.size());
        int[] expected = new int[COLS * ROWS];
        expected[2 * COLS + 3] = 0xFFFFFF;
        expected[5 * COLS + 6] = 0x12AB34;
        expected[9 * COLS + 1] = 0x12AB34;
        expected[9 * COLS + COLS - 2] = 0x12AB34;
        assertArrayEquals(expected, pixels24(animation.children.get(0)));
        assertEquals(0x07, animation.children.get(1).id);
        assertArrayEquals(new byte[]{0, 0, 0, (byte) 200}, animation.children.get(1).content);
        assertEquals(0x08, animation.children.get(2).id);
        assertArrayEquals(new byte[]{7}, animation.children.get(2).content);

        // Save: a name is asked for; an empty one is refused and the dialog stays.
        graffiti.findViewById(R.id.iv_save_grid_square).performClick();
        // waitForValue keeps idling until a dialog containing the name field is showing, then
        // returns it.
        Dialog name = phone.waitForValue(() -> Phone.dialogWith(R.id.et_name));
        name.findViewById(R.id.tv_ok).performClick();
        assertEquals(graffiti.getString(R.string.work_name_cannot_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(name.isShowing());
        ((EditText) name.findViewById(R.id.et_name)).setText("Dots");
        name.findViewById(R.id.tv_ok).performClick();
        phone.idle();
        assertTrue(graffiti.isFinishing());
        List<Object[]> rows = works();
        assertEquals(1, rows.size());
        // Type 0 marks a drawing; the animation test expects type 2.
        assertEquals(0, rows.get(0)[0]);
        assertEquals("Dots", rows.get(0)[1]);
        JSONArray items = JSON.parseArray((String) rows.get(0)[2]);
        assertEquals(1, items.size());
        // The saved colours include the hidden corner as 0, the same array that was sent to the
        // sign.
        int[] colors = items.getJSONObject(0).getObject("colors", int[].class);
        assertArrayEquals(expected, colors);
        assertEquals(7, items.getJSONObject(0).getJSONObject("effects").getIntValue("mode"));
        // The Works tab's local gallery lists it.
        RecyclerView gallery = main.findViewById(R.id.rv_works);
        // The gallery updates after the save, so the test waits instead of checking at once.
        phone.waitFor(() -> gallery.getAdapter().getItemCount() == 1);
    }

    @Test
    public void undoAndRedoStepThroughStrokesMovesAndClearing() {
        // No sign connected: the drawing is edited all the same, only playing is refused.
        phone = Phone.boot();
        main = phone.launch();
        main.findViewById(R.id.ll_graffiti).performClick();
        GraffitiActivity graffiti = phone.open(GraffitiActivity.class);
        GridSquareView grid = graffiti.findViewById(R.id.view_grid_square);
        View revoke = graffiti.findViewById(R.id.iv_revoke);
        View recover = graffiti.findViewById(R.id.iv_recover);

        tap(grid, 0, 0);
        // (0,0) is index 0 and (1,1) is index 33; each tap is its own undo step.
        tap(grid, 1, 1);
        revoke.performClick();
        assertEquals(lit(0), lit(grid));
        revoke.performClick();
        assertEquals(lit(), lit(grid));
        // Nothing before the first state.
        revoke.performClick();
        assertEquals(lit(), lit(grid));
        recover.performClick();
        assertEquals(lit(0), lit(grid));
        // A new stroke drops the undone one.
        tap(grid, 2, 2);
        recover.performClick();
        assertEquals(lit(0, 2 * COLS + 2), lit(grid));

        // Move: the whole drawing lifted, dragged two cells right, confirmed.
        graffiti.findViewById(R.id.iv_move_operation).performClick();
        Dialog move = ShadowDialog.getLatestDialog();
        move.findViewById(R.id.tv_move).performClick();
        // Dragging from (0,0) to (0,2) moves every lit cell two columns right: 0 becomes 2 and 66
        // becomes 68 (2 * COLS + 4).
        drag(grid, 0, 0, 0, 2);
        // Zoom in and out again on the picker's scale buttons.
        move.findViewById(R.id.iv_increase).performClick();
        // One press of increase adds ten percent to both the label and the grid's scale; one press
        // of reduce takes it back to 100%.
        assertEquals("110%", ((TextView) move.findViewById(R.id.tv_size)).getText().toString());
        assertEquals(1.1f, grid.getScaleX(), 0.001f);
        move.findViewById(R.id.iv_reduce).performClick();
        assertEquals(1f, grid.getScaleX(), 0.001f);
        move.findViewById(R.id.btn_confirm).performClick();
        phone.idle();
        assertEquals(lit(2, 2 * COLS + 4), lit(grid));
        // The confirmed move is a single undo step: revoke restores the cells from before it, and
        // recover re-applies it.
        revoke.performClick();
        assertEquals(lit(0, 2 * COLS + 2), lit(grid));
        recover.performClick();
        assertEquals(lit(2, 2 * COLS + 4), lit(grid));
        // This leaves cells 0 and 66 lit for the eraser steps that follow.
        revoke.performClick();

        // Eraser, then clearing (confirmed): each undone in one step.
        graffiti.findViewById(R.id.iv_eraser_operation).performClick();
        // The first click opens the eraser options and the second picks the eraser; tapping (0,0)
        // then clears index 0.
        graffiti.findViewById(R.id.iv_eraser).performClick();
        tap(grid, 0, 0);
        assertEquals(lit(2 * COLS + 2), lit(grid));
        revoke.performClick();
        assertEquals(lit(0, 2 * COLS + 2), lit(grid));
        graffiti.findViewById(R.id.iv_clean).performClick();
        // Clearing takes effect only after the confirm dialog, and it is undone in one step like a
        // stroke.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(lit(), lit(grid));
        revoke.performClick();
        assertEquals(lit(0, 2 * COLS + 2), lit(grid));
        // After clearing, the pen draws.
        tap(grid, 4, 4);
        assertEquals(lit(0, 2 * COLS + 2, 4 * COLS + 4), lit(grid));

        // An area dragged up and to the left is lifted from its top-left cell and put back there.
        graffiti.findViewById(R.id.iv_move_operation).performClick();
        move = ShadowDialog.getLatestDialog();
        move.findViewById(R.id.tv_area).performClick();
        move.findViewById(R.id.tv_move).performClick();
        // The area runs from (3,3) to (6,6) and holds the dot at (4,4); the unchanged lit set
        // shows the area was put back where it came from.
        drag(grid, 6, 6, 3, 3);
        move.findViewById(R.id.btn_confirm).performClick();
        phone.idle();
        assertEquals(lit(0, 2 * COLS + 2, 4 * COLS + 4), lit(grid));

        // Without a sign nothing is sent; the app says so.
        graffiti.findViewById(R.id.iv_play_grid_square).performClick();
        String notConnected = graffiti.getString(R.string.bluetooth_not_connected);
        // The toast is posted asynchronously, so the test waits for its text.
        phone.waitFor(() -> notConnected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anAnimationOfThreeFramesArrivesWithThreeFramesAndIsSaved() throws Exception {
        LedDevice led = new LedDevice(MAC, "LED-SIGN");
        led.colorType = 0xFF;
        // Only the colour type is set here; no shape is given, so every cell can take paint.
        connect(led);
        main.findViewById(R.id.ll_animation).performClick();
        AnimationActivity animation = phone.open(AnimationActivity.class);
        RecyclerView frames = animation.findViewById(R.id.rv_works);

        // Frame 1: drawn.
        addTile(frames).findViewById(R.id.iv_add_preview).performClick();
        drawFrame(animation, 0, 0);
        assertEquals(1, count(frames));

        // Frame 2: a picture from the gallery, cropped to the sign.
        addTile(frames).findViewById(R.id.iv_pic_preview).performClick();
        phone.idle();
        // The 64 by 32 picture is red in its left half and blue in its right; cropped to the sign,
        // red shows at column 4 and blue at column 27 of row 8.
        answerGallery(animation, png(64, 32, Color.RED, Color.BLUE), "image/png");
        PictureClipActivity clip = phone.open(PictureClipActivity.class);
        clip.findViewById(R.id.iv_confirm).performClick();
        phone.waitFor(clip::isFinishing);
        deliver(clip, animation);
        assertEquals(2, count(frames));

        // Frame 3: a photo from the camera.
        shadowOf(phone.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        addTile(frames).findViewById(R.id.iv_photo_preview).performClick();
        phone.idle();
        answerCamera(animation, png(32, 16, Color.GREEN, Color.GREEN));
        clip = phone.open(PictureClipActivity.class);
        clip.findViewById(R.id.iv_confirm).performClick();
        phone.waitFor(clip::isFinishing);
        deliver(clip, animation);
        assertEquals(3, count(frames));

        // Editing the first frame replaces it.
        frames.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The editor reopens the first frame with its dot at 0, so tapping (0,1) adds index 1; the
        // second frame below has both lit and index 2 dark.
        drawFrame(animation, 0, 1);
        assertEquals(3, count(frames));

        // Tool mode: the first frame dragged (long press) onto the second swaps them.
        animation.findViewById(R.id.iv_tool).performClick();
        phone.idle();
        // Swapping needs tool mode on; switching it off afterwards returns the list to normal.
        dragFrame(frames, 0, 1);
        animation.findViewById(R.id.iv_tool).performClick();
        phone.idle();

        // The preview is a GIF of the three frames.
        ImageView preview = animation.findViewById(R.id.iv_preview);
        phone.waitFor(() -> preview.getDrawable() instanceof GifDrawable);
        // The preview is rebuilt as a GIF with one frame per list entry.
        assertEquals(3, ((GifDrawable) preview.getDrawable()).getFrameCount());

        // Play: three frames in their order, the picture now first.
        animation.findViewById(R.id.iv_play_animation).performClick();
        phone.waitFor(() -> !led.objects.isEmpty());
        LedDevice.DataObject object = led.objects.get(0);
        assertEquals(0x0B, object.id);
        assertArrayEquals(new byte[]{0, 3}, object.content);
        // Three frames followed by the 0x07 and 0x08 objects make five children; after the swap,
        // the picture is first and the drawing second.
        assertEquals(5, object.children.size());
        int[] first = pixels24(object.children.get(0));
        assertEquals(0xFF0000, first[8 * COLS + 4]);
        assertEquals(0x0000FF, first[8 * COLS + COLS - 5]);
        int[] second = pixels24(object.children.get(1));
        assertEquals(0xFFFFFF, second[0]);
        assertEquals(0xFFFFFF, second[1]);
        assertEquals(0, second[2]);
        // Row 8, column 16 is the middle of the all-green camera frame.
        assertEquals(0x00FF00, pixels24(object.children.get(2))[8 * COLS + 16]);
        assertEquals(0x07, object.children.get(3).id);
        assertArrayEquals(new byte[]{0, 0, 0, (byte) 200}, object.children.get(3).content);
        assertEquals(0x08, object.children.get(4).id);

        // Save: named, stored as an animation (type 2) whose picture is a GIF of its frames.
        animation.findViewById(R.id.iv_save_animation).performClick();
        Dialog name = phone.waitForValue(() -> Phone.dialogWith(R.id.et_name));
        ((EditText) name.findViewById(R.id.et_name)).setText("Three");
        name.findViewById(R.id.tv_ok).performClick();
        phone.idle();
        assertTrue(animation.isFinishing());
        List<Object[]> rows = works();
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0)[0]);
        assertEquals("Three", rows.get(0)[1]);
        assertEquals(3, JSON.parseArray((String) rows.get(0)[2]).size());
        // The image column holds a Base64 GIF; ImageIO counts its frames.
        assertEquals(3, gifFrames(Base64.decode((String) rows.get(0)[3], Base64.DEFAULT)));
    }

    @Test
    public void anAnimationIsCappedAtTheSignsFrames() throws Exception {
        LedDevice led = new LedDevice(MAC, "LED-SIGN");
        // The sign allows three frames; no colour type is set, so frames arrive one bit per pixel.
        led.animationFrames = 3;
        connect(led);
        main.findViewById(R.id.ll_animation).performClick();
        AnimationActivity animation = phone.open(AnimationActivity.class);
        RecyclerView frames = animation.findViewById(R.id.rv_works);

        addTile(frames).findViewById(R.id.iv_add_preview).performClick();
        drawFrame(animation, 0, 0);

        // A GIF of five frames: only the two frames left are offered, first or last ones.
        addTile(frames).findViewById(R.id.iv_pic_preview).performClick();
        phone.idle();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};
        answerGallery(animation, gif(40, 20, colours), "image/gif");
        GifActivity gif = phone.open(GifActivity.class);
        RecyclerView offered = gif.findViewById(R.id.rv_picture);
        // One frame is already used, so three minus one leaves two, and the before and after
        // choices appear.
        assertEquals(2, offered.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, gif.findViewById(R.id.ll_before).getVisibility());
        assertEquals(View.VISIBLE, gif.findViewById(R.id.ll_after).getVisibility());
        // Choosing the last two of the five frames leaves yellow and magenta in the adapter.
        gif.findViewById(R.id.iv_after).performClick();
        List<Bitmap> last = ((PictureAdapter) offered.getAdapter()).getBitmap();
        assertEquals(2, last.size());
        assertEquals(Color.YELLOW, last.get(0).getPixel(20, 10));
        assertEquals(Color.MAGENTA, last.get(1).getPixel(20, 10));
        gif.findViewById(R.id.iv_confirm).performClick();
        PictureClipActivity clip = phone.open(PictureClipActivity.class);
        clip.findViewById(R.id.iv_confirm).performClick();
        phone.waitFor(clip::isFinishing);
        // The handoff runs in two stages and in this order: the crop screen's result goes to the
        // GIF screen, and then the GIF screen's result goes to the animation.
        deliver(clip, gif);
        deliver(gif, animation);
        assertEquals(3, count(frames));

        // At the limit the add tile is gone and copying a frame is refused.
        phone.idle();
        // Position 3 follows the three frames and is the add tile, now hidden.
        assertEquals(View.GONE, frames.findViewHolderForAdapterPosition(3).itemView.getVisibility());
        animation.findViewById(R.id.iv_tool).performClick();
        phone.idle();
        frames.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_copy).performClick();
        assertEquals("At most 3 frames are allowed", ShadowToast.getTextOfLatestToast());
        assertEquals(3, count(frames));

        // Played on this one-colour sign: the drawn frame (one dot) and the GIF's last two (all
        // lit), one bit per pixel, first pixel in the high bit.
        animation.findViewById(R.id.iv_play_animation).performClick();
        phone.waitFor(() -> !led.objects.isEmpty());
        LedDevice.DataObject object = led.objects.get(0);
        assertArrayEquals(new byte[]{0, 3}, object.content);
        // 5 header bytes plus 32 * 16 / 8 = 64 bit bytes make 69; the header ends in depth 1, and
        // 0x80 lights pixel 0 only.
        byte[] dot = new byte[5 + COLS * ROWS / 8];
        System.arraycopy(new byte[]{0, COLS, 0, ROWS, 1, (byte) 0x80}, 0, dot, 0, 6);
        assertArrayEquals(dot, object.children.get(0).content);
        byte[] allLit = new byte[5 + COLS * ROWS / 8];
        Arrays.fill(allLit, (byte) 0xFF);
        // Yellow and magenta both count as lit, so all 64 data bytes are 0xFF.
        System.arraycopy(new byte[]{0, COLS, 0, ROWS, 1}, 0, allLit, 0, 5);
        assertArrayEquals(allLit, object.children.get(1).content);
        assertArrayEquals(allLit, object.children.get(2).content);

        // Deleting a frame makes room again.
        frames.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_del).performClick();
        // The removal applies without a confirmation, leaving two frames.
        assertEquals(2, count(frames));
        animation.findViewById(R.id.iv_tool).performClick();
        // addTile asserts that the add tile is visible again once tool mode is switched off.
        addTile(frames);
    }

    @Test
    public void aGifOfFiveFramesGivesFiveFramesToChooseFromAndBecomesAnAnimation() throws Exception {
        LedDevice led = new LedDevice(MAC, "LED-SIGN");
        // This colour type makes frames arrive as RGB565, two bytes per pixel.
        led.colorType = 0xEE;
        connect(led);
        main.findViewById(R.id.ll_picture).performClick();
        phone.idle();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};
        answerGallery(main, gif(40, 20, colours), "image/gif");
        GifActivity gif = phone.open(GifActivity.class);
        RecyclerView offered = gif.findViewById(R.id.rv_picture);
        List<Bitmap> bitmaps = ((PictureAdapter) offered.getAdapter()).getBitmap();
        assertEquals(5, bitmaps.size());
        assertEquals(5, offered.getAdapter().getItemCount());
        for (int k = 0; k < 5; k++) {
            Bitmap frame = bitmaps.get(k);
            assertEquals(40, frame.getWidth());
            assertEquals(20, frame.getHeight());
            // Each frame shows its own white dot at (k,0) and its colour at (k+1,0) and at the
            // centre.
            assertEquals(Color.WHITE, frame.getPixel(k, 0));
            assertEquals(colours[k], frame.getPixel(k + 1, 0));
            assertEquals(colours[k], frame.getPixel(20, 10));
        }
        // All five frames fit, so the before and after choices stay hidden.
        assertEquals(View.GONE, gif.findViewById(R.id.ll_before).getVisibility());
        assertEquals(View.GONE, gif.findViewById(R.id.ll_after).getVisibility());

        gif.findViewById(R.id.iv_confirm).performClick();
        PictureClipActivity clip = phone.open(PictureClipActivity.class);
        clip.findViewById(R.id.iv_confirm).performClick();
        phone.waitFor(clip::isFinishing);
        deliver(clip, gif);
        // Confirming from the picture entry with a GIF opens the animation screen, with one frame
        // per GIF frame.
        deliver(gif, main);
        AnimationActivity animation = phone.open(AnimationActivity.class);
        RecyclerView frames = animation.findViewById(R.id.rv_works);
        assertEquals(5, count(frames));
        ImageView preview = animation.findViewById(R.id.iv_preview);
        phone.waitFor(() -> preview.getDrawable() instanceof GifDrawable);

        animation.findViewById(R.id.iv_play_animation).performClick();
        phone.waitFor(() -> !led.objects.isEmpty());
        LedDevice.DataObject object = led.objects.get(0);
        assertArrayEquals(new byte[]{0, 5}, object.content);
        // A 16-bit sign: each pixel RGB565, two bytes.
        int[] rgb565 = {0xF800, 0x07E0, 0x001F, 0xFFE0, 0xF81F};
        for (int k = 0; k < 5; k++) {
            LedDevice.DataObject frame = object.children.get(k);
            // 5 header bytes + 32 * 16 * 2 = 1029 bytes.
            assertEquals(5 + COLS * ROWS * 2, frame.content.length);
            assertArrayEquals(new byte[]{0, COLS, 0, ROWS, 16}, Arrays.copyOf(frame.content, 5));
            // The centre pixel of row 8, column 16 starts at 5 + (8 * 32 + 16) * 2 = 549, with the
            // high byte first.
            int at = 5 + (8 * COLS + 16) * 2;
            assertEquals(rgb565[k], ((frame.content[at] & 0xFF) << 8) | (frame.content[at + 1] & 0xFF));
        }
    }

    @Test
    public void aPictureFromTheGalleryBecomesADrawingOfTheSignsSize() throws Exception {
        LedDevice led = new LedDevice(MAC, "LED-SIGN");
        led.colorType = 0xFF;
        led.visiblePoints = shape();
        connect(led);
        // The shape must be known before the picture is turned into a drawing, so that the corner
        // it lacks is left dark when played.
        phone.waitFor(() -> ApplicationContext.getInstance().getDevice().getShapeData() != null);
        main.findViewById(R.id.ll_picture).performClick();
        phone.idle();
        answerGallery(main, png(64, 32, Color.RED, Color.BLUE), "image/png");
        PictureClipActivity clip = phone.open(PictureClipActivity.class);
        clip.findViewById(R.id.iv_rotate).performClick();
        clip.findViewById(R.id.iv_confirm).performClick();
        phone.waitFor(clip::isFinishing);
        deliver(clip, main);
        // The picture, turned a quarter to the left (its left half now below), fills the
        // drawing of the sign's size: blue above, red below.
        GraffitiActivity graffiti = phone.open(GraffitiActivity.class);
        GridSquareView grid = graffiti.findViewById(R.id.view_grid_square);
        int[] picture = grid.getColors().clone();
        assertEquals(COLS * ROWS, picture.length);
        for (int c = 0; c < COLS; c++) {
            for (int r = 0; r < ROWS; r++) {
                // Rows 0 to 6 must be blue and rows 9 to 15 red; rows 7 and 8 at the boundary are
                // not checked.
                if (r < ROWS / 2 - 1) {
                    assertEquals(0x0000FF, picture[r * COLS + c]);
                } else if (r > ROWS / 2) {
                    assertEquals(0xFF0000, picture[r * COLS + c]);
                }
            }
        }

        // In the drawing, a photo from the camera replaces it as one step that undo takes back.
        shadowOf(phone.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        graffiti.findViewById(R.id.iv_camera).performClick();
        phone.idle();
        // The green photo replaces the whole drawing, and a single revoke restores the picture.
        answerCamera(graffiti, png(64, 32, Color.GREEN, Color.GREEN));
        clip = phone.open(PictureClipActivity.class);
        clip.findViewById(R.id.iv_confirm).performClick();
        phone.waitFor(clip::isFinishing);
        deliver(clip, graffiti);
        int[] green = new int[COLS * ROWS];
        Arrays.fill(green, 0x00FF00);
        assertArrayEquals(green, grid.getColors());
        graffiti.findViewById(R.id.iv_revoke).performClick();
        assertArrayEquals(picture, grid.getColors());

        // Played, the sign gets the picture's pixels, but for the corner it lacks.
        graffiti.findViewById(R.id.iv_play_grid_square).performClick();
        phone.waitFor(() -> !led.objects.isEmpty());
        int[] shown = picture.clone();
        // Only cell 0, the corner missing from the shape, is sent dark.
        shown[0] = 0;
        assertArrayEquals(shown, pixels24(led.objects.get(0).children.get(0)));

        // The Works tab's camera button: the photo becomes a drawing too.
        graffiti.finish();
        phone.idle();
        // The Works tab's camera entry starts the camera at once, without a gallery step.
        main.findViewById(R.id.ll_ai).performClick();
        phone.idle();
        answerCamera(main, png(64, 32, Color.YELLOW, Color.YELLOW));
        clip = phone.open(PictureClipActivity.class);
        clip.findViewById(R.id.iv_confirm).performClick();
        phone.waitFor(clip::isFinishing);
        deliver(clip, main);
        graffiti = phone.open(GraffitiActivity.class);
        int[] yellow = new int[COLS * ROWS];
        Arrays.fill(yellow, 0xFFFF00);
        assertArrayEquals(yellow, ((GridSquareView) graffiti.findViewById(R.id.view_grid_square)).getColors());
    }

    // ------------------------------------------------------------------------------------------

    /** A sign's visible points: all but the top left corner. */
    private static int[] shape() {
        // A 1 marks a cell the sign has; cell 0, the top left, is set to 0.
        int[] points = new int[COLS * ROWS];
        Arrays.fill(points, 1);
        points[0] = 0;
        return points;
    }

    /** The given cells, as lit(grid) lists lit cells. */
    private static String lit(int... cells) {
        // Each index is followed by a space, trailing one included, to match lit(grid) exactly;
        // lit() gives the empty string.
        StringBuilder s = new StringBuilder();
        for (int cell : cells) {
            s.append(cell).append(' ');
        }
        return s.toString();
    }

    private static int count(RecyclerView frames) {
        // Subtracts the trailing add tile, which is counted as an adapter item.
        return frames.getAdapter().getItemCount() - 1;
    }

    /** The works table's rows: type, name, items, image. */
    private List<Object[]> works() {
        List<Object[]> rows = new ArrayList<>();
        // Opens the app's database file directly and read-only; the columns come back in the order
        // of the select.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(phone.app.getDatabasePath("db_led.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select type, name, items, image from tbl_works", null)) {
            while (c.moveToNext()) {
                rows.add(new Object[]{c.getInt(0), c.getString(1), c.getString(2), c.getString(3)});
            }
        }
        return rows;
    }

    private static <T extends View> T find(View view, Class<T> type, int id) {
        // Depth-first search for the first view of the given class whose id matches; it returns
        // null when none matches.
        if (type.isInstance(view) && view.getId() == id) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Drags on the drawing grid from one cell to another. */
    private static void drag(GridSquareView grid, int fromRow, int fromColumn, int toRow, int toColumn) {
        // Cells are taken as square, the width less one divided by the column count; with a width
        // of 321, cells are 10 px and cell (2,3) is hit at (35, 25).
        float cell = (grid.getMeasuredWidth() - 1) / (float) COLS;
        float x0 = (fromColumn + 0.5f) * cell;
        float y0 = (fromRow + 0.5f) * cell;
        float x1 = (toColumn + 0.5f) * cell;
        float y1 = (toRow + 0.5f) * cell;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // A midpoint move then the end move, 10 ms apart, so the grid sees a drag rather than a
        // jump.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The lit cells of the drawing grid, as lit(...) lists them. */
    private static String lit(GridSquareView grid) {
        int[] colors = grid.getColors();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] != 0) {
                s.append(i).append(' ');
            }
        }
        return s.toString();
    }

    /** Long-presses a frame of the list and drags it onto another. */
    private static void dragFrame(RecyclerView frames, int from, int to) {
        View source = frames.findViewHolderForAdapterPosition(from).itemView;
        View target = frames.findViewHolderForAdapterPosition(to).itemView;
        float x0 = source.getLeft() + source.getWidth() / 2f;
        float y0 = source.getTop() + source.getHeight() / 2f;
        // The drop point lies 10 px right of the target's centre.
        float x1 = target.getLeft() + target.getWidth() / 2f + 10;
        float y1 = target.getTop() + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        frames.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // The press is held on the main looper long enough to count as a long press before any
        // move is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // Ten equal steps, each followed by 50 ms of idling, carry the item to the target.
        for (int i = 1; i <= 10; i++) {
            frames.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        frames.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Pixels of a 24-bit dynamic colour frame (0x60): [col][row][24][r g b ...]. */
    private static int[] pixels24(LedDevice.DataObject frame) {
        byte[] c = frame.content;
        // Header: columns and rows as two-byte big-endian values, then one depth byte, then three
        // bytes per pixel from offset 5; pixel 67 starts at 5 + 67 * 3 = 206.
        int cols = ((c[0] & 0xFF) << 8) | (c[1] & 0xFF);
        int rows = ((c[2] & 0xFF) << 8) | (c[3] & 0xFF);
        int[] pixels = new int[cols * rows];
        for (int i = 0; i < pixels.length; i++) {
            int o = 5 + i * 3;
            pixels[i] = ((c[o] & 0xFF) << 16) | ((c[o + 1] & 0xFF) << 8) | (c[o + 2] & 0xFF);
        }
        return pixels;
    }

    private static int gifFrames(byte[] gif) throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(gif))) {
            reader.setInput(in);
            // Passing true makes the reader scan the whole stream to count the frames.
            return reader.getNumImages(true);
        }
    }

    /** Taps the cell (0-based row and column) of the drawing grid. */
    private static void tap(GridSquareView grid, int row, int column) {
        // Uses the same cell geometry as drag; the down and up events are 10 ms apart at the
        // cell's centre.
        float cell = (grid.getMeasuredWidth() - 1) / (float) COLS;
        float x = (column + 0.5f) * cell;
        float y = (row + 0.5f) * cell;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The colour button, the RGB tab, the three bars, confirm. */
    private void pickColour(Activity activity, int r, int g, int b) {
        // The picker's RGB tab must be selected before the three bars are set; each bar's progress
        // is taken as a 0 to 255 component.
        activity.findViewById(R.id.iv_color).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.rb_rgb).performClick();
        ((SeekBar) picker.findViewById(R.id.sb_r)).setProgress(r);
        ((SeekBar) picker.findViewById(R.id.sb_g)).setProgress(g);
        ((SeekBar) picker.findViewById(R.id.sb_b)).setProgress(b);
        picker.findViewById(R.id.btn_confirm).performClick();
        phone.idle();
    }

    /** The trailing add tile of the frame list. */
    /** In the drawing screen the animation opened: one dot, saved and handed back to the animation. */
    private void drawFrame(Activity animation, int x, int y) {
        // The drawing screen opens with the frame being edited, if any; its result reaches the
        // animation only through deliver.
        GraffitiActivity graffiti = phone.open(GraffitiActivity.class);
        tap(graffiti.findViewById(R.id.view_grid_square), x, y);
        graffiti.findViewById(R.id.iv_save_grid_square).performClick();
        phone.waitFor(graffiti::isFinishing);
        deliver(graffiti, animation);
    }

    private View addTile(RecyclerView frames) {
        phone.idle();
        // The add tile is the last adapter position, and it must be showing its add controls.
        View tile = frames.findViewHolderForAdapterPosition(frames.getAdapter().getItemCount() - 1).itemView;
        assertEquals(View.VISIBLE, tile.findViewById(R.id.cl_add_operation).getVisibility());
        return tile;
    }

    /** Hands the result of a finished screen of the app to the screen that started it. */
    private void deliver(Activity child, Activity parent) {
        phone.idle();
        assertTrue(child.isFinishing());
        // Passes the child's starting intent, result code and result intent to the parent, as the
        // system would.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        phone.idle();
    }

    /** The gallery app: the picture is in the phone's media store; the pick answers with its Uri. */
    private void answerGallery(Activity activity, byte[] picture, String mimeType) throws Exception {
        // Takes the intent the app started when the button was tapped, so it must run after that
        // click and the idle that follows.
        Intent pick = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked");
        // A real media store row is created and written, so the app can open the returned Uri as
        // it would a picked image.
        Uri uri = phone.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = phone.app.getContentResolver().openOutputStream(uri)) {
            out.write(picture);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        phone.idle();
    }

    /** The camera app: writes the photo to the Uri the app gave it and answers OK. */
    private void answerCamera(Activity activity, byte[] photo) throws Exception {
        Intent capture = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo is written to the Uri the app supplied, so the OK result carries no data
        // intent.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = phone.app.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        phone.idle();
    }

    /** A PNG whose left half is one colour and right half another. */
    private static byte[] png(int width, int height, int left, int right) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Columns below width / 2 take the left colour; for a width of 64, that is columns
                // 0 to 31.
                image.setRGB(x, y, x < width / 2 ? left : right);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A GIF with one frame per colour: the frame filled with it, a white dot at (frame, 0). */
    private static byte[] gif(int width, int height, int[] colours) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int k = 0; k < colours.length; k++) {
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Frame k is filled with colours[k] except for the white pixel at (k, 0).
                        image.setRGB(x, y, x == k && y == 0 ? 0xFFFFFF : colours[k]);
                    }
                }
                writer.writeToSequence(new IIOImage(image, null, null), null);
            }
            writer.endWriteSequence();
        }
        // The writer is released only after the sequence is ended and the stream is closed.
        writer.dispose();
        return bytes.toByteArray();
    }

    /** Launches the app, opens the Bluetooth screen from the Works tab and taps the sign's row. */
    private void connect(LedDevice led) {
        phone = Phone.boot();
        // The device is installed before the app launches and is then connected from the main
        // screen.
        led.install();
        main = phone.launch();
        phone.connect(main, led);
    }
}
