package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.cmd.Constants;
import com.raltanor.spotled.util.Utils;

import java.util.List;

/**
 * 字库对象：随字符串发送的字模
 */
public class WordStockObject extends Object {
    public WordStockObject() {
        super(Constants.ID_WORD_STOCK);
        content = new byte[2];
    }

    /**
     * Laid out like the frame animation: content holds only the font count, and every font
     * object follows as a complete frame (header and checksum included) in list order.
     */
    public void setContent(List<FontObject> fontObjects) {
        Utils.setTwoBytesData(content, fontObjects.size(), 0);
        int size = 0;
        for (FontObject fontObject : fontObjects) {
            size += fontObject.getData().length;
        }
        followContent = new byte[size];
        int offset = 0;
        for (FontObject fontObject : fontObjects) {
            byte[] data = fontObject.getData();
            System.arraycopy(data, 0, followContent, offset, data.length);
            offset += data.length;
        }
    }

    @Override
    public void handleData(byte[] data) {

    }
}
