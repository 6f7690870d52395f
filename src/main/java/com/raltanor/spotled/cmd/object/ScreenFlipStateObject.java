/*
 * Sends a screen flip state as 3 content bytes: the state goes in byte 0, and setContent resets
 * the other two to zero.
 */
package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.cmd.Constants;

/**
 * 屏反转状态对象
 */
public class ScreenFlipStateObject extends Object {

    public ScreenFlipStateObject() {
        super(Constants.ID_SCREEN_FLIP_STATE);
        content = new byte[3];
    }

    /**
     * @param content 反转状态
     */
    public void setContent(int content) {
        this.content[0] = (byte) (content & 0xff);
        this.content[1] = 0;
        this.content[2] = 0;
    }

    @Override
    public void handleData(byte[] data) {

    }
}
