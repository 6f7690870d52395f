/*
 * Turns work items and raw values into protocol objects. newObject picks a character string frame
 * for type 1 and a frame animation for every other type. Both paths build colour, glyph, time and
 * effects children through the small new* helpers and pass them to the composite builders. Pixel
 * arrays are packed according to the colour type of the device held by ApplicationContext, which
 * is read on every frame build, so that device must already be set. Packing relies on channel
 * scaling, binary-string padding and 1-bit grouping helpers further down.
 */
package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.SpecialEffects;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 对象工厂
 */
public class ObjectFactory {

    /**
     * 创建字符串对象，String CharacterStringObject(通讯协议 0x4)
     */
    public static CharacterStringObject newCharacterStringObject(SingleWork singleWork, int broadcastTime) {
        String text = singleWork.getText();
        // If any character fails to encode to two bytes this array is empty, so the object carries
        // no character frames while len still reports text.length().
        TextObject[] textObjects = newTextObject(text);
        // Colours are taken per character, so getColors() must hold at least text.length()
        // entries.
        ColorObject[] color = newColorObject(text, singleWork.getColors());
        SpecialEffects effects = singleWork.getEffects();
        // Start time is 0 and the display time passes through unchanged, unlike the animation
        // path, which caps it.
        TimeObject timeObject = newTimeObject(0, broadcastTime);
        // The effect mode is remapped by getMode when the item's status is 1.
        SpecialEffectsObject effectsObject = newSpecialEffectsObject(getMode(effects.getMode(), singleWork.getStatus()));
        // Alignment is always 1 on this path.
        CharacterStringObject characterStringObject = newCharacterStringObject(text.length(), 1, color, textObjects, timeObject, effectsObject);
        // Only the first dzk font is kept; a null or empty array leaves the font null.
        if (singleWork.getDzkFonts() != null && singleWork.getDzkFonts().length > 0) {
            characterStringObject.setFont(singleWork.getDzkFonts()[0]);
        }
        characterStringObject.setSingleWork(singleWork);
        return characterStringObject;
    }

    /**
     * 创建点阵帧动画 点阵字符串对象，或者图片对象 (0xb)
     */
    public static FrameAnimationObject newFrameAnimationObject(int type, Device device, SingleWork[] singleWorks, int broadcastTime, int
            effectMode) {
        // Display time is capped at 1000: for example, 2500 becomes 1000 while 400 stays 400.
        TimeObject timeObject = newTimeObject(0, Math.min(1000, broadcastTime));
        SpecialEffectsObject effectsObject = newSpecialEffectsObject(effectMode);
        List<LatticeFrameObject> latticeFrameObjectList = new ArrayList<>();
        for (SingleWork singleWork : singleWorks) {
            // A fresh SingleWork receives only the colours reference, so for type 0 setColorShape
            // is handed this copy and never the caller's item object.
            SingleWork singleWork1 = new SingleWork();
            singleWork1.setColors(singleWork.getColors());
            if (type == 0) {
                Utils.setColorShape(singleWork1, device);
            }
            // Every frame takes the device's column and row counts, whatever the length of the
            // colours array.
            LatticeFrameObject latticeFrameObject = newLatticeFrameObject(device.getCol(), device.getRow(), singleWork1.getColors());
            latticeFrameObjectList.add(latticeFrameObject);
        }
        return newFrameAnimationObject(latticeFrameObjectList, timeObject, effectsObject);
    }

    public static CharacterStringObject newCharacterStringObject(int len, int align, ColorObject[] color, TextObject[] textObjects,
                                                             TimeObject timeObject, SpecialEffectsObject effectsObject) {
        CharacterStringObject object = new CharacterStringObject();
        object.setContent(len, align, color, textObjects, timeObject, effectsObject);
        return object;
    }

    public static FrameAnimationObject newFrameAnimationObject(List<LatticeFrameObject> latticeFrames, TimeObject timeObject,
                                                         SpecialEffectsObject effectsObject) {
        FrameAnimationObject latticeStringObject = new FrameAnimationObject();
        latticeStringObject.setContent(latticeFrames, timeObject, effectsObject);
        return latticeStringObject;
    }

