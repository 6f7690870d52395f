/*
 * Wraps an Android BluetoothGatt connection and turns its asynchronous callbacks into blocking
 * calls. Each request starts a GATT operation and then waits on a monitor that the matching
 * callback notifies: the gatt object, the characteristic or descriptor, or a lock condition for
 * RSSI. Read and write callbacks record their status in mResultMap, keyed by the characteristic or
 * descriptor, and the waiting caller removes that entry to tell a finished operation from a
 * timeout. The GATT operations use mBluetoothGatt, which only connectGatt assigns, so
 * connectAndDiscover must succeed first. Listener events report connection changes, service
 * discovery and notifications, and the negotiated MTU payload is published in Constants.MTU.
 */
package com.raltanor.spotled;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.raltanor.spotled.util.Utils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothGattWrapper extends BluetoothGattCallback {

    /**
     * Milliseconds to wait for each read, write, RSSI or discovery callback, and the cap on
     * polling in checkDeviceBusy.
     */
    private static final int DEFAULT_TIMEOUT = 2000;

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBluetoothDevice;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Written by onConnectionStateChange on the Bluetooth callback thread; volatile so the thread
     * waiting in connectGatt reads the new value.
     */
    private volatile boolean mIsConnected = false;
    private volatile int mLastReadRssi = 0;

    private Lock mLock = new ReentrantLock();
    private Condition mRssiCondition = mLock.newCondition();
    /**
     * A key present here means its callback has arrived; the value is the GATT status for that
     * operation.
     */
    private Map<Object, Integer> mResultMap = new ConcurrentHashMap<>();
    private BluetoothGattWrapperListener mListener;

    public BluetoothGattWrapper(Context context) {
        mContext = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    public synchronized void setListener(BluetoothGattWrapperListener listener) {
        this.mListener = listener;
    }

    /**
     * Connects for up to 5 s, requests a 185-byte MTU, waits up to 5 s for onMtuChanged, then runs
     * service discovery. It returns 0 on success and -1 if either the connection or the discovery
     * fails.
     */
    public synchronized int connectAndDiscover(String address) {
        int result = connectGatt(address);
        if (result != 0)
            return result;

        // MTU payload is the requested MTU minus the 3-byte ATT header
        Constants.MTU = requestMtu(185) ? 182 : 20;
        // If onMtuChanged reports success it replaces the value just set. For example, if the peer
        // grants 100, Constants.MTU becomes 97. Without any callback, this waits the full 5 s.
        synchronized (mBluetoothGatt) {
            try {
                mBluetoothGatt.wait(5000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return discoverServices();
    }

    /**
     * Looks up a method named refresh on BluetoothGatt by reflection. Any failure, including a
     * missing method or a null gatt, is printed and yields false.
     */
    public boolean refresh() {
        try {
            Method refreshMethod = BluetoothGatt.class.getMethod("refresh");
            return (Boolean)refreshMethod.invoke(mBluetoothGatt);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns 0 at once when already connected, so a reconnect needs close first to clear
     * mIsConnected. The connection is opened with autoConnect false.
     */
    private synchronized int connectGatt(String address) {
        if (mIsConnected)
            return 0;

        mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
        if (null == mBluetoothDevice)
            return -1;

        mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, this);
        if (null == mBluetoothGatt)
            return -1;

        // wait releases the gatt monitor so onConnectionStateChange can enter it and notify. If
        // the callback fires before the wait begins, the timeout still ends the wait and
        // mIsConnected is checked afterwards.
        synchronized (mBluetoothGatt) {
            try {
                mBluetoothGatt.wait(5000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (mIsConnected)
            return 0;
        mBluetoothGatt.close();
        return -1;
    }

    /**
     * Returns 0 at once when services are already cached. Otherwise it makes up to 5 attempts,
     * each starting discovery and waiting 2 s, so about 10 s at most.
     * onServicesDiscoverDone(false) is sent only when discoverServices() refuses a request.
     */
    private synchronized int discoverServices() {
        if (!mIsConnected)
            return -1;
        if(mListener!=null) mListener.onStartServicesDiscovering();
        synchronized (mBluetoothGatt) {
            if (mBluetoothGatt.getServices().size() > 0) {
                if(mListener!=null) mListener.onServicesDiscoverDone(true);
                return 0;
            }
            for (int i = 0; i < 5; i++) {
                //Check whether have GATT services
                if (mBluetoothGatt.getServices().size() == 0) {
                    if (!mBluetoothGatt.discoverServices()) {
                        if(mListener!=null) mListener.onServicesDiscoverDone(false);
                        return -1;
                    }
                    try {
                        mBluetoothGatt.wait(DEFAULT_TIMEOUT);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mBluetoothGatt.getServices().size() > 0) {
                        if(mListener!=null) mListener.onServicesDiscoverDone(true);
                        return 0;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Does nothing when not connected. It clears mBluetoothDevice and mIsConnected so a later
     * connectGatt builds a fresh connection instead of returning 0 early.
     */
    public synchronized void close() {
        if (!mIsConnected)
            return;
        synchronized (mBluetoothGatt) {
            mBluetoothGatt.notifyAll();
            mBluetoothGatt.close();
        }
        mBluetoothGatt.disconnect();
        mBluetoothDevice = null;
        mIsConnected = false;
    }

    /**
     * UUID.fromString throws IllegalArgumentException on a malformed string, and the gatt returns
     * null when no service has that UUID.
     */
    public BluetoothGattService getService(String uuidStr) {
        return mBluetoothGatt.getService(UUID.fromString(uuidStr));
    }

    public BluetoothGattCharacteristic getCharacteristic(BluetoothGattService service, String uuidStr) {
        return service.getCharacteristic(UUID.fromString(uuidStr));
    }

    public BluetoothGattDescriptor getDescriptor(BluetoothGattCharacteristic characteristic, String uuidStr) {
        return characteristic.getDescriptor(UUID.fromString(uuidStr));
    }

    /**
     * 启动 蓝牙设备指定服务特征的 通知或指示功能
     * @param characteristic
     * @param enabled
     * @return
     */
    public boolean enableCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enabled)) { return false;}

        // When a characteristic offers both notify and indicate, the notify branch below is taken.
        boolean notification = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0;
        boolean indication = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0;
        // Writes the enable or disable value to the client configuration descriptor and waits for
        // the write. Its outcome is not checked, so true only means local registration succeeded.
        BluetoothGattDescriptor dp = getDescriptor(characteristic, "00002902-0000-1000-8000-00805f9b34fb");
        // If the characteristic has no such descriptor, only local registration is done.
        if (dp != null) {
            if (notification) {
                writeDescriptor(dp, enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            } else if (indication) {
                writeDescriptor(dp, enabled ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
        }

        return true;
    }

    /**
     * Returns the last successful reading, initially 0, when the request is refused, times out or
     * is interrupted. Otherwise it waits up to 2 s for onReadRemoteRssi to signal mRssiCondition.
     */
    public int readRssi() {
        mLock.lock();
        try {
            if (!mBluetoothGatt.readRemoteRssi())
                return mLastReadRssi;
            mRssiCondition.await(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
            return mLastReadRssi;
        } catch (InterruptedException e) {
        } finally {
            mLock.unlock();
        }

        return mLastReadRssi;
    }

    /**
     * Splits data into chunks of at most mMTU bytes and writes them in order. For example, 450
     * bytes with mMTU 182 are sent as 182, 182 and 86. It stops at the first failing chunk and
     * returns -1, leaving earlier chunks already sent. Empty data returns 0 without writing, and
     * mMTU must be positive.
     */
    public int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data, int mMTU){
        int dataLength = data.length;
        int offset = 0;
        while(dataLength > 0){
            int sendLength = Math.min(dataLength,mMTU);
            dataLength -= sendLength;
            byte[] sendData = new byte[sendLength];
            System.arraycopy(data, offset, sendData, 0, sendLength);
            int result = writeCharacteristic(characteristic, sendData);
            if(result != 0) {
                return result;
            }
            offset += sendLength;
        }
        return 0;
    }

    /**
     * 电流消耗 传输速率 = > 平衡 CONNECTION_PRIORITY_BALANCED
     */
    public boolean requestConnectionPriorityBalanced(){
        return mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
    }

    /**
     * 电流消耗 传输速率 = > 高 CONNECTION_PRIORITY_HIGH
     */
    public boolean requestConnectionPriorityHigh(){
        return mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
    }

    /**
     * A true result only means the request was started; the granted size arrives later in
     * onMtuChanged.
     */
    public boolean requestMtu(int mtu){
        return mBluetoothGatt.requestMtu(mtu);
    }

    /**
     * Returns 0 once the stack accepts the write; the remote acknowledgement is not awaited. It
     * tries up to 10 times. On Android 12 and later it sleeps 20 ms between tries. Earlier
     * versions poll the gatt's busy flag for up to 2 s, so a refused write can take about 20 s
     * there. Locking the characteristic keeps another thread's setValue from replacing the value
     * between tries.
     */
    public int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        synchronized (characteristic) {
            characteristic.setValue(value);
            Log.e("        - ",Utils.hexToString(value));
            for (int i = 0; i < 10; ++i)
            {
                if (mBluetoothGatt.writeCharacteristic(characteristic))
                    return 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    Utils.sleep(20);
                else
                    checkDeviceBusy();
            }
        }

        return -1;
    }

    /**
     * Returns null if the request is refused or no callback arrives within 2 s. Any callback
     * status counts as an answer, so the returned value is whatever the characteristic holds at
     * that point.
     */
    public byte[] readCharacteristic(BluetoothGattCharacteristic characteristic) {
        synchronized (characteristic) {
            try {
                if (!mBluetoothGatt.readCharacteristic(characteristic))
                    return null;
                characteristic.wait(DEFAULT_TIMEOUT);
            } catch (InterruptedException e) {
            }

            Integer ret = mResultMap.remove(characteristic);
            return (null == ret) ? null : characteristic.getValue();
        }
    }

    /**
     * Returns the callback's GATT status, where 0 is GATT_SUCCESS, or -1 if the request is refused
     * or no callback arrives within 2 s.
     */
    public synchronized int writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value){
        synchronized (descriptor) {
            try {
                descriptor.setValue(value);
                if (!mBluetoothGatt.writeDescriptor(descriptor))
                    return -1;
                descriptor.wait(DEFAULT_TIMEOUT);
            } catch (InterruptedException e) {
            }

            Integer ret = mResultMap.remove(descriptor);
            return (null == ret) ? -1 : ret;
        }
    }

    /**
     * Follows the same request, wait and remove pattern as readCharacteristic, but for a
     * descriptor.
     */
    public synchronized byte[] readDescriptor(BluetoothGattDescriptor descriptor) {
        synchronized (descriptor) {
            try {
                if (!mBluetoothGatt.readDescriptor(descriptor))
                    return null;
                descriptor.wait(DEFAULT_TIMEOUT);
            } catch (InterruptedException e) {
            }

            Integer ret = mResultMap.remove(descriptor);
            return (null == ret) ? null : descriptor.getValue();
        }
    }

    /**
     * Polls every 2 ms until the gatt is no longer busy or 2 s have passed.
     */
    private void checkDeviceBusy() {
        long sysTime = System.currentTimeMillis();
        while ((System.currentTimeMillis() - sysTime < DEFAULT_TIMEOUT) && isDeviceBusy())
            Utils.sleep(2);
    }

    /**
     * Reads the gatt's private mDeviceBusy field through Utils.readField. If reflection fails, the
     * device is reported as not busy, so the retry goes ahead at once.
     */
    private boolean isDeviceBusy() {
        boolean busy = false;
        try {
            busy = (Boolean) Utils.readField(mBluetoothGatt, "mDeviceBusy");
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }

        return busy;
    }

    /**
     * The flag is written before notify so the thread woken in connectGatt reads the new state.
     * notify wakes one waiter on the gatt monitor.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (BluetoothProfile.STATE_CONNECTED == newState) {
            mIsConnected = true;
        } else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
            mIsConnected = false;
            mBluetoothGatt.close();
        }
        if (null == mBluetoothGatt) return;
        synchronized (mBluetoothGatt) {
            mBluetoothGatt.notify();
        }
        if(mListener!=null) mListener.onConnectionStateChange(status,newState);
        Log.e("        - status = ",status+", new State = "+newState);

    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Wakes discoverServices whatever the status; that method then judges success by whether
        // getServices is non-empty.
        synchronized (mBluetoothGatt) {
            mBluetoothGatt.notify();
        }
        List<BluetoothGattService> list = gatt.getServices();
        for (BluetoothGattService s:list) {
            Log.e("        - ", s.getUuid().toString());
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // A failed status leaves the value set in connectAndDiscover unchanged.
        if (BluetoothGatt.GATT_SUCCESS == status)
            Constants.MTU = (mtu - 3);
        synchronized (mBluetoothGatt) {
            mBluetoothGatt.notify();
        }
        Log.e("onMtuChanged","mtu: "+mtu);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The status is stored before notify and under the same monitor, so the woken reader
        // always finds the entry.
        synchronized (characteristic) {
            mResultMap.put(characteristic, status);
            characteristic.notify();
        }
    }
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }
    /**
     * Runs for each notification or indication; the listener must be set before notifications are
     * enabled.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Log.e("BluetoothGattWrapper - ",characteristic.getUuid().toString() + " - " + Utils.hexToString(characteristic.getValue()) + " - " + "[" + System.currentTimeMillis() + "] ");
        mListener.onCharacteristicNotification(characteristic);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        synchronized (descriptor){
            mResultMap.put(descriptor, status);
            descriptor.notify();
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Completes writeDescriptor, including the descriptor writes made by
        // enableCharacteristicNotification.
        synchronized (descriptor) {
            mResultMap.put(descriptor, status);
            descriptor.notify();
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // Signals even on failure so readRssi returns without waiting out its timeout, keeping the
        // previous value.
        mLock.lock();
        try {
            if (status == BluetoothGatt.GATT_SUCCESS)
                mLastReadRssi = rssi;
            mRssiCondition.signalAll();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * 连接状态、服务发现与特征通知的回调
     */
    public interface BluetoothGattWrapperListener{
        /**
         * Called from onCharacteristicChanged on the thread that delivers GATT callbacks.
         */
        void onCharacteristicNotification(BluetoothGattCharacteristic ch);

        void onStartServicesDiscovering();

        /**
         * true when services are present; false only when discovery could not be started.
         */
        void onServicesDiscoverDone(boolean success);

        /**
         * Receives the raw status and BluetoothProfile state after the wrapper has updated its
         * connected flag.
         */
        void onConnectionStateChange(int status, int newState);
    }
}
