/*
 * Queries the screen's resolution, colour type, brightness, frame capacity, font entries and, in
 * longer replies, the lit state. handleResponse parses the reply into fields that the getters
 * expose. lightUp stays -1 when the reply lacks that byte.
 */
package com.raltanor.spotled.cmd;

import com.raltanor.spotled.util.Utils;

// 查询设备屏幕信息命令
public class QueryDeviceScreenInformationCommand extends Command {

    // 分辨率X轴
    private int x;

    // 分辨率Y轴
    private int y;

    // 色彩状态
    private int colorType;

    // 当前亮度
    private int brightness;

    // 最大可接收动态帧数量
    private int maxNumberOfFrames;

    // 当前可用字库词条
    private int wordStock;

    //点亮的情况
    private int lightUp = -1;

    public QueryDeviceScreenInformationCommand() {
        super(CMD_QUERY_DEVICE_SCREEN_INFORMATION);

        content = new byte[0];
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getColorType() {
        return this.colorType;
    }

    public int getBrightness() {
        return this.brightness;
    }

    public int getMaxNumberOfFrames() {
        return this.maxNumberOfFrames;
    }

    public int getWordStock() {
        return this.wordStock;
    }

    public int getLightUp() {
        return lightUp;
    }

    @Override
    public byte[] getData() {
        return getCommandData();
    }

    @Override
    protected int handleResponse() {
        // A non-zero status stops the parse, so every field keeps its previous value.
        if (this.responseData[CONTENT_POS] != 0) {
            return -1;
        }

        // Width comes from bytes 5–6 and height from 7–8. Single unsigned bytes follow: colour
        // type at 9, maximum frames at 10, brightness at 11 and font entries at 12.
        this.x = Utils.getTwoBytesData(this.responseData, CONTENT_POS + 1);
        this.y = Utils.getTwoBytesData(this.responseData, CONTENT_POS + 3);
        this.colorType = responseData[CONTENT_POS + 5] & 0xff;
        // The frame count precedes brightness on the wire, even though the fields are declared in
        // the other order.
        this.maxNumberOfFrames = responseData[CONTENT_POS + 6] & 0xff;
        this.brightness = responseData[CONTENT_POS + 7] & 0xff;
        this.wordStock = responseData[CONTENT_POS + 8] & 0xff;
        // The lit state is present only when the response is longer than 13 bytes. Otherwise it
        // keeps its initial -1, which callers can test for.
        if (responseData.length > 9+CONTENT_POS) {
            this.lightUp = responseData[CONTENT_POS + 9] & 0xff;
        }

        return 0;
    }

    @Override
    protected boolean isAvailableResponse(int cmdtype) {
        // The accepted reply type is 19, whose constant is named for resolution.
        return cmdtype == CMD_QUERY_DEVICE_RESOLUTION_RESPONSE;
    }
}
