/*
 * Reacts to LED service callbacks and keeps the shared Device record in ApplicationContext up to
 * date. On connect, a background thread queries the device version and screen information and
 * copies each successful result into the Device. If both queries return 0, it runs the capability
 * queries and posts an "upgrade" event; otherwise it asks the service to disconnect. A Handler on
 * the main looper shows, updates and closes the progress dialog, and pushes size parameters to the
 * square JavaScript interface. Disconnect clears the stored device, stops audio, resends the size
 * and hides the web loading dialog.
 */
package com.raltanor.spotled;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

import com.raltanor.spotled.cmd.QueryDeviceAnimationTextReceiveCapabilityCommand;
import com.raltanor.spotled.cmd.QueryDeviceScreenInformationCommand;
import com.raltanor.spotled.cmd.QueryDeviceSingleDataReceptionCapacityCommand;
import com.raltanor.spotled.cmd.QueryDeviceVersionCommand;
import com.raltanor.spotled.cmd.QueryPlaylistObjectCommand;
import com.raltanor.spotled.cmd.object.ScreenVisiblePointObject;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.js.JavascriptInterface;
import com.raltanor.spotled.service.LEDService;
import com.raltanor.spotled.util.AudioPlayer;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.DownloadDialog;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * LED设置
 */
public class LEDSetter implements LEDService.LEDServiceListener
{
    private Context        mContext;
    /**
     * Bound to the main looper, so dialog and JavaScript calls made from callbacks or worker
     * threads run on the UI thread.
     */
    private Handler        mHandler;
    /**
     * Null until the runnable posted by showProgress has run; each successful showProgress
     * replaces it with a new dialog.
     */
    private DownloadDialog mDialogProgress;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public LEDSetter(Context context)
    {
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mContext = context;
    }

    /**
     * 显示执行执行命令进度
     *
     * @param context 上下文
     * @return 返回true成功
     */
    public boolean showProgress(Context context)
    {
        // If a dialog is already showing, this returns false and posts nothing, so repeated calls
        // do not stack dialogs.
        if (mDialogProgress != null && mDialogProgress.isShowing())
        {
            return false;
        }

        // The dialog is built and shown later on the main thread; true only means that this work
        // was posted.
        mHandler.post(() ->
        {
            mDialogProgress = new DownloadDialog(context);
            mDialogProgress.showProgress();
        });

        return true;
    }

    /**
     * 关闭进度dialog
     */
    public void clear()
    {
        if (mDialogProgress != null && mDialogProgress.isShowing())
        {
            // The isShowing check runs on the caller's thread, while the dismiss itself is posted
            // to the main thread.
            mHandler.post(() -> mDialogProgress.dismiss());
        }
    }

    /**
     * 执行获取尺寸
     */
    public void executeGetNowSize()
    {
        JavascriptInterface javascriptInterface = ApplicationContext.getInstance().getSquareJavascriptInterface();

        // If no square interface is registered, nothing is sent.
        if (javascriptInterface == null)
        {
            return;
        }

        // Stays empty when no LED is available, so the page still gets a call, with empty
        // parameters, after a disconnect.
        String params = "";

        if (Utils.isLEDAvailable())
        {
            params = Utils.getDeviceParams();
        }

        // A copy is needed because the lambda can only capture an effectively final variable.
        final String finalParams = params;
        mHandler.post(() -> javascriptInterface.executeGetNowSize(finalParams));
    }

    public void updateWorks()
    {
        // Posts a "works" event that carries no works and has type 0.
        updateWorks(null, 0);
    }

    public void updateWorks(Works works, int publishState)
    {
        Event event = new Event();
        event.setType(publishState);
        event.setWorks(works);
        event.setMode("works");
        // A sticky post keeps the latest event, so subscribers that register later still receive
        // it.
        EventBus.getDefault().postSticky(event);
    }

    @Override
    public void onLEDConnected()
    {
        // This starts the query chain. Nothing else runs on connect.
        queryDeviceBasicInformation();
    }

    @Override
    public void onLEDConnecting()
    {

    }

    @Override
    public void onLEDDisconnected()
    {
        ApplicationContext.getInstance().setDevice(null);
        AudioPlayer.getInstance().stop();
        // The size is sent again after the device has been cleared.
        executeGetNowSize();

        JavascriptInterface javascriptInterface = ApplicationContext.getInstance().getSquareJavascriptInterface();

        if (javascriptInterface != null)
        {
            javascriptInterface.hideLoadingDialog();
        }
    }

