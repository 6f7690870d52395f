/*
 * Scans for BLE advertisements carrying one service UUID, using default scan settings. It passes
 * each match's name, address, signal strength and device object to LEDScannerListener. Filters and
 * settings are built once in the constructor and reused by every startScanning call.
 */
package com.raltanor.spotled;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import java.util.Collections;
import java.util.List;

public class LEDScanner {
    private static final String SERVICE_UUID = "00001812-0000-1000-8000-00805f9b34fb";
    private LEDScannerListener listener;

    public interface LEDScannerListener {
        void onBLEDeviceFound(String deviceName, String deviceAddress, int rssi, BluetoothDevice bluetoothDevice);
    }

    private List<ScanFilter> filters;
    private ScanSettings scanSettings;

    private BluetoothLeScanner leScanner;
    /**
     * Forwards every scan result; the listener must be set before startScanning, since it is
     * called without a null check.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            listener.onBLEDeviceFound(result.getDevice().getName(), result.getDevice().getAddress(), result.getRssi(), result.getDevice());
        }
    };

    public void setListener(LEDScannerListener listener) {
        this.listener = listener;
    }

    public LEDScanner(Context context) {
        BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        leScanner = btManager.getAdapter().getBluetoothLeScanner();
        scanSettings = buildScanSettings();
        filters = buildScanFilters();
    }

    public void startScanning() {
        leScanner.startScan(filters, scanSettings, scanCallback);
    }

    /**
     * Needs the same callback instance that started the scan, which is why the callback is kept in
     * a field.
     */
    public void stopScanning() {
        leScanner.stopScan(scanCallback);
    }

    /**
     * A single filter, so only devices advertising SERVICE_UUID are reported.
     */
    private List<ScanFilter> buildScanFilters() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        builder.setServiceUuid(ParcelUuid.fromString(SERVICE_UUID));
        return Collections.singletonList(builder.build());
    }

    /**
     * Nothing is set on the builder, so the platform's default scan settings apply.
     */
    private ScanSettings buildScanSettings() {
        return new ScanSettings.Builder().build();
    }
}
