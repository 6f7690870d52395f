package com.raltanor.spotled.host;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;

/**
 * Stands in for the dot-matrix font library files the backend hands out (test-side only). The
 * glyphs are drawn with Java2D from a font this machine has, in the layout Utils.getFontData and
 * TextMatrixPreview read: a flat table indexed by the UTF-16 code, each glyph
 * multipleOf8(min(w,h)) x min(w,h) pixels, 1 bit per pixel, rows top to bottom, MSB first.
 * The table ends after lastChar; codes past the end read as blank glyphs in the app.
 */
public final class DotMatrixFontFile {

    /** Codes drawn before a part of the table is written out. */
    private static final int BLOCK = 256;

    private DotMatrixFontFile() {
    }

    /** Pixel side of a glyph (the app uses min(width, height)). */
    public static int side(int width, int height) {
        return Math.min(width, height);
    }

    /** Bytes per glyph row: the side rounded up to a multiple of 8, over 8. */
    public static int rowBytes(int width, int height) {
        return (side(width, height) + 7) / 8;
    }

    public static int glyphBytes(int width, int height) {
        return rowBytes(width, height) * side(width, height);
    }

    /** Highest code below the private use area that the family can draw. */
    public static int lastDrawable(String family) {
        Font font = new Font(family, Font.PLAIN, 12);
        for (int c = 0xDFFF; c > 0x20; c--) {
            if (c >= 0xD800) continue;
            if (font.canDisplay((char) c)) return c;
        }
        return 0x7E;
    }

    /**
     * @param style java.awt.Font style (PLAIN, BOLD, ITALIC, BOLD|ITALIC)
     */
    public static byte[] render(String family, int style, int width, int height, int lastChar) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            render(family, style, width, height, lastChar, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * Writes the table to out as it is drawn, 256 codes at a time, so that a download of a large
     * table gets bytes while the rest is still being drawn.
     */
    public static void render(String family, int style, int width, int height, int lastChar, OutputStream out)
            throws IOException {
        int side = side(width, height);
        int rowBytes = rowBytes(width, height);
        int glyphBytes = rowBytes * side;
        byte[] data = new byte[BLOCK * glyphBytes];

        BufferedImage image = new BufferedImage(rowBytes * 8, side, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        // The font is scaled so that ascent + descent fills the glyph height.
        Font font = new Font(family, style, side);
        FontMetrics metrics = g.getFontMetrics(font);
        int extent = metrics.getAscent() + metrics.getDescent();
        if (extent > 0 && extent != side) {
            font = font.deriveFont(style, (float) side * side / extent);
            metrics = g.getFontMetrics(font);
        }
        g.setFont(font);
        int baseline = (side - (metrics.getAscent() + metrics.getDescent())) / 2 + metrics.getAscent();
        Raster raster = image.getRaster();
        int[] row = new int[side];

        for (int c = 0; c <= lastChar; c++) {
            if (c % BLOCK == 0 && c > 0) {
                out.write(data);
                Arrays.fill(data, (byte) 0);
            }
            if (c < 0x21 || c >= 0xD800 && c <= 0xDFFF) continue;
            char ch = (char) c;
            if (Character.isISOControl(ch) || Character.isWhitespace(ch) || !font.canDisplay(ch)) continue;
            g.setColor(java.awt.Color.BLACK);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.setColor(java.awt.Color.WHITE);
            String text = String.valueOf(ch);
            int advance = metrics.stringWidth(text);
            int x = Math.max(0, (side - advance) / 2);
            g.drawString(text, x, baseline);
            int offset = c % BLOCK * glyphBytes;
            for (int y = 0; y < side; y++) {
                raster.getSamples(0, y, side, 1, 0, row);
                for (int px = 0; px < side; px++) {
                    if (row[px] >= 128) {
                        data[offset + y * rowBytes + px / 8] |= (byte) (0x80 >> (px % 8));
                    }
                }
            }
        }
        g.dispose();
        out.write(data, 0, (lastChar % BLOCK + 1) * glyphBytes);
    }
}