    public static Object newObject(Works works) {
        SingleWork[] singleWorks = works.getItems();
        // The first item is read before the type check, so items must hold at least one element
        // even on the animation path.
        SingleWork singleWork = singleWorks[0];
        int mode = 0;
        // Only type 0 reads an effect mode from the first item; other non-text types send mode 0.
        if (works.getType() == 1) {
            return newCharacterStringObject(singleWork, works.getKeepTime());
        } else {
            if (works.getType() == 0) {
                mode = singleWork.getEffects().getMode();
            }
            return newFrameAnimationObject(works.getType(), works.getDevice(), works.getItems(), works.getKeepTime(), mode);
        }
    }

    /**
     * 创建点阵帧对象
     */
    public static LatticeFrameObject newLatticeFrameObject(int col, int row, int[] colors) {
        // The frame class returned depends on the device colour type; see getLatticeFrameObject.
        return getLatticeFrameObject(col, row, colors);
    }

    public static TimeObject newTimeObject(int startTime, int effectKeepTime) {
        TimeObject object = new TimeObject();
        object.setContent(startTime, effectKeepTime);
        return object;
    }

    public static SpeedObject newSpeedObject(int speed) {
        SpeedObject object = new SpeedObject();
        object.setContent(speed);
        return object;
    }

    public static SpecialEffectsObject newSpecialEffectsObject(int mode) {
        SpecialEffectsObject object = new SpecialEffectsObject();
        object.setContent(mode);
        return object;
    }

    public static TextObject newTextObject(byte[] bytes) {
        TextObject object = new TextObject();
        object.setContent(bytes);
        return object;
    }

    public static ColorObject newColorObject(int rgb) {
        ColorObject object = new ColorObject();
        object.setContent(rgb);
        return object;
    }

    public static BrightnessObject newBrightnessObject(int content) {
        BrightnessObject object = new BrightnessObject();
        object.setContent(content);
        return object;
    }

    public static ScreenFlipStateObject newScreenFlipStateObject(int content) {
        ScreenFlipStateObject object = new ScreenFlipStateObject();
        object.setContent(content);
        return object;
    }

    public static HistogramObject newHistogramObject(byte[] colors) {
        HistogramObject object = new HistogramObject();
        object.setContent(colors);
        return object;
    }

    /**
     * 字体,点阵数据 0xd指令使用
     */
    public static FontObject newFontObject(int type, int font, int format, byte[] bit, int code, byte[] bytesData) {
        FontObject object = new FontObject();
        object.setContent(type, font, format, bit, code, bytesData);
        return object;
    }

    public static WordStockObject newWordStockObject(List<FontObject> fontDatas) {
        WordStockObject object = new WordStockObject();
        object.setContent(fontDatas);
        return object;
    }

    public static PlaylistObject newPlaylistObject(long mac, String taskName, int playMode, int width, int height, int
            taskType, byte[] taskData) {
        PlaylistObject object = new PlaylistObject();
        object.setContent(mac, taskName, playMode, width, height, taskType, taskData);
        return object;
    }

    public static PlaybackRateObject newPlaybackRateObject(int rate) {
        PlaybackRateObject object = new PlaybackRateObject();
        object.setContent(rate);
        return object;
    }

    /**
     * Each character is encoded separately through Utils.getUnicode; one character yielding fewer
     * than two bytes discards everything built so far and returns an empty array.
     */
    public static TextObject[] newTextObject(String text) {
        TextObject[] textObjects = new TextObject[text.length()];
        for (int index = 0; index < text.length(); index++) {
            char character = text.charAt(index);
            byte[] bytes = Utils.getUnicode(String.valueOf(character));
            if (bytes.length < 2) {
                return new TextObject[]{};
            }
            TextObject textObject = newTextObject(bytes);
            textObjects[index] = textObject;
        }
        return textObjects;
    }

