package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.cmd.Constants;

/**
 * 速度对象
 */
public class SpeedObject extends Object {
    public SpeedObject() {
        super(Constants.ID_SPEED);
        content = new byte[1];
    }

    /**
     * Sent as one byte, like the playback rate; speeds above 255 wrap.
     */
    public void setContent(int speed) {
        content[0] = (byte) (speed & 0xff);
    }

    @Override
    public void handleData(byte[] data) {

    }
}
