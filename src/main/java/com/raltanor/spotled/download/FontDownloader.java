/*
 * Downloads up to four style files of one font (normal, bold, italic, bold-italic) in parallel,
 * with one thread and one HttpDownloader for each, and merges their callbacks into one listener.
 * start resets the shared flags, then launches a worker for each non-empty path joined to the host
 * from Utils.getOssHost. A style's flag stays raised from launch until its downloader reports
 * done. onProgress reports the slowest running style, and onDone either reports success once every
 * flag is down or stops everything on the first failure. Listener calls are posted to the UI
 * thread of the activity held by ActivityManager.
 */
package com.raltanor.spotled.download;

import android.content.Context;

import com.raltanor.spotled.entity.FontUrl;
import com.raltanor.spotled.manager.ActivityManager;
import com.raltanor.spotled.util.FileUtil;
import com.raltanor.spotled.util.Utils;

public class FontDownloader {
    private Context context;
    private FontDownloaderListener listener;
    private FontUrl fontUrl;
    /**
     * Assigned from the worker threads once each downloader is built; onDone cancels whichever of
     * these are non-null.
     */
    private HttpDownloader normalHttpDownloader;
    private HttpDownloader boldHttpDownloader;
    private HttpDownloader italicHttpDownloader;
    private HttpDownloader boldItalicHttpDownloader;

    /**
     * Each flag is true while its style is running and is read by onProgress and onDone from
     * several worker threads.
     */
    private volatile boolean isNormalDownloaded = false;
    private volatile boolean isBoldDownloaded = false;
    private volatile boolean isItalicDownloaded = false;
    private volatile boolean isBoldItalicDownloaded = false;
    /**
     * Raised by the first failure so that later done callbacks report nothing more; only clear
     * lowers it.
     */
    private volatile boolean isStop = false;

    /**
     * Last step each style's downloader reported, 0 to 100; clear does not reset these.
     */
    private int normalProgress;
    private int boldProgress;
    private int italicProgress;
    private int boldItalicProgress;

    public FontDownloader(Context context, FontUrl fontUrl, FontDownloaderListener fontDownloaderListener) {
        this.context = context;
        this.fontUrl = fontUrl;
        this.listener = fontDownloaderListener;
    }

    /**
     * Can be called again because clear lowers the flags first. If every path is empty, no worker
     * starts and the listener hears nothing.
     */
    public void start() {
        clear();
        String host = Utils.getOssHost();
        if (!Utils.isEmptyString(fontUrl.getNormal())) {
            normalDownloaded(host + fontUrl.getNormal());
        }
        if (!Utils.isEmptyString(fontUrl.getBold())) {
            boldDownloaded(host + fontUrl.getBold());
        }
        if (!Utils.isEmptyString(fontUrl.getItalic())) {
            italicDownloaded(host + fontUrl.getItalic());
        }
        if (!Utils.isEmptyString(fontUrl.getBoldItalic())) {
            boldItalicDownloaded(host + fontUrl.getBoldItalic());
        }
    }

