/*
 * Keeps incoming bytes in a fixed-size ring and cuts them into commands whose second byte gives
 * the command's total length. write stores bytes, wrapping to the start at the end.
 * nextCommandData returns one whole command once enough bytes are buffered, or null otherwise.
 */
package com.raltanor.spotled.util;

public class CommandDecoder {
    private int length;
    private int writeIndex;
    private int readIndex;
    private byte[] buffer;

    public CommandDecoder(int length) {
        this.length = length;
        buffer = new byte[length];
    }

    public synchronized void write(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            if (writeIndex >= length) {
                writeIndex = 0;
            }
            buffer[writeIndex++] = data[i];
        }
    }

    private synchronized byte[] read(int length) {
        byte[] temp = new byte[length];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = buffer[readIndex++];
            if (readIndex >= this.length) {
                readIndex = 0;
            }
        }
        return temp;
    }

    public synchronized byte[] nextCommandData() {
        // the byte after the command start holds the command length
        int lengthIndex = readIndex + 1;
        if (lengthIndex >= this.length) {
            lengthIndex = 0;
        }
        if (readableBytes() < 2) {
            return null;
        }
        int commandLength = buffer[lengthIndex] & 0xFF;
        // The length includes the first two bytes: 0x01, 0x06 and four more bytes form one 6-byte
        // command.
        if (readableBytes() >= commandLength) {
            return read(commandLength);
        }
        return null;
    }

    private synchronized int readableBytes() {
        if (readIndex == writeIndex) {
            return 0;
        }
        if (readIndex > writeIndex) {
            return length - readIndex + writeIndex;
        }
        return writeIndex - readIndex;
    }

    /**
     * After the 6-byte command is taken, writing 0x02 wraps to index 0, so the leftover 10 and
     * 0x02 form a 2-byte command; the third call returns null.
     */
    public static void main(String[] args) {
        CommandDecoder commandDecoder = new CommandDecoder(7);
        commandDecoder.write(new byte[]{0x01, 0x06, 3, 4, 5, 6, 10});
        commandDecoder.nextCommandData();
        commandDecoder.write(new byte[]{0x02});
        commandDecoder.nextCommandData();
        commandDecoder.nextCommandData();
    }
}
