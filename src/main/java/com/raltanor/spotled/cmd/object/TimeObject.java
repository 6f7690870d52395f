package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.cmd.Constants;
import com.raltanor.spotled.util.Utils;

/**
 * 时间对象
 */
public class TimeObject extends Object {
    public TimeObject() {
        super(Constants.ID_TIME);
        content = new byte[4];
    }

    /**
     * @param startTime      开始时间（毫秒）
     * @param effectKeepTime 特效保持时间（毫秒）
     */
    public void setContent(int startTime, int effectKeepTime) {
        // Start time at 0 and keep time at 2, two bytes each, so values above 65535 wrap.
        Utils.setTwoBytesData(content, startTime, 0);
        Utils.setTwoBytesData(content, effectKeepTime, 2);
    }

    @Override
    public void handleData(byte[] data) {

    }
}
