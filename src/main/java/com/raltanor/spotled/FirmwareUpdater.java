/*
 * Checks the server for device firmware, lets the user accept it, downloads it and streams it to
 * the connected LED device while showing progress. start() posts the device as JSON and resolves
 * the package's file name on a worker thread. It then offers an UpgradeDialog, and on confirmation
 * downloads on another thread. After the download, otaUpgrade(String) runs the device handshake
 * and dataSend on a third thread, with UI updates posted back through the activity. The fields
 * updateFileName, path, upgradeData and upgradePercents carry state between these steps and
 * threads. setInitialize must be called before start() to select silent automatic mode, which
 * shows no loading dialog and no error toasts.
 */
package com.raltanor.spotled;

import android.content.Context;
import android.util.Log;

import androidx.activity.ComponentActivity;

import com.alibaba.fastjson.JSON;
import com.raltanor.spotled.download.HttpDownloader;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.http.RetrofitClient;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.util.FileUtil;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.DownloadDialog;
import com.raltanor.spotled.view.LoadingDialog;
import com.raltanor.spotled.view.UpgradeDialog;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

public class FirmwareUpdater {

    private ComponentActivity mActivity;
    private Context mContext;
    private HttpDownloader mHttpDownloader;
    /**
     * Server response data for the offered firmware. It is reused by the completion listener after
     * the send finishes.
     */
    private Device upgradeData;
    /**
     * Progress dialog for the device send phase; the UpgradeDialog local in upgrade() only shares
     * its name.
     */
    private DownloadDialog upgradeDialog;
    private int upgradePercents = 0;
    private String updateFileName;
    private String path;
    private FirmwareUpdaterListener listener;

    /**
     * True for automatic background checks. In that mode the loading dialog and error toasts are
     * suppressed, and each firmware version is offered once.
     */
    private boolean isInitialize;

    public void setListener(FirmwareUpdaterListener listener) {
        this.listener = listener;
    }

    public FirmwareUpdater(Context context, ComponentActivity activity) {
        mContext = context;
        mActivity = activity;
    }

    public void setInitialize(boolean initialize) {
        isInitialize = initialize;
    }


    public void start() {
        downloadUpgradePackage();
    }

    private void otaUpgrade() {
        upgradePercents = 0;
        onUpgradeStarted();
        new Thread() {
            @Override
            public void run() {
                otaUpgrade(path);
            }
        }.start();
    }

