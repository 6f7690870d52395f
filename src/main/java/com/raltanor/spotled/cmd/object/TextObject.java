package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.cmd.Constants;

/**
 * 文本对象
 */
public class TextObject extends Object {
    public TextObject() {
        super(Constants.ID_TEXT);
    }

    /**
     * @param bytes 字符编码，ObjectFactory 传入两字节 Unicode（高字节在前）
     */
    public void setContent(byte[] bytes) {
        // The code is copied as given, so "A" is sent as {0x00, 0x41}.
        content = new byte[bytes.length];
        System.arraycopy(bytes, 0, content, 0, bytes.length);
    }

    @Override
    public void handleData(byte[] data) {

    }
}
