/*
 * Drives the app upgrade download: showDownloadDialog shows an UpgradeDialog, and on confirm
 * replaces it with a DownloadDialog and calls download, which starts an HttpDownloader on a new
 * thread. Progress and completion are posted to a main-thread handler to update or close the
 * dialog, and after a successful download the caller's runnable runs on the main thread. The
 * active downloader sits in a static field so cancelling the upgrade dialog can stop it; a second
 * download overwrites that field.
 */
package com.raltanor.spotled.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.raltanor.spotled.download.HttpDownloader;
import com.raltanor.spotled.view.DownloadDialog;
import com.raltanor.spotled.view.UpgradeDialog;

public class UpgradeUtil {

    /**
     * Set when a download starts and cleared in its done callback; null means there is nothing to
     * cancel.
     */
    private static HttpDownloader mHttpDownloader;

    /**
     * Bound to the main looper, so UI work posted from download threads runs on the main thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The optional textView is made clickable again whether the user cancels or confirms; runnable
     * may be null.
     */
    public static void showDownloadDialog(
            Context context, String title, String content, String url, String fileName,
            TextView textView, Runnable runnable) {
        UpgradeDialog upgradeDialog = new UpgradeDialog(context);
        upgradeDialog.setListener(new UpgradeDialog.UpgradeListener() {
            @Override
            public void onCanceled() {
                if (null != mHttpDownloader) {
                    mHttpDownloader.cancel();
                }
               if (null != textView) {
                   textView.setClickable(true);
               }
            }
            @Override
            public void onConfirmed() {
                // The progress dialog is shown before the upgrade dialog closes, then the download
                // starts off the main thread.
                DownloadDialog dialog = new DownloadDialog(context);
                dialog.show();
                upgradeDialog.dismiss();
                download(context, dialog, url, fileName, runnable);
                if (null != textView) {
                    textView.setClickable(true);
                }
            }
        });
        upgradeDialog.setContent(content);
        upgradeDialog.show();
    }

    private static void download(Context context, DownloadDialog downloadDialog, String url, String fileName, Runnable runnable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHttpDownloader = new HttpDownloader(url, fileName, new HttpDownloader.HttpDownloaderListener() {
                        @Override
                        public void onFileDownloadProgress(HttpDownloader httpDownloader, String fileKey, int percent) {
                            // Progress goes through setProgress, which posts it to the main
                            // thread.
                            setProgress(downloadDialog, percent);
                        }
                        @Override
                        public void onFileDownloadDone(HttpDownloader httpDownloader, String fileKey, int state) {
                            mHttpDownloader = null;
                            // State 0 is success: the bar is set to 100, and after a 1000 ms delay
                            // the dialog closes and the runnable is posted; any other state closes
                            // the dialog and shows the failure toast at once.
                            if (state == 0) {
                                setProgress(downloadDialog, 100);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadDialog.dismiss();
                                        if (null != runnable) {
                                            mHandler.post(runnable);
                                        }
                                    }
                                }, 1000);
                            } else {
                                downloadDialog.dismiss();
                                ToastUtil.upgradeToast(context, -1);
                            }
                        }
                    });
                    mHttpDownloader.start();
                } catch (Exception e) {
                    // If creating or starting the downloader throws, the failure toast is shown
                    // and the dialog closed.
                    ToastUtil.upgradeToast(context, -1);
                    downloadDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Posts the update through mHandler, so callers on any thread can report progress.
     */
    private static void setProgress(final DownloadDialog downloadDialog, final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadDialog.setProgress(progress);
            }
        });
    }
}