    /**
     * colors is indexed by character position, so an array shorter than the text throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ColorObject[] newColorObject(String text, int[] colors) {
        ColorObject[] colorObjects = new ColorObject[text.length()];
        for (int index = 0; index < text.length(); index++) {
            ColorObject colorObject = newColorObject(colors[index]);
            colorObjects[index] = colorObject;
        }
        return colorObjects;
    }


    /**
     * Reads the colour type from the application-wide device rather than from the caller. Type
     * 0x31 yields a plain LatticeFrameObject with 3 bytes per pixel. The four other listed types
     * yield a DynamicColorFrameObject whose type byte is the bit count. Any unlisted type still
     * yields a dynamic frame, with type 0 and no pixel data.
     */
    private static LatticeFrameObject getLatticeFrameObject(int col, int row, int[] colors) {
        int colorType = ApplicationContext.getInstance().getDevice().getColorType();
        DynamicColorFrameObject dynamicColorFrameObject;
        byte[] content;
        LatticeFrameObject latticeFrameObject;
        int type = 0;
        if (colorType == 0x31) {
            latticeFrameObject = new LatticeFrameObject();
            latticeFrameObject.setContent(col, row, getColorData(colors, 3));
            return latticeFrameObject;
        } else {
            content = new byte[0];
            if (colorType == 0x10) {
                //1bit
                type = 1;
                content = getMonochromaticData(colors);
            } else if (colorType == 0x80) {
                //8bit
                type = 8;
                // The maxima 7, 3 and 7 need 3, 2 and 3 bits, which fill exactly one byte per
                // pixel.
                content = getColorData(colors, 1, 7, 3, 7);
            } else if (colorType == 0xEE) {
                //16bit
                type = 16;
                // The maxima 31, 63 and 31 need 5, 6 and 5 bits, two bytes per pixel.
                content = getColorData(colors, 2, 31, 63, 31);
            } else if (colorType == 0xFF) {
                //24bit
                type = 24;
                content = getColorData(colors, 3);
            }
        }
        dynamicColorFrameObject = new DynamicColorFrameObject();
        dynamicColorFrameObject.setContent(col, row, type, content);
        return dynamicColorFrameObject;
    }


    /**
     * Uses the same colour-type mapping as getLatticeFrameObject but returns only the packed
     * bytes; an unlisted type gives an empty array.
     */
    private static byte[] getColorData(int[] colors) {
        int colorType = ApplicationContext.getInstance().getDevice().getColorType();
        if (colorType == 0x10) {
            //1bit
            return getMonochromaticData(colors);
        } else if (colorType == 0x80) {
            //8bit
            return getColorData(colors, 1, 7, 3, 7);
        } else if (colorType == 0xEE) {
            //16bit
            return getColorData(colors, 2, 31, 63, 31);
        } else if (colorType == 0xFF) {
            //24bit
            return getColorData(colors, 3);
        } else if (colorType == 0x31) {
            return getColorData(colors, 3);
        } else {
            return new byte[0];
        }
    }

    /**
     * 黑色和白色 单色屏
     * 二进制表达，高位在左边，0表示灭，1表示亮
     * 例如：11111111, 表示一字节内八个点全亮
     *
     * @param colors 颜色数组
     */
    private static byte[] getMonochromaticData(int[] colors) {
        // Pixels are grouped eight per byte, and any non-zero colour counts as lit; for example,
        // 10 pixels need ceil(10 / 8) = 2 bytes.
        int off = (int) Math.ceil(colors.length / 8.0d);
        byte[] content = new byte[off];
        List<String> tempStr = new ArrayList<>();
        StringBuilder fullStr = new StringBuilder();
        for (int index = 0; index < colors.length; index++) {
            fullStr.append(colors[index] == 0 ? 0 : 1);
            if ((index + 1) % 8 == 0) {
                tempStr.add(fullStr.toString());
                fullStr.delete(0, fullStr.length());
            }
        }
        // A partial last group is padded with zeros on the right, so its pixels keep the high
        // bits: 2 leftover pixels become xx000000.
        if (fullStr.length() > 0) {
            while (fullStr.length() < 8) {
                fullStr.append("0");
            }
            tempStr.add(fullStr.toString());
        }
        for (int i = 0; i < tempStr.size(); i++) {
            String str = tempStr.get(i);
            byte b = Utils.bitToByte(str);
            content[i] = b;
        }
        return content;
    }