    private void normalDownloaded(String url) {
        // Raised before the worker starts, so onDone counts this style even when another style
        // finishes before this thread runs.
        isNormalDownloaded = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    // An exception from creating the file, parsing the URL or connecting is caught
                    // below and reported as a failure through onDone(-1), which stops the other
                    // styles.
                    String fileName = createFile(url);
                    normalHttpDownloader = new HttpDownloader(url, fileName, new HttpDownloader.HttpDownloaderListener() {
                        @Override
                        public void onFileDownloadProgress(HttpDownloader httpDownloader, String filename, int progress) {
                            normalProgress = progress;
                            onProgress();
                        }

                        @Override
                        public void onFileDownloadDone(HttpDownloader httpDownloader, String filename, int state) {
                            // Lowered before onDone so that its all-finished check already sees
                            // this style as done.
                            isNormalDownloaded = false;
                            onDone(state);
                        }
                    });
                    // Blocks this worker thread for the whole transfer, and the callbacks above
                    // run on it too.
                    normalHttpDownloader.start();
                } catch (Exception e) {
                    onDone(-1);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same steps as normalDownloaded, using the bold flag, progress and downloader fields.
     */
    private void boldDownloaded(String url) {
        isBoldDownloaded = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    String fileName = createFile(url);
                    boldHttpDownloader = new HttpDownloader(url, fileName, new HttpDownloader.HttpDownloaderListener() {
                        @Override
                        public void onFileDownloadProgress(HttpDownloader httpDownloader, String filename, int progress) {
                            boldProgress = progress;
                            onProgress();
                        }

                        @Override
                        public void onFileDownloadDone(HttpDownloader httpDownloader, String filename, int state) {
                            isBoldDownloaded = false;
                            onDone(state);
                        }
                    });
                    boldHttpDownloader.start();
                } catch (Exception e) {
                    onDone(-1);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same steps as normalDownloaded, using the italic flag, progress and downloader fields.
     */
    private void italicDownloaded(String url) {
        isItalicDownloaded = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    String fileName = createFile(url);
                    italicHttpDownloader = new HttpDownloader(url, fileName, new HttpDownloader.HttpDownloaderListener() {
                        @Override
                        public void onFileDownloadProgress(HttpDownloader httpDownloader, String filename, int progress) {
                            italicProgress = progress;
                            onProgress();
                        }

                        @Override
                        public void onFileDownloadDone(HttpDownloader httpDownloader, String filename, int state) {
                            isItalicDownloaded = false;
                            onDone(state);
                        }
                    });
                    italicHttpDownloader.start();
                } catch (Exception e) {
                    onDone(-1);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same steps as normalDownloaded, using the bold-italic flag, progress and downloader fields.
     */
    private void boldItalicDownloaded(String url) {
        isBoldItalicDownloaded = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    String fileName = createFile(url);
                    boldItalicHttpDownloader = new HttpDownloader(url, fileName, new HttpDownloader.HttpDownloaderListener() {
                        @Override
                        public void onFileDownloadProgress(HttpDownloader httpDownloader, String filename, int progress) {
                            boldItalicProgress = progress;
                            onProgress();
                        }

                        @Override
                        public void onFileDownloadDone(HttpDownloader httpDownloader, String filename, int state) {
                            isBoldItalicDownloaded = false;
                            onDone(state);
                        }
                    });
                    boldItalicHttpDownloader.start();
                } catch (Exception e) {
                    onDone(-1);
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Derives the local name from the URL through FileUtil and returns the created path, which
     * HttpDownloader then truncates and writes.
     */
    private String createFile(String url) {
        String fileName = FileUtil.getReallyFileName(url);
        String path = FileUtil.createFontFile(fileName);
        return path;
    }

    // Overall progress is that of the slowest running download, kept below 100 until done
    private void onProgress() {
        // Example: normal at 40 and bold at 65 give 40; once bold finishes, its flag drops and
        // only normal counts. With no flag raised, p stays 100 and is capped to 99.
        int progress = 0;
        int p = 100;
        if (isNormalDownloaded) {
            p = normalProgress;
        }
        if (isBoldDownloaded) {
            p = Math.min(p, boldProgress);
        }
        if (isItalicDownloaded) {
            p = Math.min(p, italicProgress);
        }
        if (isBoldItalicDownloaded) {
            p = Math.min(p, boldItalicProgress);
        }

        progress = p;
        progress = Math.min(progress, 99);

        onFileDownloadProgress(progress);
    }

    private void onFileDownloadProgress(final int progress) {
        if (listener != null) {
            // The listener always runs on the UI thread of the current activity, not on a download
            // thread.
            ActivityManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    listener.onFileDownloadProgress(progress);
                }
            });
        }
    }

    // The first failure stops all downloads; success is reported once every download has finished
    private synchronized void onDone(int state) {
        // Example with normal and bold: normal finishes with 0 while bold's flag is still up, so
        // nothing is reported; when bold then finishes with 0, all flags are down and 0 is
        // reported. If bold fails with -1 instead, -1 is reported and the built downloaders are
        // cancelled; the -1 callbacks those cancels cause arrive with isStop set and return
        // silently. Synchronized keeps callbacks from different threads in turn.
        if (state == 0 || isStop) {
            if (!isNormalDownloaded && !isBoldDownloaded && !isItalicDownloaded && !isBoldItalicDownloaded && !isStop) {
                onFileDownloadDone(state);
            }
            return;
        }
        isStop = true;
        onFileDownloadDone(state);

        // Only downloaders already built by their thread can be cancelled here.
        if (normalHttpDownloader != null) {
            normalHttpDownloader.cancel();
        }
        if (boldHttpDownloader != null) {
            boldHttpDownloader.cancel();
        }
        if (italicHttpDownloader != null) {
            italicHttpDownloader.cancel();
        }
        if (boldItalicHttpDownloader != null) {
            boldItalicHttpDownloader.cancel();
        }
    }


    private void onFileDownloadDone(final int state) {
        if (listener != null) {
            ActivityManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    listener.onFileDownloadDone(state);
                }
            });
        }
    }

    private void clear() {
        isNormalDownloaded = false;
        isBoldDownloaded = false;
        isItalicDownloaded = false;
        isBoldItalicDownloaded = false;
        isStop = false;
    }

    /**
     * Both methods run on the UI thread; state is 0 for success and -1 for failure, as
     * HttpDownloader and the catch blocks pass it.
     */
    public interface FontDownloaderListener {
        public void onFileDownloadProgress(int progress);

        public void onFileDownloadDone(int state);
    }
}
