/*
 * Drives one font download and reports the result through DownloadFontListener, with a
 * DownloadDialog shown from construction to the end. A caller either fetches a device's default
 * font from the server or passes a Font; download then copies it, runs FontDownloader with
 * progress mirrored into the dialog, and may add the copy to the local font manager. The dialog
 * closes and the listener fires one second after the download finishes. Each failure before the
 * download starts only closes the dialog with a prompt and never calls the listener.
 */
package com.raltanor.spotled.view;

import android.content.Context;

import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.Constants;
import com.raltanor.spotled.download.FontDownloader;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Font;
import com.raltanor.spotled.http.RetrofitClient;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.util.Utils;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

public class DownloadFontDialog {

  private Context mContext;
  private DownloadFontListener listener;
  private DownloadDialog mDownloadDialog;

  private boolean isOperationFont; // 如果是升级或安装字库 设为true

  public void setListener(DownloadFontListener listener) {
    this.listener = listener;
  }

  public interface DownloadFontListener {

    void onDownloadDone(int result, Font font);
  }

  public DownloadFontDialog(Context context) {
    this.mContext = context;
    init();
  }

  public void downloadDefaultFont(Device device) {
    // Bound to the LED service's lifecycle, so the request is disposed if that service is
    // destroyed first.
    Lifecycle lifecycle = ApplicationContext.getInstance().getLedService().getLifecycle();
    String json = JSON.toJSONString(device);
    RequestBody body = RequestBody.create(json, Constants.CONTENT_TYPE);
    RetrofitClient.getInstance().getApi().fontDefault(body)
                  .compose(RxScheduler.Flo_io_main())
                  .as(RxScheduler.bindLifecycleDestroy(lifecycle))
                  .subscribe(bean -> {
                    if (bean.getCode() != 0) {
                      Utils.showPromptDialog(mContext, "Failed to get default font");
                      dismiss();
                      return;
                    }
                    download(bean.getData());
                  }, e -> {
                    Utils.showPromptDialog(mContext, "Failed to get default font");
                    dismiss();
                  });

  }

  public void downloadFont(Font font) {
    if (font == null) {
      Utils.showPromptDialog(mContext, "Font is empty");
      dismiss();
      return;
    }
    download(font);
  }

  public void setOperationFont(boolean isOperationFont) {
    this.isOperationFont = isOperationFont;
  }

  private void init() {
    mDownloadDialog = new DownloadDialog(mContext);
    mDownloadDialog.show();
  }

  private void download(Font font) {
    if (!Utils.isNetwork(mContext)) {
      Utils.showPromptDialog(mContext, "Network not connected");
      dismiss();
      return;
    }
    // Work happens on a copy from Utils.parseObject; the caller's Font gets back only the copy's
    // row id.
    Font cloneFont = Utils.parseObject(font, Font.class);
    FontDownloader downloader =
            new FontDownloader(mContext, cloneFont.getUrls(), new FontDownloader.FontDownloaderListener() {
              @Override
              public void onFileDownloadProgress(int percent) {
                setProgress(percent);
              }

              @Override
              public void onFileDownloadDone(int result) {
                downloadFont(font, cloneFont, result);
              }
            });
    downloader.start();
  }

  private void downloadFont(Font font, Font cloneFont, int result) {
    // Only a successful download (0) is processed further; any other result goes to the listener
    // unchanged.
    if (result == 0) {
      setProgress(100);
      if (!isOperationFont) { // 不是升级或安装字库 安装到本地字库表
        cloneFont.getUrls().setCurrentType(0); // 设置为本地类型
        // Worked case: the download returns 0, isOperationFont is false and addFont returns -1, so
        // the listener receives -10; otherwise it receives what addFont returned.
        result = ApplicationContext.getInstance().getFontManager().addFont(cloneFont);
        if (result == -1) { // 表示路径为空   更新成功返回id
          result = -10;
        }
      }
    }
    font.setRowId(cloneFont.getRowId()); // 设置本地id
    Lifecycle lifecycle = ApplicationContext.getInstance().getLedService().getLifecycle();
    // Copied into an effectively final variable so the lambda below can use it.
    int finalResult = result;
    // Keeps the dialog, now at 100%, on screen for a second before it closes and the listener
    // runs.
    Observable.timer(1, TimeUnit.SECONDS)
              .compose(RxScheduler.Obs_io_main())
              .as(RxScheduler.bindLifecycleDestroy(lifecycle))
              .subscribe(aLong -> {
                dismiss();
                if (listener != null) {
                  listener.onDownloadDone(finalResult, font);
                }
              }, (Throwable e) -> {
              });
  }

  private void setProgress(int percent) {
    mDownloadDialog.setProgress(percent);
  }

  private void dismiss() {
    // Skips the call once the dialog is closed, since several paths lead here.
    if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
      mDownloadDialog.dismiss();
    }
  }
}
