/*
 * Lists nearby named Bluetooth LE devices and connects or disconnects one LED through the shared
 * LEDService. Each resume or pull-to-refresh first checks location services. A worker thread then
 * clears the list, starts the scanner once, pauses one second and marks or adds the connected
 * device. Scanner results and every view change are posted to the UI thread. The activity listens
 * to LEDService from onCreate until onDestroy, which also stops the scanner, and a successful
 * connection closes the screen after 1.5 seconds.
 */
package com.raltanor.spotled.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.LEDScanner;
import com.raltanor.spotled.R;
import com.raltanor.spotled.adapter.BluetoothDeviceAdapter;
import com.raltanor.spotled.entity.BluetoothDevice;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.service.LEDService;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.PromptDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 蓝牙界面
 */
public class BluetoothActivity extends BaseActivity implements LEDService.LEDServiceListener {

    private ListView mListView; // 蓝牙列表

    private RefreshLayout mRefreshLayout;

    private BluetoothDeviceAdapter mBluetoothDeviceAdapter;

    /**
     * Created by the first scan and then left running; later refreshes reuse it without restarting
     * it, and only onDestroy stops it.
     */
    private LEDScanner mScanner;

    /**
     * Set when connect hands a MAC to the service and cleared by disconnect; onLEDDisconnected
     * uses it to tell a failed attempt from a normal disconnect.
     */
    private boolean isConnected = false; // 是否正在连接或已连接

    private BluetoothDevice mConnectDevice; // 已连接的蓝牙

    @Override
    protected int getContentView() {
        return R.layout.activity_bluetooth;
    }

