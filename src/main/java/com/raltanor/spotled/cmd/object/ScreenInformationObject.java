/*
 * setContent writes x × y into four bytes of the 5-byte content and the colour type into the last
 * byte. getData, however, calls the overriding getContent, which builds a fresh array from the x
 * and y fields instead.
 */
package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.cmd.Constants;
import com.raltanor.spotled.util.Utils;

/**
 * 屏幕信息对象
 */
public class ScreenInformationObject extends Object {
    private int x;
    private int y;

    public ScreenInformationObject() {
        super(Constants.ID_RESOLUTION);
        content = new byte[5];
    }

    public void setContent(int x, int y, int colorType) {
        Utils.setFourBytesData(content, x * y, 0);
        content[content.length - 1] = (byte) (colorType & 0xff);
    }

    @Override
    public byte[] getContent() {
        // The array length equals the pixel count, and the count sits in its first four bytes; for
        // example, x = 8 and y = 4 give 32 bytes starting with 32.
        int count = x * y;
        byte[] content = new byte[count];
        Utils.setFourBytesData(content, count, 0);
        return content;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public void handleData(byte[] data) {

    }
}
