/*
 * Abstract frame extractor over the ring buffer; nextReadPos steps a raw array index forward,
 * wrapping to 0 at capacity.
 */
package com.raltanor.spotled.bytesdecoder;

public abstract class BytesDecoder extends BytesBuffer{
    public BytesDecoder(int capacity) {
        super(capacity);
    }

    public abstract byte[] getAvailableBytes();

    protected int nextReadPos(int pos) {
        int newPos = pos + 1;
        if(newPos == length()) {
            return 0;
        }
        return newPos;
    }
}
