/*
 * Base of every protocol object: subclasses fill content and, for composites, followContent.
 * getData wraps content as a 4-byte total length, a 2-byte id, the content and a 1-byte checksum.
 * followContent is appended after that checksum, so nested frames keep their own length fields and
 * are not counted in the outer length. Incoming bytes go to each subclass's handleData.
 */
package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.util.Utils;

import java.io.Serializable;

/**
 * 所有对象的父类
 */
public abstract class Object implements Serializable {
    //长度
    protected int length;

    //标识 2字节
    protected int id;

    //6字节之后的内容
    protected byte[] content;

    /**
     * 连续整体数据对象后面跟随的内容
     */
    protected byte[] followContent;

    public Object(int id) {
        this.id = id;
    }

    /**
     * 返回协议表中除了前六个字节之外除了校验和之外的数据内容
     */
    protected byte[] getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public byte[] getData() {
        if (getContent() == null) {
            return null;
        }
        int contentOffset = getContent().length;
        //默认总长度=内容长度content.length+前六字节+校验和
        int objectLength = contentOffset + 7;
        byte[] data = new byte[objectLength];
        int offset = 0;
        Utils.setFourBytesData(data, objectLength, offset);
        offset = 4;
        Utils.setTwoBytesData(data, id, offset);
        offset += 2;
        System.arraycopy(getContent(), 0, data, offset, getContent().length);
        offset = 0;
        // The checksum is computed over the whole array while its own last slot is still zero, so
        // it covers the header and the content.
        data[data.length - 1] = Utils.checkSum(data);
        if (this.followContent != null) {
            //整体
            byte[] fullData = new byte[data.length + followContent.length];
            System.arraycopy(data, 0, fullData, offset, data.length);
            offset += data.length;
            System.arraycopy(this.followContent, 0, fullData, offset, followContent.length);
            return fullData;
        } else {
            return data;
        }
    }

    public abstract void handleData(byte[] data);
}
