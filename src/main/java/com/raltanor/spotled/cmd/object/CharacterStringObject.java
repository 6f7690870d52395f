/*
 * Packs a text item into a frame whose 3-byte content holds the length and alignment. After that
 * frame come one colour frame and one glyph frame per character, then a time frame and an effects
 * frame, all held in followContent. The font and SingleWork fields travel with the object for
 * other code and never enter the byte stream. Until setContent runs, getData sends only the three
 * zeroed content bytes and nothing follows them.
 */
package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.cmd.Constants;
import com.raltanor.spotled.entity.Font;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.util.Utils;

/**
 * 字符串对象
 */
public class CharacterStringObject extends Object {
    private Font font;

    private SingleWork singleWork;

    public CharacterStringObject() {
        super(Constants.ID_CHARACTER_STRING);
        content = new byte[3];
    }

    /**
     * @param len           字符串长度
     * @param align         对齐方式
     * @param color         颜色集合
     * @param textObjects   点阵集合
     * @param timeObject    时间对象
     * @param effectsObject 特效
     */
    public void setContent(int len, int align, ColorObject[] color, TextObject[] textObjects, TimeObject timeObject, SpecialEffectsObject effectsObject) {
        // Bytes 0-1 hold the length and byte 2 the alignment; ObjectFactory passes text.length()
        // and 1.
        Utils.setTwoBytesData(content, len, 0);
        content[2] = (byte) (align & 0xff);
        byte[] bytes = getObjectData(color, textObjects);
        // Both timeObject and effectsObject are dereferenced directly, so a null for either throws
        // NullPointerException.
        byte[] timeObjectData = timeObject.getData();
        byte[] effectsObjectData = effectsObject.getData();
        // followContent is sized exactly to hold the character pairs, then the time frame, then
        // the effects frame, each copied at the running offset.
        followContent = new byte[bytes.length + timeObjectData.length + effectsObjectData.length];
        System.arraycopy(bytes, 0, followContent, 0, bytes.length);
        int offset = bytes.length;
        System.arraycopy(timeObjectData, 0, followContent, offset, timeObjectData.length);
        offset += timeObjectData.length;
        System.arraycopy(effectsObjectData, 0, followContent, offset, effectsObjectData.length);
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public SingleWork getSingleWork() {
        return singleWork;
    }

    public void setSingleWork(SingleWork singleWork) {
        this.singleWork = singleWork;
    }

    /**
     * 获取整屏的每一个字符的颜色和点阵对象
     */
    private byte[] getObjectData(ColorObject[] colorObjects, TextObject[] textObjects) {
        // The first pass only sums frame sizes so the output array is allocated once. colorObjects
        // is indexed by the text array's positions, so it must be at least as long as textObjects.
        // An empty textObjects array gives an empty block.
        int size = 0;
        for (int i = 0; i < textObjects.length; i++) {
            TextObject textObject = textObjects[i];
            ColorObject colorObject = colorObjects[i];
            size = size + textObject.getData().length + colorObject.getData().length;
        }
        byte[] content = new byte[size];
        int offset = 0;
        for (int j = 0; j < textObjects.length; j++) {
            ColorObject colorObject = colorObjects[j];
            TextObject textObject = textObjects[j];
            byte[] colorData = colorObject.getData();
            byte[] textData = textObject.getData();
            // Colour comes before glyph for each character, so one character's two frames sit side
            // by side; a colour frame is always 3 content bytes plus 7 = 10 bytes.
            System.arraycopy(colorData, 0, content, offset, colorData.length);
            offset += colorData.length;
            System.arraycopy(textData, 0, content, offset, textData.length);
            offset += textData.length;
        }
        return content;
    }

    private byte[] getTextData(Object[] objects) {
        int size = 0;
        for (Object object : objects) {
            size += object.getData().length;
        }
        byte[] datas = new byte[size];
        int offset = 0;
        for (Object object : objects) {
            byte[] data = object.getData();
            System.arraycopy(data, 0, datas, offset, data.length);
            offset = data.length;
        }
        return datas;
    }

    @Override
    public void handleData(byte[] data) {

    }
}
