package com.raltanor.spotled.cmd.object;

/**
 * 播放倍率对象
 */
public class PlaybackRateObject extends Object {
    public PlaybackRateObject() {
        super(0x20);
        content = new byte[1];
    }

    /**
     * Only the low byte is sent, so rates above 255 wrap.
     */
    public void setContent(int rate) {
        content[0] = (byte) (rate & 0xff);
    }

    @Override
    public void handleData(byte[] data) {

    }
}
