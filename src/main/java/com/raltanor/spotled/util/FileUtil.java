package com.raltanor.spotled.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.raltanor.spotled.Constants;
import com.raltanor.spotled.LEDApplication;
import com.raltanor.spotled.entity.Font;
import com.raltanor.spotled.entity.FontUrl;
import com.raltanor.spotled.manager.OssManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * App files live in the app's private files directory: "app" (firmware packages), "fonts"
 * (downloaded font files, named after the last segment of their URL) and "works" (works GIFs).
 * Picked images are copied to the cache directory.
 */
public class FileUtil {

    private static final String DIR_APP = "app";
    private static final String DIR_FONTS = "fonts";
    private static final String DIR_WORKS = "works";
    private static final String DIR_IMAGE = "image";

    /**
     * A readable file path for an image Uri from the album or the camera. A file Uri gives its
     * path; a content Uri is copied into the cache and the copy's path is returned. null when the
     * Uri cannot be read.
     */
    public static String getImagePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        String name = System.currentTimeMillis() + (extension == null ? "" : "." + extension);
        File file = new File(getDir(context.getCacheDir(), DIR_IMAGE), name);
        try (InputStream is = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(file)) {
            if (is == null) {
                return null;
            }
            copy(is, os);
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }

    /**
     * Body of a plain GET, or null on an HTTP error or network failure. Blocks; call it off the main
     * thread.
     */
    public static byte[] getURL(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(6000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readStream(conn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The whole file, or null if it cannot be read.
     */
    public static byte[] getFileData(String path) {
        try {
            return readStream(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        try (InputStream is = inputStream; ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            copy(is, bos);
            return bos.toByteArray();
        }
    }

    /**
     * Local path of a font file given by its server path (FontUrl.normal etc.), i.e. where
     * FontDownloader stored it through createFontFile(getReallyFileName(url)).
     */
    public static String getFontFilePath(Context context, String font) {
        return new File(getDir(context.getFilesDir(), DIR_FONTS), getReallyFileName(font)).getPath();
    }

    /**
     * Path for a downloaded firmware package; the download writes the file.
     */
    public static String createAPPFile(String fileName) {
        return createFile(DIR_APP, fileName);
    }

    /**
     * Path for a downloaded font file; the download writes the file.
     */
    public static String createFontFile(String fileName) {
        return createFile(DIR_FONTS, fileName);
    }

    public static String createWorksFile(String fileName) {
        return createFile(DIR_WORKS, fileName);
    }

    /**
     * OSS object name for a new avatar: "user/" plus a unique name.
     */
    public static String getFileNameOfAvatar() {
        return OssManager.DIR_USER + getUniqueName() + Constants.IMAGE_SUFFIX;
    }

    /**
     * OSS object name for a published works' GIF: "public/works/" plus a unique name.
     */
    public static String getFileNameOfWork() {
        return OssManager.DIR_WORK + getUniqueName() + Constants.GIF_SUFFIX;
    }

    /**
     * Writes the GIF bytes under the works directory. Returns the path, or null if writing fails.
     */
    public static String saveWorksGif(byte[] data, String fileName) {
        String path = createWorksFile(fileName);
        try (FileOutputStream fos = new FileOutputStream(path)) {
            fos.write(data);
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            new File(path).delete();
            return null;
        }
    }

    public static void deleteFile(String path) {
        if (Utils.isEmptyString(path)) {
            return;
        }
        new File(path).delete();
    }

    /**
     * Removes the downloaded file of every style the font has.
     */
    public static void deleteFont(Context context, Font font) {
        FontUrl urls = font.getUrls();
        if (urls == null) {
            return;
        }
        String[] files = {urls.getNormal(), urls.getBold(), urls.getItalic(), urls.getBoldItalic()};
        for (String file : files) {
            if (!Utils.isEmptyString(file)) {
                deleteFile(getFontFilePath(context, file));
            }
        }
    }

    /**
     * The file name a URL points to: its last path segment, decoded, without query. For
     * "https://host/fonts/16/song.bin?v=2" this is "song.bin".
     */
    public static String getReallyFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return Utils.isEmptyString(name) ? String.valueOf(url.hashCode()) : name;
    }

    private static String createFile(String dir, String fileName) {
        Context context = LEDApplication.getContext();
        return new File(getDir(context.getFilesDir(), dir), fileName).getPath();
    }

    private static File getDir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String getUniqueName() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = is.read(buffer)) != -1) {
            os.write(buffer, 0, length);
        }
    }
}
