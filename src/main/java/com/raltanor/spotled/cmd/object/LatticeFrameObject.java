/*
 * Carries one frame of pixel data preceded by 2-byte column and row counts; subclasses can choose
 * another protocol id through the int constructor.
 */
package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.cmd.Constants;
import com.raltanor.spotled.util.Utils;

/***
 * 点阵帧对象
 */
public class LatticeFrameObject extends Object {
    public LatticeFrameObject() {
        super(Constants.ID_LATTICE_FRAME);
    }

    public LatticeFrameObject(int id) {
        super(id);
    }

    public void setContent(int col, int row, byte[] data) {
        // Four header bytes come before the data, so the content length is data.length + 4.
        content = new byte[4 + data.length];
        Utils.setTwoBytesData(content, col, 0);
        Utils.setTwoBytesData(content, row, 2);
        System.arraycopy(data, 0, content, 4, data.length);
    }

    @Override
    public void handleData(byte[] data) {

    }
}