    @Override
    public void onProgress(int progress)
    {
        // Progress that arrives before any dialog exists is dropped.
        if (mDialogProgress == null)
        {
            return;
        }

        mDialogProgress.setProgress(progress);
    }

    @Override
    public void onCommandExecutionDone(int result)
    {
        // A result of -1 leaves the dialog open. Any other result fills the bar to 100 and closes
        // it after 200 ms.
        if (mDialogProgress == null || result == -1)
        {
            return;
        }

        mDialogProgress.setProgress(100);
        // The timer is bound to the LED service's lifecycle, so it is dropped if that lifecycle is
        // destroyed. Both the tick and an error close the dialog.
        Lifecycle lifecycle = ApplicationContext.getInstance().getLedService().getLifecycle();
        Observable.timer(200, TimeUnit.MILLISECONDS)
                .compose(RxScheduler.Obs_io_main())
                .as(RxScheduler.bindLifecycleDestroy(lifecycle))
                .subscribe(aLong -> clear(), throwable -> clear());
    }

    /**
     * 异步查询设备信息
     */
    public void queryDeviceInfo()
    {
        // Runs four blocking queries in order on a new thread: animation/text capability,
        // playlist, visible point, reception capacity. Each stored result is kept only when its
        // result code is 0. The visible-point result is not stored here.
        new Thread()
        {
            @Override
            public void run()
            {
                LED led = ApplicationContext.getInstance().getLed();
                if (led == null)
                {
                    return;
                }

                QueryDeviceAnimationTextReceiveCapabilityCommand animationTextReceiveCapabilityCommand = led.queryDeviceAnimationTextReceiveCapability();
                setDeviceAnimationTextReceiveCapability(animationTextReceiveCapabilityCommand);

                // A successful query with the arguments (0L, 0) is taken as playlist support.
                QueryPlaylistObjectCommand queryPlaylistCommand = led.queryPlaylist(0L, 0);
                setPlaylist(queryPlaylistCommand);

                led.queryDeviceObject(new ScreenVisiblePointObject());

                QueryDeviceSingleDataReceptionCapacityCommand queryDeviceSingleDataReceptionCapacityCommand = led.queryDeviceSingleDataReceptionCapacity();
                setDeviceReceiveBytes(queryDeviceSingleDataReceptionCapacityCommand);
            }
        }.start();
    }

    /**
     * 异步查询设备基本信息
     */
    private void queryDeviceBasicInformation()
    {
        // Runs on a new thread because each led query blocks until the device answers.
        new Thread()
        {
            @Override
            public void run()
            {
                LED led = ApplicationContext.getInstance().getLed();
                if (led == null)
                {
                    return;
                }

                QueryDeviceVersionCommand queryDeviceVersionCommand = led.queryDeviceVersion();
                setDeviceVersion(queryDeviceVersionCommand);

                QueryDeviceScreenInformationCommand queryDeviceScreenInformationCommand = led.queryDeviceScreenInformation();
                setDeviceScreenInformation(queryDeviceScreenInformationCommand);

                // These two run whatever the query results were, before the success check, so the
                // works event and the size are refreshed in both branches.
                updateWorks();
                executeGetNowSize();
                // Both basic queries must return 0. For example, if the version query succeeds but
                // the screen query fails, the device is disconnected and queryDeviceInfo never
                // runs.
                if (queryDeviceVersionCommand.getResult() == 0
                        && queryDeviceScreenInformationCommand.getResult() == 0)
                {
                    queryDeviceInfo();
                    Event event = new Event();
                    event.setMode("upgrade");
                    // This is a plain post, not sticky, so only subscribers registered at this
                    // moment get "upgrade".
                    EventBus.getDefault().post(event);
                }
                else
                {
                    ApplicationContext.getInstance().getLedService().disconnectDevice();
                }
            }
        }.start();
    }

    /**
     * 保存设备版本信息
     *
     * @param queryDeviceVersionCommand 查询设备信息命令
     */
    private void setDeviceVersion(QueryDeviceVersionCommand queryDeviceVersionCommand)
    {
        final int result = queryDeviceVersionCommand.getResult();

        // A non-zero result leaves the stored Device unchanged. The other set methods follow the
        // same rule.
        if (result != 0)
        {
            return;
        }

        // Requires a Device to be present in ApplicationContext, because it is used without a null
        // check. The Device is changed in place and then set back.
        Device device = ApplicationContext.getInstance().getDevice();
        {
            device.setHardwareType(queryDeviceVersionCommand.getHardwareType());
            device.setHardwareVersion(queryDeviceVersionCommand.getHardwareVersion());
            device.setFirmwareVersion(queryDeviceVersionCommand.getFirmwareVersion());
            // setDeviceVersion, setDeviceScreenInformation and setDeviceReceiveBytes clear the
            // default flag. The animation-capability and playlist setters leave it as it is.
            device.setDefault(false);
            ApplicationContext.getInstance().setDevice(device);
        }
    }

