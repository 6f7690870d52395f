/*
 * Encodes a series of byte values as a 2-byte count followed by each value widened to two bytes.
 */
package com.raltanor.spotled.cmd.object;

import com.raltanor.spotled.cmd.Constants;
import com.raltanor.spotled.util.Utils;

public class HistogramObject extends Object {
    public HistogramObject() {
        super(Constants.ID_HISTOGRAM);
    }

    public void setContent(byte[] bytes) {
        // Three input bytes give 2 + 3 × 2 = 8 content bytes; getContentData returns this array
        // without header or checksum.
        content = new byte[(bytes.length * 2) + 2];
        Utils.setTwoBytesData(content, bytes.length, 0);
        int offset = 2;
        for (byte b : bytes) {
            Utils.setTwoBytesData(content, b, offset);
            offset += 2;
        }
    }

    public byte[] getContentData() {
        return content;
    }

    @Override
    public void handleData(byte[] data) {

    }
}
