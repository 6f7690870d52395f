/*
 * Builds the playlist download content in a fixed order: device MAC, task name, time stamp, play
 * mode, width, height, task type and the task's data. Every field after the variable-length name
 * is placed at a running offset.
 */
package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.cmd.Constants;
import com.raltanor.spotled.util.Utils;

/**
 * 表0x17 下载播放列表
 */
public class PlaylistObject extends Object {
    public PlaylistObject() {
        super(Constants.ID_PLAYLIST);
    }

    public void setContent(long mac, String taskName, int playMode, int width, int height, int taskType, byte[] taskData) {
        int nameLength;
        if (Utils.isEmptyString(taskName)) {
            nameLength = 0;
        } else {
            nameLength = taskName.length();
        }
        // The 19 fixed bytes are 8 MAC, 2 name length, 4 time, 3 single-byte fields and 2 task
        // type. For example, the name "ab" with 100 data bytes gives 19 + 4 + 100 = 123.
        content = new byte[19 + nameLength * 2 + taskData.length];
        Utils.setEightBytesData(content, mac, 0);
        // This field counts characters, not bytes; the name takes twice that many bytes.
        Utils.setTwoBytesData(content, nameLength, 8);
        byte[] nameData = getNameData(taskName);
        if (nameData.length > 0) {
            System.arraycopy(nameData, 0, content, 10, nameData.length);
        }
        int offset = 10 + nameData.length;
        //获取当前时间戳
        int currentTime = (int) System.currentTimeMillis();
        Utils.setFourBytesData(content, currentTime, offset);
        offset += 4;
        content[offset] = (byte) (playMode & 0xff);
        offset += 1;
        // Width and height get one byte each, so values above 255 wrap.
        content[offset] = (byte) (width & 0xff);
        offset += 1;
        content[offset] = (byte) (height & 0xff);
        offset += 1;
        Utils.setTwoBytesData(content, taskType, offset);
        offset += 2;
        System.arraycopy(taskData, 0, content, offset, taskData.length);
    }

    private byte[] getNameData(String taskName) {
        if (Utils.isEmptyString(taskName)) {
            return new byte[0];
        }
        // The array is sized for two bytes per character, so a character skipped below leaves
        // trailing zero bytes in the name area.
        byte[] nameData = new byte[taskName.length() * 2];
        int offset = 0;
        for (int index = 0; index < taskName.length(); index++) {
            char character = taskName.charAt(index);
            byte[] bytes = Utils.getUnicode(String.valueOf(character));
            if (bytes.length < 2) {
                continue;
            }
            System.arraycopy(bytes, 0, nameData, offset, bytes.length);
            offset += bytes.length;
        }
        return nameData;
    }

    @Override
    public void handleData(byte[] data) {

    }

}
