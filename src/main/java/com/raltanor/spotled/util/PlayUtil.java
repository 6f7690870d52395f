package com.raltanor.spotled.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.Constants;
import com.raltanor.spotled.LED;
import com.raltanor.spotled.LEDSetter;
import com.raltanor.spotled.R;
import com.raltanor.spotled.cmd.CommandFactory;
import com.raltanor.spotled.cmd.PlaylistMaterialOperationObjectCommand;
import com.raltanor.spotled.cmd.QueryMaterialObjectCommand;
import com.raltanor.spotled.cmd.SetDataObjectCommand;
import com.raltanor.spotled.cmd.object.CharacterStringObject;
import com.raltanor.spotled.cmd.object.FontObject;
import com.raltanor.spotled.cmd.object.ObjectFactory;
import com.raltanor.spotled.cmd.object.PlaylistObject;
import com.raltanor.spotled.cmd.object.WordStockObject;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Font;
import com.raltanor.spotled.entity.FontUrl;
import com.raltanor.spotled.entity.Material;
import com.raltanor.spotled.entity.Playlist;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.Works;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends works, playlists and settings to the connected LED.
 * <p>
 * Every call returns at once; the transfer runs on one worker thread, so transfers never overlap
 * on the LED's command executor and callers may call from the main thread. Content (text,
 * pictures, animations, playlists) ends the progress dialog the caller opened with
 * LEDSetter.showProgress when the transfer is over, toasts when it cannot be sent, and then posts
 * the callback (may be null) to the main thread. Settings are sent silently.
 * <p>
 * Data objects go out with LED.setDataObject. ApplicationContext's sendDataLength is set to the
 * bytes of all commands of one transfer, so CommandExecutor's progress runs over the whole
 * transfer and its end result says whether every byte was written.
 */
public class PlayUtil {

    /**
     * Playlist operation: store the playlist (a PlaylistObject) under its id and play it.
     */
    private static final int OPERATION_PLAY = Constants.CODE_1;

    /**
     * Play mode of a playlist: its materials in order, over and over.
     */
    private static final int PLAY_MODE_LOOP = Constants.CODE_0;

    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private interface Task {
        /**
         * @return 0 when the transfer went through
         */
        int run(LED led);
    }

    /**
     * Text: the character string (0x04); a device without its own word stock first gets the glyphs
     * of the text in the works' font (word stock 0x05).
     *
     * @param keepTime effect keep time in ms
     */
    public static void playCharacterString(Context context, Device device, SingleWork singleWork, int keepTime, Runnable callback) {
        execute(context, true, callback, led -> {
            CharacterStringObject object = ObjectFactory.newCharacterStringObject(singleWork, keepTime);
            return send(led, withWordStock(device, object));
        });
    }

    /**
     * Pictures as a frame animation (0x0B), one frame per item, each frame a lattice (0x06) or
     * dynamic colour frame (0x60) as the device's colour type wants.
     *
     * @param type          works type; 0 (graffiti) applies the device's visible-point shape
     * @param broadcastTime effect keep time in ms
     * @param effectMode    special effect
     */
    public static void playAnimation(Context context, Device device, SingleWork[] singleWorks, int type, int broadcastTime, int effectMode, Runnable callback) {
        execute(context, true, callback, led -> send(led, Collections.singletonList(
                ObjectFactory.newFrameAnimationObject(type, device, singleWorks, broadcastTime, effectMode))));
    }

    /**
     * A stored or downloaded works, on the works' device (callers set it to the connected one).
     */
    public static void playAnimation(Context context, Works works, Runnable callback) {
        execute(context, true, callback, led -> send(led, getObjects(works)));
    }

    /**
     * A checked playlist (CheckUtil.checkPlaylist: works attached, md5 set, size matched).
     * <ol>
     * <li>Each material is named by the 8 characters of its md5. QueryMaterialObject (0x800E)
     * asks whether the device holds that name already; if not, PlaylistMaterialOperationObject
     * (0x8008) stores the works' objects under it, with the material's position as index.</li>
     * <li>PlaylistOperationObject (0x800A) with OPERATION_PLAY then hands over the playlist as a
     * PlaylistObject (0x17): list id, name, loop mode, panel size, the number of entries, and per
     * entry the 8-byte name and the play count.</li>
     * </ol>
     * Unchanged works are thus sent once; a works edited since has a new md5.
     */
    public static void playPlaylist(Context context, Playlist playlist, Runnable callback) {
        execute(context, true, callback, led -> sendPlaylist(led, playlist));
    }