    private void downloadUpgradePackage() {
        // In automatic mode the dialog is null, and Utils.dismiss is called with that null.
        LoadingDialog finalLoadingDialog = !isInitialize ? Utils.showLoadingDialog(mContext) : null;
        Device device = ApplicationContext.getInstance().getDevice();
        // Sets protocol version 0 on the device before it is serialized into the request body.
        device.setProtocolVersion(Constants.CODE_0);
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(device), Constants.CONTENT_TYPE);
        RetrofitClient.getInstance().getApi()
                .deviceUpgrade(requestBody)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(mActivity.getLifecycle()))
                .subscribe(bean -> {
                    // In automatic mode the response data is used even when the code is non-zero;
                    // otherwise a non-zero code only shows the server message.
                    if (bean.getCode() == 0 || isInitialize) {
                        upgradeData = bean.getData();
                        // The download URL is the OSS host followed by the package path from the
                        // response.
                        String firmwareFile = Utils.getOssHost() + upgradeData.getHardwarePackage();
                        if (isInitialize) {
                            // Each firmware version is offered only once during automatic checks
                            List<String> integers = Utils.getFirmwareVersion();
                            String version = String.valueOf(upgradeData.getFirmwareVersion());
                            // The version is recorded before the hardware comparison, so a version
                            // identical to the device's is also never offered again.
                            if (integers.contains(version)) {
                                return;
                            } else {
                                integers.add(version);
                                Utils.setFirmwareVersion(integers);
                            }
                            String deviceVersion = Utils.getHex(device.getHardwareVersion());
                            String remoteVersion = Utils.getHex(upgradeData.getHardwareVersion());
                            // Skips the offer when hardware type, firmware version and
                            // hex-formatted hardware version all match the device.
                            if (device.getHardwareType() == upgradeData.getHardwareType() && device.getFirmwareVersion() == upgradeData.getFirmwareVersion() && deviceVersion.equals(remoteVersion)) {
                                return;
                            }

                        }
                        // updateFileName must be set before upgrade() reads it, so the dialog is
                        // only built once the worker thread has posted the runnable back.
                        getReallyFileName(firmwareFile, new Runnable() {
                            @Override
                            public void run() {
                                Utils.dismiss(finalLoadingDialog);
                                upgrade(firmwareFile, upgradeData.getRemark());
                            }
                        });
                    } else {
                        Utils.dismiss(finalLoadingDialog);
                        ToastUtil.show(bean.getMsg());
                    }
                }, throwable -> {
                    Utils.dismiss(finalLoadingDialog);
                    queryOrToast(isInitialize, mContext.getString(R.string.upgrade_failed));
                });
    }


    private void upgrade(String url, String remark) {
        // Builds the local target path from the file name resolved in getReallyFileName.
        String fileName = FileUtil.createAPPFile(updateFileName);
        UpgradeDialog upgradeDialog = new UpgradeDialog(mContext);
        upgradeDialog.setListener(new UpgradeDialog.UpgradeListener() {
            @Override
            public void onCanceled() {
                // mHttpDownloader is only set once a download is running, so cancelling before
                // confirmation does nothing.
                if (mHttpDownloader != null) {
                    mHttpDownloader.cancel();
                }
            }

            @Override
            public void onConfirmed() {
                upgradeDialog.dismiss();
                downloadUpgradePackage(fileName, url);
            }
        });
        // Falls back to the generic description when the server sends an empty remark.
        String content = Utils.isEmptyString(remark) ? mContext.getString(R.string.upgrade_description) : remark;
        upgradeDialog.setContent(content);
        upgradeDialog.show();
    }


    private void downloadUpgradePackage(String fileName, String downloadUrl) {
        DownloadDialog downloadDialog = showUpgradeDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHttpDownloader = new HttpDownloader(downloadUrl, fileName, new HttpDownloader.HttpDownloaderListener() {
                        @Override
                        public void onFileDownloadProgress(HttpDownloader downloader, String fileName, int finish) {
                            setProgress(downloadDialog, finish);
                        }

                        @Override
                        public void onFileDownloadDone(HttpDownloader httpDownloader, String fileName, int result) {
                            // Cleared first so a later cancel no longer targets a finished
                            // downloader.
                            mHttpDownloader = null;
                            if (result != 0) {
                                downloadDialog.dismiss();
                                ToastUtil.upgradeToast(mContext, -1);
                            } else {
                                downloadComplete(downloadDialog, fileName);
                            }
                        }
                    });
                    mHttpDownloader.start();
                } catch (Exception e) {
                    downloadDialog.dismiss();
                    // Covers failures while creating or starting the downloader. Failures reported
                    // through the listener use the upgrade toast with -1 instead.
                    queryOrToast(isInitialize, mContext.getString(R.string.download_failed));
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void downloadComplete(DownloadDialog downloadDialog, final String path) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows 100 before the pause, so the user sees the finished download before the
                // dialog closes.
                downloadDialog.setProgress(100);
                Observable.timer(Constants.DELAY_MILLIS, TimeUnit.MILLISECONDS)
                        .compose(RxScheduler.Obs_io_main())
                        .as(RxScheduler.bindLifecycleDestroy(mActivity.getLifecycle()))
                        .subscribe(aLong -> {
                            downloadDialog.dismiss();
                            // Stores the downloaded file path for the send thread, which reads it
                            // in otaUpgrade().
                            FirmwareUpdater.this.path = path;
                            otaUpgrade();
                        }, throwable -> {
                        });
            }
        });
    }

    private void setProgress(DownloadDialog downloadDialog, final int progress) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadDialog.setProgress(progress);
            }
        });
    }

    private void queryOrToast(boolean isInitialize, String content) {
        // Automatic checks fail silently; only user-started checks show the message.
        if (isInitialize) return;
        ToastUtil.show(content);
    }

    private void getReallyFileName(String firmwareFile, Runnable runnable) {
        new Thread() {
            @Override
            public void run() {
                updateFileName = FileUtil.getReallyFileName(firmwareFile);
                mActivity.runOnUiThread(runnable);
            }
        }.start();
    }


    /**
     * Runs on the send thread. Each failed step reports -1 through onUpgradeDone and stops. The
     * order is fixed: read the file, find the OTA service, announce the CRC and length, learn the
     * acknowledgement size, send, then confirm completion.
     */
    private void otaUpgrade(String upgradeFileName) {
        byte[] data = FileUtil.getFileData(upgradeFileName);
        if (data == null) {
            onUpgradeDone(-1);
            return;
        }
        int dataLen = data.length;
        int crcValue = Utils.crc(data);
        LED led = ApplicationContext.getInstance().getLed();
        if (led == null) {
            onUpgradeDone(-1);
            return;
        }
        if (led.discoverFirmwareOTAService() != 0) {
            onUpgradeDone(-1);
            Log.e("firmwareUpgrade", "discoverFirmwareOTAService failed");
            return;
        }
        Utils.sleep(100);
        // The device receives the whole file's CRC and byte count before any data, so both are
        // computed from the complete file first.
        if (led.queryDeviceOTAWhetherReady(crcValue, dataLen) != 0) {
            onUpgradeDone(-1);
            Log.e("firmwareUpgrade", "queryDeviceOTAWhetherReady failed");
            return;
        }

        int requestDataLen = led.querySendBytesNumber();
        if (requestDataLen < 0) {
            onUpgradeDone(-1);
            return;
        }

        int ret = dataSend(data, requestDataLen);
        if (ret != 0) {
            onUpgradeDone(-1);
            Log.e("firmwareUpgrade", "dataSend failed");
            return;
        }
        ret = led.queryDeviceOTAWhetherComplete();
        // Progress reaches 100 only on a confirmed completion, and the listener's onCompleted runs
        // on this background thread. onUpgradeDone is called either way with the device's result.
        if (ret == 0) {
            upgradePercents = 100;
            onUpgradeProgress(100);
            if (listener != null) {
                listener.onCompleted(upgradeData);
            }
        }
        onUpgradeDone(ret);
    }

    /**
     * Sends the file in packets of MTU × 5 bytes (910 at MTU 182). temp counts whole packet sizes,
     * so an acknowledgement is awaited whenever it reaches a multiple of requestDataLen. With
     * requestDataLen 3640, every fourth packet waits. Returns the first failed acknowledged send's
     * code, -1 if the LED becomes unavailable, or 0.
     */
    private int dataSend(byte[] buffer, int requestDataLen) {
        LED led = ApplicationContext.getInstance().getLed();
        int totalSendLen = buffer.length;
        int sum = 0;
        int temp = 0;
        long startTime = System.currentTimeMillis();
        int packetSize = Constants.MTU * 5;
        int percent;
        while (totalSendLen > 0) {
            // The last packet may be shorter, but temp still advances by a full packet size.
            int sendSize = Math.min(totalSendLen, packetSize);
            totalSendLen -= sendSize;
            temp += packetSize;
            byte[] packet = new byte[sendSize];
            System.arraycopy(buffer, sum, packet, 0, sendSize);
            // Wait for an acknowledgement whenever the device's requested byte count is reached
            boolean needAck = temp % requestDataLen == 0;
            int ret = led.setDataSend(packet, needAck);
            // Results of unacknowledged sends are not checked; only acknowledged packets can stop
            // the transfer.
            if (needAck && ret != 0) {
                return ret;
            }
            sum += sendSize;
            percent = Utils.getPercent(sum, buffer.length, upgradePercents, 1);
            // Capped at 99 so that 100 is shown only after the device confirms completion. The
            // value only ever increases, which avoids redundant UI posts.
            percent = Math.min(percent, 99);
            if (percent > upgradePercents) {
                upgradePercents = percent;
                onUpgradeProgress(upgradePercents);
            }
            if (!needAck) {
                // Paces unacknowledged packets 20 ms apart; acknowledged packets already wait on
                // the device.
                Utils.sleep(20);
            }
            if (!Utils.isLEDAvailable()) {
                return -1;
            }
        }
        Log.e("firmwareUpgrade", "times = " + (System.currentTimeMillis() - startTime));
        return 0;
    }

    private void onUpgradeStarted() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                upgradeDialog = showUpgradeDialog();
                upgradeDialog.setTitle(mContext.getString(R.string.upgrading));
            }
        });
    }

    private void onUpgradeProgress(int upgradePercents) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                upgradeDialog.setProgress(upgradePercents);
            }
        });
    }

    private void onUpgradeDone(int ret) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Observable.timer(Constants.DELAY_MILLIS, TimeUnit.MILLISECONDS)
                        .compose(RxScheduler.Obs_io_main())
                        .as(RxScheduler.bindLifecycleDestroy(mActivity.getLifecycle()))
                        .subscribe(aLong -> {
                            if (upgradeDialog != null && upgradeDialog.isShowing()) {
                                upgradeDialog.dismiss();
                            }
                            ToastUtil.upgradeToast(mContext, ret);
                        }, throwable -> {
                        });
            }
        });
    }

    /**
     * Each call creates and shows a new dialog, so callers keep the returned instance to update or
     * dismiss it.
     */
    public DownloadDialog showUpgradeDialog() {
        DownloadDialog downloadDialog = new DownloadDialog(mContext);
        downloadDialog.show();
        return downloadDialog;
    }

    public interface FirmwareUpdaterListener {
        void onCompleted(Device data);
    }
}
