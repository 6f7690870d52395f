package com.raltanor.spotled.util.gif;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes an animated GIF89a: start(stream), the settings, addFrame for each picture, finish().
 * The first frame fixes the picture size; a later frame of another size is drawn from the top
 * left corner and cropped to it. Every frame gets its own colour table: the exact colours when the
 * frame has at most 256 of them, otherwise a fixed 6x7x6 RGB palette with each pixel rounded to
 * the nearest entry. Transparency is not written.
 */
public class AnimatedGifEncoder {

    private static final int MAX_CODES = 4096;

    private OutputStream out;
    private boolean started = false;
    private boolean firstFrame = true;
    private int width;
    private int height;
    /** Frame delay in hundredths of a second. */
    private int delay = 0;
    /** -1 plays once (no loop block), 0 loops forever, n loops n times. */
    private int repeat = -1;

    private final byte[] block = new byte[255];
    private int blockSize;
    private int bitBuffer;
    private int bitCount;

    /**
     * Starts a new GIF on the stream, which stays open after finish(). false if os is null or
     * cannot be written.
     */
    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        firstFrame = true;
        try {
            writeString("GIF89a");
            started = true;
        } catch (IOException e) {
            started = false;
        }
        return started;
    }

    /**
     * Display time of each following frame in milliseconds (stored in 10 ms steps).
     */
    public void setDelay(int ms) {
        delay = Math.round(ms / 10.0f);
    }

    /**
     * Number of loops: 0 repeats forever. Only read before the first frame; a negative value
     * leaves the GIF playing once.
     */
    public void setRepeat(int iter) {
        if (iter >= 0) {
            repeat = iter;
        }
    }

    /**
     * Adds the bitmap as the next frame. With recycle true the bitmap is recycled once its pixels
     * are read. false if no GIF is started or writing fails.
     */
    public boolean addFrame(Bitmap bitmap, boolean recycle) {
        if (bitmap == null || !started) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        if (recycle) {
            bitmap.recycle();
        }
        try {
            addFrame(pixels, w, h);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the trailer and flushes. The stream is not closed.
     */
    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        try {
            if (firstFrame) {
                // No frame was added: an empty 1x1 screen keeps the file valid.
                width = 1;
                height = 1;
                writeLogicalScreenDescriptor();
            }
            out.write(0x3b);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void addFrame(int[] pixels, int w, int h) throws IOException {
        if (firstFrame) {
            width = w;
            height = h;
            writeLogicalScreenDescriptor();
            if (repeat >= 0) {
                writeNetscapeExtension();
            }
            firstFrame = false;
        }
        int frameWidth = Math.min(w, width);
        int frameHeight = Math.min(h, height);
        byte[] indices = new byte[frameWidth * frameHeight];
        int[] palette = indexPixels(pixels, w, frameWidth, frameHeight, indices);
        int depth = 1;
        while ((1 << depth) < palette.length) {
            depth++;
        }
        writeGraphicControlExtension();
        writeImageDescriptor(frameWidth, frameHeight, depth);
        writeColorTable(palette, depth);
        writeLzw(indices, Math.max(2, depth));
    }

    /**
     * Fills indices (row by row, frameWidth per row) and returns the palette they point into.
     */
    private static int[] indexPixels(int[] pixels, int stride, int frameWidth, int frameHeight, byte[] indices) {
        Map<Integer, Integer> exact = new HashMap<>();
        boolean isExact = true;
        for (int y = 0; y < frameHeight && isExact; y++) {
            for (int x = 0; x < frameWidth; x++) {
                int rgb = pixels[y * stride + x] & 0xffffff;
                Integer index = exact.get(rgb);
                if (index == null) {
                    if (exact.size() == 256) {
                        isExact = false;
                        break;
                    }
                    index = exact.size();
                    exact.put(rgb, index);
                }
                indices[y * frameWidth + x] = (byte) (int) index;
            }
        }
        if (isExact) {
            int[] palette = new int[Math.max(2, exact.size())];
            for (Map.Entry<Integer, Integer> entry : exact.entrySet()) {
                palette[entry.getValue()] = entry.getKey();
            }
            return palette;
        }
        // 6 levels of red, 7 of green, 6 of blue: 252 colours.
        int[] palette = new int[6 * 7 * 6];
        for (int r = 0; r < 6; r++) {
            for (int g = 0; g < 7; g++) {
                for (int b = 0; b < 6; b++) {
                    palette[(r * 7 + g) * 6 + b] = ((r * 255 / 5) << 16) | ((g * 255 / 6) << 8) | (b * 255 / 5);
                }
            }
        }
        for (int y = 0; y < frameHeight; y++) {
            for (int x = 0; x < frameWidth; x++) {
                int rgb = pixels[y * stride + x];
                int r = (((rgb >> 16) & 0xff) * 5 + 127) / 255;
                int g = (((rgb >> 8) & 0xff) * 6 + 127) / 255;
                int b = ((rgb & 0xff) * 5 + 127) / 255;
                indices[y * frameWidth + x] = (byte) ((r * 7 + g) * 6 + b);
            }
        }
        return palette;
    }

    private void writeLogicalScreenDescriptor() throws IOException {
        writeShort(width);
        writeShort(height);
        // No global colour table, 8 bits colour resolution.
        out.write(0x70);
        out.write(0); // background colour index
        out.write(0); // pixel aspect ratio
    }

    private void writeNetscapeExtension() throws IOException {
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    private void writeGraphicControlExtension() throws IOException {
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        // Disposal "leave in place", no user input, no transparent colour.
        out.write(1 << 2);
        writeShort(delay);
        out.write(0); // transparent colour index (unused)
        out.write(0);
    }

    private void writeImageDescriptor(int frameWidth, int frameHeight, int depth) throws IOException {
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(frameWidth);
        writeShort(frameHeight);
        // Local colour table of 2^depth entries, not interlaced, not sorted.
        out.write(0x80 | (depth - 1));
    }

    private void writeColorTable(int[] palette, int depth) throws IOException {
        int size = 1 << depth;
        for (int i = 0; i < size; i++) {
            int rgb = i < palette.length ? palette[i] : 0;
            out.write((rgb >> 16) & 0xff);
            out.write((rgb >> 8) & 0xff);
            out.write(rgb & 0xff);
        }
    }

    /**
     * LZW with variable code width, as GIF wants it: a clear code first, the code width grows
     * when the next free code no longer fits, and a clear code restarts the table once all 4096
     * codes are used. Codes are packed least significant bit first into sub-blocks of up to 255
     * bytes.
     */
    private void writeLzw(byte[] indices, int minCodeSize) throws IOException {
        out.write(minCodeSize);
        int clearCode = 1 << minCodeSize;
        int endCode = clearCode + 1;
        int codeSize = minCodeSize + 1;
        int nextCode = clearCode + 2;
        Map<Integer, Integer> table = new HashMap<>();
        blockSize = 0;
        bitBuffer = 0;
        bitCount = 0;

        writeCode(clearCode, codeSize);
        int prefix = indices[0] & 0xff;
        for (int i = 1; i < indices.length; i++) {
            int pixel = indices[i] & 0xff;
            int key = (prefix << 8) | pixel;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            writeCode(prefix, codeSize);
            if (nextCode < MAX_CODES) {
                table.put(key, nextCode++);
                // The code just added is 2^codeSize: from now on codes need one more bit.
                if (nextCode > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                writeCode(clearCode, codeSize);
                table.clear();
                nextCode = clearCode + 2;
                codeSize = minCodeSize + 1;
            }
            prefix = pixel;
        }
        writeCode(prefix, codeSize);
        writeCode(endCode, codeSize);
        if (bitCount > 0) {
            writeByte(bitBuffer & 0xff);
        }
        flushBlock();
        out.write(0); // block terminator
    }

    private void writeCode(int code, int size) throws IOException {
        bitBuffer |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            writeByte(bitBuffer & 0xff);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private void writeByte(int b) throws IOException {
        block[blockSize++] = (byte) b;
        if (blockSize == block.length) {
            flushBlock();
        }
    }

    private void flushBlock() throws IOException {
        if (blockSize > 0) {
            out.write(blockSize);
            out.write(block, 0, blockSize);
            blockSize = 0;
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }
}
