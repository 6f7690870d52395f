/*
 * Stores a rectangle as four 2-byte coordinates in a fixed 8-byte content: x1 and y1 in bytes 0-3,
 * then x2 and y2 in bytes 4-7.
 */
package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.cmd.Constants;
import com.raltanor.spotled.util.Utils;

/**
 * 矩形对象
 */
public class RectangleObject extends Object {
    public RectangleObject() {
        super(Constants.ID_RECTANGLE);
        content = new byte[8];
    }

    public void setContent(int x1, int y1, int x2, int y2) {
        Utils.setTwoBytesData(content, x1, 0);
        Utils.setTwoBytesData(content, y1, 2);
        Utils.setTwoBytesData(content, x2, 4);
        Utils.setTwoBytesData(content, y2, 6);
    }

    @Override
    public void handleData(byte[] data) {

    }
}