    /**
     * 保存屏幕信息
     *
     * @param queryDeviceScreenInformationCommand 查询屏幕信息命令
     */
    private void setDeviceScreenInformation(QueryDeviceScreenInformationCommand queryDeviceScreenInformationCommand)
    {
        final int result = queryDeviceScreenInformationCommand.getResult();

        if (result != 0)
        {
            return;
        }

        Device device = ApplicationContext.getInstance().getDevice();
        {
            // The screen's X count is stored as columns and its Y count as rows.
            device.setCol(queryDeviceScreenInformationCommand.getX());
            device.setRow(queryDeviceScreenInformationCommand.getY());
            device.setColorType(queryDeviceScreenInformationCommand.getColorType());
            device.setBrightness(queryDeviceScreenInformationCommand.getBrightness());
            // queryDeviceInfo runs after this and may overwrite this value with the animation
            // frame count when that query succeeds.
            device.setMaxNumberOfFrames(queryDeviceScreenInformationCommand.getMaxNumberOfFrames());
            device.setWordStock(queryDeviceScreenInformationCommand.getWordStock());
            device.setLightUp(queryDeviceScreenInformationCommand.getLightUp());
            device.setDefault(false);
            ApplicationContext.getInstance().setDevice(device);
        }
    }

    /**
     * 保存设备接收字节数
     *
     * @param queryDeviceSingleDataReceptionCapacityCommand 查询设备接收字节数命令
     */
    private void setDeviceReceiveBytes(QueryDeviceSingleDataReceptionCapacityCommand queryDeviceSingleDataReceptionCapacityCommand)
    {
        final int result = queryDeviceSingleDataReceptionCapacityCommand.getResult();

        if (result != 0)
        {
            return;
        }

        Device device = ApplicationContext.getInstance().getDevice();
        {
            device.setReceiveBytes(queryDeviceSingleDataReceptionCapacityCommand.getReceiveBytes());
            device.setDefault(false);
            ApplicationContext.getInstance().setDevice(device);
        }
    }

    /**
     * 保存动画和文字数据接收能力
     *
     * @param queryDeviceAnimationTextReceiveCapabilityCommand 查询动画和文字数据接收能力命令
     */
    private void setDeviceAnimationTextReceiveCapability(QueryDeviceAnimationTextReceiveCapabilityCommand queryDeviceAnimationTextReceiveCapabilityCommand)
    {
        final int result = queryDeviceAnimationTextReceiveCapabilityCommand.getResult();

        if (result != 0)
        {
            return;
        }

        Device device = ApplicationContext.getInstance().getDevice();
        {
            // Overwrites the frame limit taken from the screen information, since this query runs
            // later.
            device.setMaxNumberOfFrames(queryDeviceAnimationTextReceiveCapabilityCommand.getNumberOfAnimationFrames());
            device.setMaxNumberOfCharacters(queryDeviceAnimationTextReceiveCapabilityCommand.getNumberOfCharacters());
            device.setStorageSize(queryDeviceAnimationTextReceiveCapabilityCommand.getStorageSize());
            ApplicationContext.getInstance().setDevice(device);
        }
    }

    /**
     * 保存播放列表支持状态
     *
     * @param queryPlaylistCommand 查询列表命令
     */
    private void setPlaylist(QueryPlaylistObjectCommand queryPlaylistCommand)
    {
        final int result = queryPlaylistCommand.getResult();

        if (result != 0)
        {
            return;
        }

        Device device = ApplicationContext.getInstance().getDevice();
        {
            // This only ever sets true. A failed query leaves any earlier value in place.
            device.setPlaylistSupport(true);
            ApplicationContext.getInstance().setDevice(device);
        }
    }

    /**
     * 查询屏幕可视点
     */
    private void queryScreenVisiblePoint()
    {
        // Issues the same visible-point query as queryDeviceInfo, but on the caller's thread and
        // only when an LED is present.
        LED led = ApplicationContext.getInstance().getLed();
        if (led == null)
        {
            return;
        }

        led.queryDeviceObject(new ScreenVisiblePointObject());
    }
}
