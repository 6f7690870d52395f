/*
 * Wraps one RGB colour as 3 content bytes (R, G, B), which the base class sends as a 10-byte
 * frame.
 */
package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.cmd.Constants;
import com.raltanor.spotled.util.Utils;

/**
 * 颜色对象
 */
public class ColorObject extends Object {
    /**
     * 长度3B
     * 颜色值，RGB，1B：R；1B：G；1B：B；
     */
    public ColorObject() {
        super(Constants.ID_COLOR);
        content = new byte[3];
    }

    public void setContent(int color) {
        Utils.setThreeBytesData(content, color, 0);
    }

    @Override
    public void handleData(byte[] data) {

    }
}
