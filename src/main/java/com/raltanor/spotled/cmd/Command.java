/*
 * Base for device commands. Subclasses fill content and optionally followContent, and three
 * methods wrap them in different frame layouts. getData builds a long frame: 4-byte total length,
 * 2-byte id, 4-byte value from a shared counter, the content, then a checksum byte. getCommandData
 * builds a short frame with a 1-byte length and a 1-byte id. getOTAData uses a 1-byte length and a
 * 2-byte id with the low byte first. setResponse stores a reply and derives result from it, and
 * isAvailableResponse decides whether a reply id belongs to this command.
 */
package com.raltanor.spotled.cmd;

import com.raltanor.spotled.util.Utils;

public abstract class Command extends Constants {
    protected int id;
    protected byte[] content;
    protected byte[] followContent;
    protected byte[] responseData;
    /**
     * Stays -1 until setResponse runs, so a caller that stops waiting without a reply reads -1.
     */
    protected int result = -1;
    private boolean isCommandData = false;
    protected int length;
    /**
     * Two separate static byte counters: SN feeds getData, serialNumber feeds getCommandData when
     * content is empty; both wrap from 127 to -128.
     */
    private static byte SN;
    private static byte serialNumber;
    protected int characteristic;

    public Command(int id) {
        this.id = id;
    }

    public static synchronized byte getSerialNumber() {
        return serialNumber++;
    }

    public byte[] getData() {
        byte[] content = getContent();
        if (content == null) {
            return null;
        }

        // Ten header bytes plus one checksum byte; for 5 bytes of content the frame is 16 bytes,
        // with content at 10 to 14 and the checksum at 15.
        int length = content.length + 11;

        byte[] data = new byte[length];

        int index = 0;
        Utils.setFourBytesData(data, length, index);
        index += 4;

        Utils.setTwoBytesData(data, id, index);
        index += 2;

        Utils.setFourBytesData(data, getSN(), index);
        index += 4;

        System.arraycopy(content, 0, data, index, content.length);

        data[data.length - 1] = Utils.checkSum(data);
        // followContent goes after the checksummed frame and is counted by neither the length
        // field nor the checksum; length here equals data.length.
        byte[] followContent = this.followContent;
        if(followContent != null) {
            byte[] bytes = new byte[data.length + followContent.length];
            System.arraycopy(data, 0, bytes, 0, data.length);
            System.arraycopy(followContent, 0, bytes, length, followContent.length);
            return bytes;
        }

        return data;
    }

    public byte[] getCommandData() {
        byte[] content = getContent();
        if (content == null) {
            return null;
        }

        // Empty content is replaced by a 2-byte serial number, so such a frame is 4 bytes: length
        // 4, id, serial.
        int contentLength = content.length == 0 ? 2 : content.length;
        int length = contentLength + 2;

        byte[] data = new byte[length];

        int index = 0;
        // The length counts itself and the id byte, and only its low 8 bits are kept.
        data[index] = (byte) (length & 0xff);
        index++;

        data[index] = (byte) (id & 0xff);
        index++;

        if(content.length != 0) {
            System.arraycopy(content, 0, data, index, content.length);
        } else {
            Utils.setTwoBytesData(data, getSerialNumber(), index);
        }

        // CommandExecutor.getResponseId checks this flag to take the reply id from byte 1.
        isCommandData = true;
        return data;
    }

    public byte[] getOTAData() {
        byte[] content = getContent();
        if (content == null) {
            return null;
        }

        // Three header bytes: length, id low byte, id high byte.
        int length = content.length + 3;

        byte[] data = new byte[length];

        int index = 0;
        data[index] = (byte) (length & 0xff);
        index++;

        data[index] = (byte) (id & 0xff);
        index++;

        data[index] = (byte) ((id & 0xff00) >> 8 & 0xff);
        index++;

        System.arraycopy(content, 0, data, index, content.length);

        return data;
    }

    /**
     * Overwrites the first two bytes of content, which must already hold at least two bytes.
     */
    public void setSerialNumber(int serialNumber) {
        Utils.setTwoBytesData(content, serialNumber, 0);
    }

    public int getId() {
        return id;
    }

    public int getResult() {
        return result;
    }

    public byte[] getResponseData() {
        return responseData;
    }

    protected byte[] getContent() {
        return content;
    }

    protected byte[] getFollowContent() {
        return followContent;
    }

    protected boolean isAvailableResponse(int commandId) {
        return id == commandId;
    }

    /**
     * By default result is the unsigned byte at index 2 of the reply; subclasses can override
     * this.
     */
    protected int handleResponse() {
        return responseData[2] & 0xff;
    }

    /**
     * result is derived at delivery time, so getResult reflects a reply only after this call.
     */
    public void setResponse(byte[] response) {
        responseData = response;
        result = handleResponse();
    }

    public boolean isCommandData() {
        return isCommandData;
    }

    public int getCharacteristic() {
        return characteristic;
    }

    private synchronized static byte getSN() {
        return SN++;
    }
}
