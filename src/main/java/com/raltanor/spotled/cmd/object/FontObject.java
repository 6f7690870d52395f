package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.cmd.Constants;
import com.raltanor.spotled.util.Utils;

/**
 * 字体对象
 */
public class FontObject extends Object {
    public FontObject() {
        super(Constants.ID_FONT);
    }

    /**
     * @param type      字体类型，1字节
     * @param font      字体，2字节
     * @param format    字体格式，2字节
     * @param bit       数据长度标识符
     * @param code      中国区位码或长度，1字节
     * @param bytesData 点阵数据
     */
    public void setContent(int type, int font, int format, byte[] bit, int code, byte[] bytesData) {
        // Eight header bytes precede the lattice data. bit should fill bytes 5 and 6; a longer
        // array would run into the code byte and the lattice data.
        content = new byte[8 + bytesData.length];
        content[0] = (byte) (type & 0xff);
        Utils.setTwoBytesData(content, font, 1);
        Utils.setTwoBytesData(content, format, 3);
        System.arraycopy(bit, 0, content, 5, bit.length);
        content[7] = (byte) (code & 0xff);
        System.arraycopy(bytesData, 0, content, 8, bytesData.length);
    }

    @Override
    public void handleData(byte[] data) {

    }
}
