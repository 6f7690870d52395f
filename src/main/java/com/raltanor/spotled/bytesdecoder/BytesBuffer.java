/*
 * Fixed-capacity ring buffer of bytes. write stores at writeIndex and read takes from readIndex,
 * and each index wraps to 0 at the end of the array. readableBytesLength measures how far
 * writeIndex is ahead of readIndex. Every public method synchronizes on the instance, so a writer
 * thread and a reader thread can share one buffer. byteAtPosition and the index getters let
 * subclasses peek at data without moving readIndex.
 */
package com.raltanor.spotled.bytesdecoder;

public class BytesBuffer {

    private byte[] buffer;
    private int readIndex;
    private int writeIndex;

    public BytesBuffer(int capacity){
        buffer = new byte[capacity];
    }

    public synchronized void write(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            // The wrap check runs before each store, so after the last array slot is filled
            // writeIndex can rest at buffer.length until the next write or read resets it.
            if (writeIndex >= buffer.length) {
                writeIndex = 0;
            }

            buffer[writeIndex++] = bytes[i];
        }
    }

    /**
     * 需确保可读取的数据>=length
     */
    public synchronized byte[] read(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = buffer[readIndex++];
            if (readIndex >= buffer.length) {
                readIndex = 0;
                // When read wraps, a writeIndex left at buffer.length is also reset to 0, so both
                // indices stay in the same range for readableBytesLength.
                if (writeIndex >= buffer.length) {
                    writeIndex = 0;
                }
            }
        }

        return bytes;
    }

    public synchronized int readableBytesLength() {
        if(readIndex == writeIndex) {
            return 0;
        }

        // Example with capacity 10, readIndex 8 and writeIndex 3: 10 - 8 + 3 = 5 readable bytes,
        // at slots 8, 9, 0, 1 and 2.
        if(readIndex > writeIndex) {
            return buffer.length - readIndex + writeIndex;
        }

        return writeIndex - readIndex;
    }

    public synchronized int getReadIndex() {
        return readIndex;
    }

    public synchronized int getWriteIndex() {
        return writeIndex;
    }

    /**
     * position is a raw array index, not an offset from readIndex, and must lie in 0 to length() -
     * 1.
     */
    public synchronized byte byteAtPosition(int position) {
        return buffer[position];
    }

    public synchronized int length() {
        return buffer.length;
    }

    /**
     * Trace: after writing ten bytes writeIndex is 10, so 10 bytes are readable; read(10) resets
     * both indices to 0; writing five more gives 5 readable, and read(1) leaves 4.
     */
    public static void main(String[] args) {
        BytesBuffer bytesBuffer = new BytesBuffer(10);
        bytesBuffer.write(new byte[]{1,2,3,4,5});
        bytesBuffer.getReadIndex();
        bytesBuffer.getWriteIndex();
        bytesBuffer.readableBytesLength();
        bytesBuffer.write(new byte[]{6,7,8,9,10});
        bytesBuffer.getReadIndex();
        bytesBuffer.getWriteIndex();
        bytesBuffer.readableBytesLength();
        bytesBuffer.read(10);
        bytesBuffer.getReadIndex();
        bytesBuffer.getWriteIndex();
        bytesBuffer.readableBytesLength();
        bytesBuffer.write(new byte[]{11,12,13,14,15});
        bytesBuffer.getReadIndex();
        bytesBuffer.getWriteIndex();
        bytesBuffer.readableBytesLength();
        bytesBuffer.read(1);
        bytesBuffer.getReadIndex();
        bytesBuffer.getWriteIndex();
        bytesBuffer.readableBytesLength();
    }
}
