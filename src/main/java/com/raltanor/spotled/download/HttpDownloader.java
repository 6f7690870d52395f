/*
 * Fetches one URL with a GET request and streams the body into a local file, reporting progress in
 * five-percent steps and then a final state (0 success, -1 failure) through its listener. start
 * blocks the calling thread for the whole transfer. cancel, called from another thread, makes the
 * read loop stop at its next chunk.
 */
package com.raltanor.spotled.download;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {
    private HttpDownloaderListener listener;
    private URL url = null;
    private String fileName;
    private int contentLength = 0;
    private long downloaded = 0L;
    private volatile boolean canceled = false;
    /**
     * Step size; downloadPercents holds the last reported step, from 0 to 100.
     */
    private int perStepPercents = 5;
    private int downloadPercents = 0;

    public HttpDownloader(String downloadUrl, String fileName, HttpDownloaderListener listener) throws Exception {
        this.listener = listener;
        this.url = new URL(downloadUrl);
        this.fileName = fileName;
    }

    public void start() throws Exception {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try {
        // Both timeouts are in milliseconds. An exception from connecting or from getResponseCode
        // is not caught here and leaves start after the finally disconnects.
        urlConnection.setReadTimeout(5000);
        urlConnection.setConnectTimeout(5000);
        urlConnection.setRequestProperty("Charset", "UTF-8");
        urlConnection.setRequestMethod("GET");
        if (urlConnection.getResponseCode() == 200) {
            // Opening with false truncates any existing file, so each run writes it from empty.
            try (FileOutputStream fos = new FileOutputStream(fileName, false);
                 InputStream is = urlConnection.getInputStream()) {
                if (is == null) {
                    listener.onFileDownloadDone(this, fileName, -1);
                    return;
                } else {
                    // A length of 0 or an unknown length (-1) never reaches 100 here, so the result
                    // is reported after the loop.
                    contentLength = urlConnection.getContentLength();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        if (canceled) {
                            listener.onFileDownloadDone(this, fileName, -1);
                            break;
                        }
                        fos.write(buffer, 0, len);
                        downloaded += len;

                        // Progress is reported in steps of perStepPercents; reaching 100 means done
                        long progress = downloaded * 100 / contentLength;
                        // Example with a length of 10000: after the first 1024 bytes progress is
                        // 10, so step 5 is reported; after 2048 bytes progress is 20 and step 10
                        // is reported. The step rises by at most one per chunk, except that a
                        // progress of exactly 100 jumps to 100.
                        if (progress - perStepPercents < downloadPercents) {
                            continue;
                        }
                        downloadPercents = downloadPercents + perStepPercents;
                        if (progress == 100) {
                            downloadPercents = 100;
                        }

                        if (downloadPercents == 100) {
                            listener.onFileDownloadDone(this, fileName, 0);
                        } else {
                            listener.onFileDownloadProgress(this, fileName, downloadPercents);
                        }

                    }
                    if (len == -1 && downloadPercents != 100) {
                        // Reached when the stream ends without a 100 step. An unknown length (-1)
                        // makes progress negative, so no step is reported and the end counts as
                        // success; otherwise it succeeds only if all announced bytes arrived.
                        // After a cancel break, len is not -1, so nothing is reported twice.
                        listener.onFileDownloadDone(this, fileName, contentLength < 0 || downloaded == contentLength ? 0 : -1);
                    }
                }
            } catch (Exception e) {
                listener.onFileDownloadDone(this, fileName, -1);
                e.printStackTrace();
            }
        } else {
            // Any status other than 200 is reported as failure without reading the body.
            listener.onFileDownloadDone(this, fileName, -1);
        }
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Only sets the flag; the transfer stops when the read loop next gets a chunk, and that loop
     * then reports -1.
     */
    public void cancel() {
        canceled = true;
    }

    public interface HttpDownloaderListener {
        public void onFileDownloadProgress(HttpDownloader httpDownloader, String filename, int progress);

        public void onFileDownloadDone(HttpDownloader httpDownloader, String filename, int state);
    }
}
