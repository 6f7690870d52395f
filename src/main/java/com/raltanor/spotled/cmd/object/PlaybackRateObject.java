/*
 * Sends a playback rate as one content byte; values above 255 keep only their low eight bits.
 */
package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.cmd.Constants;

/**
 * 播放倍率对象
 */
public class PlaybackRateObject extends Object {
    public PlaybackRateObject() {
        super(Constants.ID_PLAYBACK_RATE);
        content = new byte[1];
    }

    public void setContent(int rate) {
        content[0] = (byte) (rate & 0xff);
    }

    @Override
    public void handleData(byte[] data) {

    }
}
