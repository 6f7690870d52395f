package com.raltanor.spotled.util.gif;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * GIF file checks.
 */
public class GifImageDecoder {

    /**
     * True when the file starts with the GIF signature "GIF8" (GIF87a or GIF89a), whatever its name
     * ends in. A missing or unreadable file is not a GIF.
     */
    public static boolean isGif(String path) {
        if (path == null) {
            return false;
        }
        byte[] header = new byte[4];
        try (InputStream is = new FileInputStream(path)) {
            int read = 0;
            while (read < header.length) {
                int count = is.read(header, read, header.length - read);
                if (count < 0) {
                    return false;
                }
                read += count;
            }
        } catch (IOException e) {
            return false;
        }
        return header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8';
    }
}