    public static void playBrightness(Context context, Device device, int brightness) {
        execute(context, false, null, led -> send(led, Collections.singletonList(
                ObjectFactory.newBrightnessObject(brightness))));
    }

    public static void playPlaybackRate(Context context, Integer rate) {
        execute(context, false, null, led -> send(led, Collections.singletonList(
                ObjectFactory.newPlaybackRateObject(rate))));
    }

    /**
     * @param screenFlipState one of Constants' flip states (0x00-0x03 landscape, 0x10-0x13 portrait)
     */
    public static void playScreenFlipState(Context context, Device device, int screenFlipState) {
        execute(context, false, null, led -> send(led, Collections.singletonList(
                ObjectFactory.newScreenFlipStateObject(screenFlipState))));
    }

    /**
     * Screen on/off through the device control object (0x80FE).
     *
     * @param operation 1 turns the screen off, 2 turns it on
     */
    public static void playScreenSwitch(Context context, int operation) {
        execute(context, false, null, led -> led.deviceControlObject(operation));
    }

    private static void execute(Context context, boolean isContent, Runnable callback, Task task) {
        executorService.execute(() -> {
            LED led = ApplicationContext.getInstance().getLed();
            if (led == null || !led.isAvailable()) {
                if (isContent) {
                    ToastUtil.show(context.getString(R.string.bluetooth_not_connected));
                }
            } else {
                int result = -1;
                try {
                    led.reset();
                    result = task.run(led);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ApplicationContext.getInstance().setSendDataLength(0);
                if (isContent && result != 0) {
                    ToastUtil.playFailedToast(context);
                }
            }
            if (isContent) {
                // On success LEDSetter has already filled the bar; on failure nothing else would
                // close the dialog, since the user cannot.
                LEDSetter ledSetter = ApplicationContext.getInstance().getLedSetter();
                if (ledSetter != null) {
                    ledSetter.clear();
                }
            }
            if (callback != null) {
                handler.post(callback);
            }
        });
    }

    /**
     * Nothing answers the data of a set-data command, so LED.setDataObject has no result of its
     * own: the transfer counts as sent while the link stays up.
     */
    private static int send(LED led, List<com.raltanor.spotled.cmd.object.Object> objects) {
        CommandFactory factory = ApplicationContext.getInstance().getCommandFactory();
        int length = 0;
        for (com.raltanor.spotled.cmd.object.Object object : objects) {
            SetDataObjectCommand cmd = factory.newSetDataObjectCommand();
            cmd.setContent(object);
            length += cmd.getData().length;
        }
        ApplicationContext.getInstance().setSendDataLength(length);
        for (com.raltanor.spotled.cmd.object.Object object : objects) {
            led.setDataObject(object);
            if (!led.isAvailable()) {
                return -1;
            }
        }
        return 0;
    }

    private static int sendPlaylist(LED led, Playlist playlist) {
        Device device = ApplicationContext.getInstance().getDevice();
        CommandFactory factory = ApplicationContext.getInstance().getCommandFactory();
        Material[] materials = playlist.getMaterials();
        int count = materials.length;
        byte[][] names = new byte[count][];
        long[] ids = new long[count];
        byte[][] datas = new byte[count][];
        byte[] entries = new byte[count * 9];
        int length = 0;
        for (int index = 0; index < count; index++) {
            Material material = materials[index];
            names[index] = getMaterialName(material.getMd5());
            ids[index] = Utils.getEightBytesData(names[index], 0);
            datas[index] = getData(getObjects(material.getWorks()));
            System.arraycopy(names[index], 0, entries, index * 9, 8);
            entries[index * 9 + 8] = (byte) (material.getNumber() & 0xff);

            QueryMaterialObjectCommand query = factory.newQueryMaterialObjectCommand();
            query.setContent(ids[index], index);
            PlaylistMaterialOperationObjectCommand cmd = factory.newPlaylistMaterialOperationObjectCommand();
            cmd.setContent(names[index], index, datas[index]);
            length += query.getData().length + cmd.getData().length;
        }
        PlaylistObject playlistObject = ObjectFactory.newPlaylistObject(playlist.getListId(), playlist.getName(),
                PLAY_MODE_LOOP, device.getCol(), device.getRow(), count, entries);

        // Progress runs over the queries and materials (skipped materials make it jump). The
        // playlist commands report no end result while a length is set.
        ApplicationContext.getInstance().setSendDataLength(length);
        for (int index = 0; index < count; index++) {
            if (led.queryMaterial(ids[index], index) == 0) {
                continue;
            }
            int ret = led.playlistMaterial(names[index], index, datas[index]);
            if (ret != 0) {
                return ret;
            }
        }
        // Without a length the last command's own result ends the progress.
        ApplicationContext.getInstance().setSendDataLength(0);
        return led.playPlaylist(playlist.getListId(), OPERATION_PLAY, playlistObject.getData());
    }

    /**
     * The objects that show a works: a character string (with the word stock when the device needs
     * it) for text, a frame animation otherwise.
     */
    private static List<com.raltanor.spotled.cmd.object.Object> getObjects(Works works) {
        return withWordStock(works.getDevice(), ObjectFactory.newObject(works));
    }

    private static List<com.raltanor.spotled.cmd.object.Object> withWordStock(Device device, com.raltanor.spotled.cmd.object.Object object) {
        List<com.raltanor.spotled.cmd.object.Object> objects = new ArrayList<>();
        if (object instanceof CharacterStringObject && device.getWordStock() == Constants.NO_WORD_STOCK) {
            CharacterStringObject characterStringObject = (CharacterStringObject) object;
            Font font = characterStringObject.getFont();
            if (font != null && font.getUrls() != null) {
                objects.add(newWordStockObject(characterStringObject.getSingleWork().getText(), font));
            }
        }
        objects.add(object);
        return objects;
    }

    /**
     * One font object (0x0D) per distinct character of the text: type Unicode, the character's
     * code, format width << 8 | height, the glyph's byte count, code length 2 and the glyph, 1 bit
     * per pixel row by row, first pixel in the high bit. The glyph is as large as the font (its
     * smaller side, width rounded up to whole bytes), drawn from the font's file for the chosen
     * style as the text preview does.
     */
    private static WordStockObject newWordStockObject(String text, Font font) {
        String fontFile = getFontFile(font.getUrls());
        int height = Math.min(font.getWidth(), font.getHeight());
        int width = Utils.getMultiplesOf8(height);
        Set<Character> characters = new LinkedHashSet<>();
        for (char character : text.toCharArray()) {
            characters.add(character);
        }
        List<FontObject> fontObjects = new ArrayList<>();
        for (char character : characters) {
            String word = String.valueOf(character);
            byte[] lattice = Utils.getUnicodeData(width, height, fontFile, word, null);
            byte[] latticeLength = new byte[2];
            Utils.setTwoBytesData(latticeLength, lattice.length, 0);
            fontObjects.add(ObjectFactory.newFontObject(Constants.UNICODE, Utils.getUnicodeInt(word),
                    (width << 8) | height, latticeLength, 2, lattice));
        }
        return ObjectFactory.newWordStockObject(fontObjects);
    }

    /**
     * 1 bold, 2 italic, 3 bold italic, else normal; a style without a file falls back to normal.
     */
    private static String getFontFile(FontUrl fontUrl) {
        String file = null;
        if (fontUrl.getCurrentType() == 1) {
            file = fontUrl.getBold();
        } else if (fontUrl.getCurrentType() == 2) {
            file = fontUrl.getItalic();
        } else if (fontUrl.getCurrentType() == 3) {
            file = fontUrl.getBoldItalic();
        }
        return Utils.isEmptyString(file) ? fontUrl.getNormal() : file;
    }

    /**
     * The 8 md5 characters as ASCII bytes, zero-padded if shorter.
     */
    private static byte[] getMaterialName(String md5) {
        byte[] name = new byte[8];
        if (md5 != null) {
            byte[] bytes = md5.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(bytes, 0, name, 0, Math.min(name.length, bytes.length));
        }
        return name;
    }

    private static byte[] getData(List<com.raltanor.spotled.cmd.object.Object> objects) {
        int size = 0;
        for (com.raltanor.spotled.cmd.object.Object object : objects) {
            size += object.getData().length;
        }
        byte[] data = new byte[size];
        int offset = 0;
        for (com.raltanor.spotled.cmd.object.Object object : objects) {
            byte[] bytes = object.getData();
            System.arraycopy(bytes, 0, data, offset, bytes.length);
            offset += bytes.length;
        }
        return data;
    }
}