    @Override
    protected int getTitleBar() {
        return R.string.select_bluetooth_device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        ApplicationContext.getInstance().getLedService().addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        autoRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScanner != null) mScanner.stopScanning();
        ApplicationContext.getInstance().getLedService().removeListener(this);
    }

    @Override
    public void onLEDConnected() {
        if (isFinishing()) return;

        ToastUtil.show(getString(R.string.connection_successful));
        // The timer is bound to the lifecycle, so it is dropped if the activity is destroyed
        // before 1.5 seconds pass; timer errors are ignored.
        Observable.timer(1500L, TimeUnit.MILLISECONDS)
                .compose(RxScheduler.Obs_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(timer -> finish(), throwable -> {
                });
    }

    @Override
    public void onLEDDisconnected() {
        if (isFinishing()) return;

        // If this screen started a connection and the service still holds an LED, the disconnect
        // is shown as a failed connection and no rescan follows; any other disconnect rescans.
        if (isConnected && ApplicationContext.getInstance().getLed() != null) {
            ToastUtil.show(getString(R.string.connection_failed));
            return;
        }
        autoRefresh();
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onCommandExecutionDone(int request) {
    }

    @Override
    public void onLEDConnecting() {
    }

    // 初始化View
    private void initViews() {
        mListView = findViewById(R.id.list_view);
        mBluetoothDeviceAdapter = new BluetoothDeviceAdapter(this, new ArrayList<>());
        mBluetoothDeviceAdapter.setListener(new BluetoothDeviceAdapter.BluetoothDeviceAdapterListener() {
            @Override
            public void onItemClicked(BluetoothDevice bluetoothDevice, boolean isConnected) {
                // This isConnected is the adapter's flag for the tapped row, not the activity
                // field: a connected row asks to disconnect, any other row starts a connection.
                if (isConnected) {
                    disconnectDevice();
                } else {
                    connect(bluetoothDevice);
                }
            }
        });
        mListView.setDividerHeight(0);
        mListView.setAdapter(mBluetoothDeviceAdapter);

        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Without location services the refresh ends at once and no scan runs.
                if (!Utils.isOPenGPS(getApplicationContext())) {
                    mRefreshLayout.finishRefresh();
                    return;
                }
                scanBluetooth();
            }
        });
    }

    // 开始扫描蓝牙
    private void scanBluetooth() {
        Context context = this;
        // The work blocks for about a second, so it runs off the UI thread. The order matters:
        // clearing first and marking the connected device last keeps that device from being wiped
        // by the clear.
        new Thread() {
            @Override
            public void run() {
                setBluetooth();
                scanBluetooth(context);
                updateConnectDevice();
            }
        }.start();
    }

    // 扫描蓝牙
    private void scanBluetooth(Context context) {
        Object lock = new Object();
        // If Bluetooth cannot be enabled the refresh ends without a scan, but the worker still
        // goes on to updateConnectDevice.
        if (!Utils.enableBluetooth()) {
            finishRefresh();
            return;
        }

        if (mScanner == null) {
            mScanner = new LEDScanner(this);
            mScanner.setListener(new LEDScanner.LEDScannerListener() {
                @Override
                public void onBLEDeviceFound(String deviceName, String macAddress, int rssi, android.bluetooth.BluetoothDevice device) {
                    if (Utils.isEmptyString(deviceName)) return;
                    System.out.println("name == " + deviceName + ", mac == " + macAddress + ", rssi = " + rssi);
                    BluetoothDevice bluetoothDevice = new BluetoothDevice(deviceName, macAddress);
                    addBluetooth(bluetoothDevice);
                }
            });
            mScanner.startScanning();
        }

        // The lock is local and never notified, so this is a fixed pause of up to one second for
        // results to arrive before the refresh indicator closes.
        try {
            synchronized (lock) {
                lock.wait(1000);
            }
            finishRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 连接蓝牙设备
    private void connect(BluetoothDevice bluetoothDevice) {
        LEDService ledService = ApplicationContext.getInstance().getLedService();
        // If an LED is already available the tap only shows a toast and isConnected stays
        // unchanged.
        if (Utils.isLEDAvailable()) {
            ToastUtil.show(getString(R.string.bluetooth_device_is_connected));
            return;
        }
        isConnected = true;
        ledService.initLED(bluetoothDevice.getMac());
    }

    // 设置已连接蓝牙信息
    private void updateConnectDevice() {
        // The service's device is marked as connected; only when there is none is a device from
        // Utils.getConnectedLED added as a plain row.
        mConnectDevice = ApplicationContext.getInstance().getLedService().getConnectDevice();
        if (mConnectDevice != null) {
            setConnected(mConnectDevice);
            return;
        }
        android.bluetooth.BluetoothDevice device = Utils.getConnectedLED();
        if (device != null) {
            addBluetooth(new BluetoothDevice(device.getName(), device.getAddress()));
        }
    }

    // 断开蓝牙连接
    private void disconnectDevice() {
        PromptDialog promptDialog = new PromptDialog(this);
        promptDialog.setListener(new PromptDialog.PromptListener() {
            @Override
            public void onConfirmed() {
                disconnect();
            }

            @Override
            public void onCanceled() {
            }
        });
        promptDialog.showDisconnect();
    }

    private void disconnect() {
        // Cleared first so the resulting onLEDDisconnected rescans instead of reporting a failure;
        // the row is removed before the service disconnects.
        isConnected = false;
        if (mConnectDevice != null) mBluetoothDeviceAdapter.remove(mConnectDevice);
        ApplicationContext.getInstance().getLedService().disconnectDevice();
        mConnectDevice = null;

        // After 500 ms the list is rescanned, the application-wide device is cleared and the LED
        // setter is told to update its works; errors are ignored.
        Observable.timer(500L, TimeUnit.MILLISECONDS)
                .compose(RxScheduler.Obs_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(timer -> {
                    autoRefresh();
                    ApplicationContext.getInstance().setDevice(null);
                    ApplicationContext.getInstance().getLedSetter().updateWorks();
                }, throwable -> {
                });
    }

    private void setBluetooth() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBluetoothDeviceAdapter.setData(new ArrayList<>());
            }
        });
    }

    private void addBluetooth(BluetoothDevice bluetoothDevice) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBluetoothDeviceAdapter.addItem(bluetoothDevice);
            }
        });
    }

    private void setConnected(BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBluetoothDeviceAdapter.setConnected(device);
            }
        });
    }

    private void finishRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.finishRefresh();
            }
        });
    }

    private void autoRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        });
    }
}
