/*
 * Stands in for android-gif-drawable's native GIF decoder (libpl_droidsonroids_gif, reached
 * through pl.droidsonroids.gif.GifInfoHandle), which cannot load on the JVM. The GIF is decoded
 * with the JDK's javax.imageio: the logical screen gives the size, every frame is drawn over the
 * frames before it at its own position (transparent pixels keep what is below, disposal methods
 * applied), so GifDrawable reports the file's own frame count, size and pixels.
 * Registered in src/test/resources/robolectric.properties together with
 * instrumentedPackages=pl.droidsonroids.gif; LibraryLoaderShadow skips the native library load.
 */
package com.raltanor.spotled.host;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import pl.droidsonroids.gif.GifError;
import pl.droidsonroids.gif.GifIOException;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    /** Decoded GIFs by the handle the library keeps (its gifInfoPtr). */
    private static final Map<Long, Gif> GIFS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    private static final class Gif {
        int width;
        int height;
        final List<int[]> frames = new ArrayList<>();
        final List<Integer> durations = new ArrayList<>();
        int current = -1;
    }

    @Implementation
    protected static long openByteArray(byte[] bytes) throws GifIOException {
        if (bytes == null || bytes.length < 6 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F') {
            throw error(GifError.NOT_GIF_FILE);
        }
        Gif gif;
        try {
            gif = decode(bytes);
        } catch (IOException | RuntimeException e) {
            throw error(GifError.READ_FAILED);
        }
        if (gif.frames.isEmpty()) {
            throw error(GifError.NO_FRAMES);
        }
        long handle = NEXT_HANDLE.getAndIncrement();
        GIFS.put(handle, gif);
        return handle;
    }

    @Implementation
    protected static int getWidth(long handle) {
        return GIFS.get(handle).width;
    }

    @Implementation
    protected static int getHeight(long handle) {
        return GIFS.get(handle).height;
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return GIFS.get(handle).frames.size();
    }

    @Implementation
    protected static int getCurrentFrameIndex(long handle) {
        return GIFS.get(handle).current;
    }

    @Implementation
    protected static int getFrameDuration(long handle, int index) {
        return GIFS.get(handle).durations.get(index);
    }

    /** Draws the frame into the bitmap and makes it the current one. */
    @Implementation
    protected static void seekToFrame(long handle, int index, Bitmap buffer) {
        Gif gif = GIFS.get(handle);
        int frame = Math.min(index, gif.frames.size() - 1);
        buffer.setPixels(gif.frames.get(frame), 0, gif.width, 0, 0, gif.width, gif.height);
        gif.current = frame;
    }

    /** Draws the next frame (the first one at the start) and returns how long it shows, in ms. */
    @Implementation
    protected static long renderFrame(long handle, Bitmap buffer) {
        Gif gif = GIFS.get(handle);
        seekToFrame(handle, (gif.current + 1) % gif.frames.size(), buffer);
        return gif.durations.get(gif.current);
    }

    @Implementation
    protected static void free(long handle) {
        GIFS.remove(handle);
    }

    private static Gif decode(byte[] bytes) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            reader.setInput(in, false, false);
            Gif gif = new Gif();
            Node screen = child(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
            gif.width = Integer.parseInt(attribute(screen, "logicalScreenWidth", "0"));
            gif.height = Integer.parseInt(attribute(screen, "logicalScreenHeight", "0"));
            int[] canvas = new int[gif.width * gif.height];
            int count = reader.getNumImages(true);
            for (int i = 0; i < count; i++) {
                BufferedImage image = reader.read(i);
                Node metadata = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                Node descriptor = child(metadata, "ImageDescriptor");
                Node control = child(metadata, "GraphicControlExtension");
                int left = Integer.parseInt(attribute(descriptor, "imageLeftPosition", "0"));
                int top = Integer.parseInt(attribute(descriptor, "imageTopPosition", "0"));
                String disposal = attribute(control, "disposalMethod", "none");
                int[] before = "restoreToPrevious".equals(disposal) ? canvas.clone() : null;
                for (int y = 0; y < image.getHeight(); y++) {
                    for (int x = 0; x < image.getWidth(); x++) {
                        int argb = image.getRGB(x, y);
                        int cx = left + x;
                        int cy = top + y;
                        if ((argb >>> 24) != 0 && cx < gif.width && cy < gif.height) {
                            canvas[cy * gif.width + cx] = argb;
                        }
                    }
                }
                gif.frames.add(canvas.clone());
                gif.durations.add(Integer.parseInt(attribute(control, "delayTime", "0")) * 10);
                if ("restoreToBackgroundColor".equals(disposal)) {
                    for (int y = top; y < Math.min(gif.height, top + image.getHeight()); y++) {
                        for (int x = left; x < Math.min(gif.width, left + image.getWidth()); x++) {
                            canvas[y * gif.width + x] = 0;
                        }
                    }
                } else if (before != null) {
                    canvas = before;
                }
            }
            return gif;
        } finally {
            reader.dispose();
        }
    }

    private static Node child(Node node, String name) {
        for (Node c = node == null ? null : node.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (name.equals(c.getNodeName())) {
                return c;
            }
        }
        return null;
    }

    private static String attribute(Node node, String name, String missing) {
        NamedNodeMap attributes = node == null ? null : node.getAttributes();
        Node value = attributes == null ? null : attributes.getNamedItem(name);
        return value == null ? missing : value.getNodeValue();
    }

    private static GifIOException error(GifError reason) {
        return ReflectionHelpers.callConstructor(GifIOException.class,
                ClassParameter.from(int.class, reason.getErrorCode()), ClassParameter.from(String.class, null));
    }

    /** The native library is not loaded: the decoding above replaces it. */
    @Implements(className = "pl.droidsonroids.gif.LibraryLoader", isInAndroidSdk = false)
    public static class LibraryLoaderShadow {
        /**
         * An empty body, so nothing loads here, whereas the library's own LibraryLoader loads its
         * native decoder library at this point.
         */
        @Implementation
        protected static void loadLibrary() {
        }
    }
}