    /**
     * 按 r、g、b 各分量的最大值压缩颜色
     */
    private static byte[] getColorData(int[] colors, int pointByte, int r, int g, int b) {
        // Each channel is scaled from 0..255 to 0..max by integer division, written in binary,
        // padded to the bit width of its max, and the three strings are joined. With maxima 7, 3,
        // 7 and colour 0xFF8000: red 255*7/255 = 7 (111), green 128*3/255 = 1 (01), blue 0 (000),
        // giving 11101000 = 0xE8.
        byte[] content = new byte[colors.length * pointByte];
        int[] newColors = new int[colors.length];
        for (int index = 0; index < colors.length; index++) {
            int color = colors[index];
            int red = (color & (0xff << 16)) >> 16;
            int green = (color & (0xff << 8)) >> 8;
            int blue = (color & 0xff) >> 0;
            //rgb占位位数
            red *= r;
            red /= 0xff;
            green *= g;
            green /= 0xff;
            blue *= b;
            blue /= 0xff;
            String redBit = Integer.toBinaryString(red);
            String greenBit = Integer.toBinaryString(green);
            String blueBit = Integer.toBinaryString(blue);
            int redOff = Integer.toBinaryString(r).length();
            int greenOff = Integer.toBinaryString(g).length();
            int blueOff = Integer.toBinaryString(b).length();
            redBit = completion(redBit, redOff);
            greenBit = completion(greenBit, greenOff);
            blueBit = completion(blueBit, blueOff);
            int data = Integer.parseInt(redBit + greenBit + blueBit, 2);
            // content keeps only the low byte, which is the whole value in the 8-bit case;
            // newColors keeps the full value for the 16-bit case.
            content[index] = (byte) (data & 0xff);
            newColors[index] = data;
        }
        // For 16-bit, content is discarded and the full values are packed two bytes each. For
        // example, 0xFF8000 becomes red 31, green 128*63/255 = 31 and blue 0, which is 11111
        // 011111 00000 = 0xFBE0.
        if (pointByte == 2) {
            //16bit
            return getColorData(newColors, pointByte);
        }
        return content;
    }

    /**
     * rgb占位足够
     */
    private static byte[] getColorData(int[] colors, int pointByte) {
        // Each colour takes pointByte bytes, big-endian: RGB back to back with 3, RGB565 with 2.
        byte[] content = new byte[colors.length * pointByte];
        int index = 0;
        for (int offset = 0; offset < colors.length; offset++) {
            int color = colors[offset];
            if (pointByte == 2) {
                Utils.setTwoBytesData(content, color, index);
            } else {
                Utils.setThreeBytesData(content, color, index);
            }
            index += pointByte;
        }
        return content;
    }

    /**
     * Left-pads with zeros to len, so "1" with len 3 becomes "001"; a string already that long or
     * longer comes back unchanged.
     */
    private static String completion(String bit, int len) {
        if (bit.length() == len) {
            return bit;
        }
        StringBuilder fullStr = new StringBuilder();
        for (int index = 0; index < len - bit.length(); index++) {
            fullStr.append("0");
        }
        fullStr.append(bit);
        return fullStr.toString();
    }

    /**
     * Only when status is 1 are modes 1, 2, 3 and 4 turned into 3, 4, 2 and 1. A null status, any
     * other status or any other mode keeps the mode as given.
     */
    private static int getMode(int mode, Integer status) {
        int effectMode = mode;
        if (status != null && status.intValue() == 1) {
            if (mode == 1) {
                effectMode = 3;
            } else if (mode == 2) {
                effectMode = 4;
            } else if (mode == 3) {
                effectMode = 2;
            } else if (mode == 4) {
                effectMode = 1;
            }
        }
        return effectMode;
    }

}
