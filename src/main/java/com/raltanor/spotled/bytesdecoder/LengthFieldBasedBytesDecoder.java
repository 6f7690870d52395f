/*
 * Extracts length-prefixed frames from the ring buffer. It peeks at a big-endian length field
 * fieldOffset bytes past readIndex without consuming anything. Once that many bytes are readable,
 * it reads them from readIndex as one frame, so the length value counts the whole frame including
 * the field itself.
 */
package com.raltanor.spotled.bytesdecoder;

import com.raltanor.spotled.util.Utils;

public class LengthFieldBasedBytesDecoder extends BytesDecoder {
    private int fieldOffset;
    private int fieldLength;

    public LengthFieldBasedBytesDecoder(int capacity, int fieldOffset, int fieldLength) {
        super(capacity);
        this.fieldOffset = fieldOffset;
        this.fieldLength = fieldLength;
    }

    @Override
    public byte[] getAvailableBytes() {
        int readableBytesLength = readableBytesLength();

        // Returns null until the length field itself is fully buffered.
        if(readableBytesLength < fieldOffset + fieldLength) {
            return null;
        }

        byte[] lengthBytes = new byte[fieldLength];

        int fieldOffsetIndex = getReadIndex() + fieldOffset;
        for (int i = 0; i < fieldLength; i++) {
            lengthBytes[i] = byteAtPosition(fieldOffsetIndex);
            fieldOffsetIndex = nextReadPos(fieldOffsetIndex);
        }

        int dataLength = 0;
        int offset = 0;
        // Big-endian assembly; with fieldLength 2 and bytes 0x01 0x02 the result is 0x0102 = 258.
        for (int i = fieldLength - 1; i >= 0; i--) {
            dataLength |= (lengthBytes[i] & 0xFF) << offset;
            offset += 8;
        }

        // Returning null leaves every byte buffered, so a later call after more writes retries the
        // same frame.
        int readableLength = readableBytesLength();
        if (readableLength < dataLength) {
            return null;
        }

        return read(dataLength);
    }

    /**
     * The first byte, 0x09, gives a length of 9, which equals the nine bytes written, so the whole
     * array comes back as one frame.
     */
    public static void main(String[] args) {
        LengthFieldBasedBytesDecoder decoder = new LengthFieldBasedBytesDecoder(256, 0, 1);
        decoder.write(new byte[]{0x09, 0x15, 0x00, 0x00, 0x00, 0x00, 0x00, 0x04, 0x44});
        byte[] availableBytes = decoder.getAvailableBytes();
        System.out.println(Utils.hexToString(availableBytes));
    }
}
