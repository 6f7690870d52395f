/*
 * Converts data to and from GZIP bytes and Base64 text. Strings are compressed as UTF-8.
 * Decompression reads the stream in 1 KB chunks into memory and returns a string, or null when
 * anything fails. Streams are closed in finally blocks, and errors while closing are only printed.
 */
package com.raltanor.spotled.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressUtil {
    public static byte[] GZIPCompress(String str) {
        return GZIPCompress(str.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] GZIPCompress(byte[] sources) {
        ByteArrayOutputStream out = null;
        GZIPOutputStream gzip = null;
        try {
            out = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(out);
            gzip.write(sources);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Closing gzip first writes the GZIP trailer into out, and a closed ByteArrayOutputStream
        // still returns its bytes, so the result is read after the finally block.
        return out != null ? out.toByteArray() : null;
    }

    public static String unGZIPCompress(byte[] sources) {
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream in = null;
        GZIPInputStream gzip = null;
        try {
            baos = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(sources);
            gzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int offset;
            while (true) {
                if (!((offset = gzip.read(buffer)) != -1)) break;
                baos.write(buffer, 0, offset);
            }
            // Decodes with the default charset, UTF-8 on Android, matching how
            // GZIPCompress(String) encodes.
            return baos.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception, since success returns from inside the try.
        return null;
    }

    /**
     * DEFAULT flags wrap the encoded text with line breaks, which decodeBase64 accepts.
     */
    public static String encodeBase64(byte[] data) {
        //NO_WRAP没有换行符
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static byte[] decodeBase64(String str) {
        // Base64 text is ASCII, so getBytes gives the same bytes in any ASCII-compatible default
        // charset.
        return Base64.decode(str.getBytes(), Base64.DEFAULT);
    }

    public static void main(String[] args) {
    }
}
