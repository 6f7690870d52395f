/*
 * Holds one brightness value as a single content byte, which the base class wraps into an 8-byte
 * protocol frame.
 */
package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.cmd.Constants;

public class BrightnessObject extends Object {
    public BrightnessObject() {
        super(Constants.ID_BRIGHTNESS);
        content = new byte[1];
    }

    public void setContent(int brightness) {
        content[0] = (byte) (brightness & 0xff);
    }

    @Override
    public void handleData(byte[] data) {

    }
}
