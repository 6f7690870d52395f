/*
 * Adds a fifth header byte giving bits per pixel to the lattice frame layout, and takes its own
 * protocol id through the LatticeFrameObject(int) constructor.
 */
package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.cmd.Constants;
import com.raltanor.spotled.util.Utils;

/**
 * 动态颜色点阵帧对象
 */
public class DynamicColorFrameObject extends LatticeFrameObject {
    public DynamicColorFrameObject() {
        super(Constants.ID_DYNAMIC_COLOR_FRAME);
    }

    /**
     * @param col       列
     * @param row       行
     * @param colorType 每个像素占用二进制位数
     * @param data      颜色数据
     */
    public void setContent(int col, int row, int colorType, byte[] data) {
        // Content is 2-byte columns, 2-byte rows, 1-byte colour type, then pixel data; for
        // example, 10 pixels at 1 bit give 5 + 2 = 7 bytes.
        content = new byte[5 + data.length];
        Utils.setTwoBytesData(content, col, 0);
        Utils.setTwoBytesData(content, row, 2);
        content[4] = (byte) (colorType & 0xff);
        System.arraycopy(data, 0, content, 5, data.length);
    }

    @Override
    public void handleData(byte[] data) {

    }
}
