/*
 * Drives one LED device over Bluetooth Low Energy through a BluetoothGattWrapper and a
 * CommandExecutor, and acts as the listener for both. connect starts connection and discovery.
 * onServicesDiscoverDone then resolves the command characteristics and sets isAvailable, which
 * gates every write method. Public operations build a command from the shared CommandFactory and
 * run it either bare, or framed by a start-sending notification (whose result becomes the serial
 * number) and an end-sending notification. Notifications from the command or OTA instruction
 * characteristic go back into the executor, and executor progress and completion are forwarded to
 * the LEDListener.
 */
package com.raltanor.spotled;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.raltanor.spotled.cmd.Command;
import com.raltanor.spotled.cmd.CommandFactory;
import com.raltanor.spotled.cmd.CommandExecutor;
import com.raltanor.spotled.cmd.DeviceControlObjectCommand;
import com.raltanor.spotled.cmd.DisconnectCommand;
import com.raltanor.spotled.cmd.EndSendingNotificationCommand;
import com.raltanor.spotled.cmd.PlaylistMaterialOperationObjectCommand;
import com.raltanor.spotled.cmd.PlaylistOperationObjectCommand;
import com.raltanor.spotled.cmd.QueryDeviceAnimationTextReceiveCapabilityCommand;
import com.raltanor.spotled.cmd.QueryDeviceOTAWhetherCompleteCommand;
import com.raltanor.spotled.cmd.QueryDeviceOTAWhetherReadyCommand;
import com.raltanor.spotled.cmd.QueryDeviceObjectCommand;
import com.raltanor.spotled.cmd.QueryDeviceScreenInformationCommand;
import com.raltanor.spotled.cmd.QueryDeviceSingleDataReceptionCapacityCommand;
import com.raltanor.spotled.cmd.QueryDeviceVersionCommand;
import com.raltanor.spotled.cmd.QueryMaterialObjectCommand;
import com.raltanor.spotled.cmd.QueryPlaylistObjectCommand;
import com.raltanor.spotled.cmd.QuerySendBytesNumberCommand;
import com.raltanor.spotled.cmd.SetDataObjectCommand;
import com.raltanor.spotled.cmd.SetOTADataSendCommand;
import com.raltanor.spotled.cmd.StartSendingNotificationCommand;

public class LED implements BluetoothGattWrapper.BluetoothGattWrapperListener, CommandExecutor.CommandExecutionListener {

    /**
     * Service and characteristics for ordinary commands, looked up by these strings in
     * onServicesDiscoverDone.
     */
    private static final String CMD_SERVICE_ID = "0000FF20-0000-1000-8000-00805F9B34FB";
    private static final String CMD_CHARACTERISTIC_ID = "0000FF21-0000-1000-8000-00805F9B34FB";
    private static final String CMD_DATA_CHARACTERISTIC_ID = "0000FF22-0000-1000-8000-00805F9B34FB";

    /**
     * Service and characteristics for firmware OTA, looked up only when discoverFirmwareOTAService
     * is called.
     */
    private static final String CMD_FIRMWARE_OTA_SERVICE_ID = "0000FF10-0000-1000-8000-00805F9B34FB";
    private static final String CMD_FIRMWARE_OTA_INSTRUCTION_CHARACTERISTIC_ID = "0000FF11-0000-1000-8000-00805F9B34FB";
    private static final String CMD_FIRMWARE_OTA_SEND_DATA_CHARACTERISTIC_ID = "0000FF12-0000-1000-8000-00805F9B34FB";

    /**
     * Receives all device events; set it before connect, because the GATT callbacks below call it
     * without a null check.
     */
    private LEDListener listener;

    private BluetoothGattWrapper bluetoothGattWrapper;
    private CommandExecutor cmdExecutor;

    /**
     * Both are resolved in onServicesDiscoverDone, but notifications are enabled only on
     * cmdCharacteristic, and only its notifications reach the executor.
     */
    private BluetoothGattCharacteristic cmdCharacteristic;
    private BluetoothGattCharacteristic cmdDataCharacteristic;

    /**
     * Null until discoverFirmwareOTAService resolves them; both get notifications enabled there,
     * but only instructionCharacteristic notifications are routed to the executor.
     */
    private BluetoothGattCharacteristic instructionCharacteristic;
    private BluetoothGattCharacteristic sendDataCharacteristic;

    /**
     * Set true only after the command service and both its characteristics are found, and cleared
     * on disconnect or close; connect and the four write methods check it.
     */
    private boolean isAvailable = false;

    private String address;

    public void setListener(LEDListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks from LED; onReady reports the discovery outcome, with an empty message in every
     * call made here, and onProgress and onCommandExecutionDone are forwarded from the executor.
     */
    public interface LEDListener {
        void onReady(boolean ready, String message);

        void onConnecting();

        void onConnected();

        void onDisconnected();

        void onCommandExecutionDone(int result);

        void onProgress(int progress);
    }

    /**
     * The executor is given this LED both as its constructor argument and as its listener; nothing
     * connects until connect is called.
     */
    public LED(Context context, String address) {
        this.address = address;
        bluetoothGattWrapper = new BluetoothGattWrapper(context);
        bluetoothGattWrapper.setListener(this);
        cmdExecutor = new CommandExecutor(this);
        cmdExecutor.setListener(this);
    }

    /**
     * Returns -1 without reconnecting once discovery has completed; otherwise it signals
     * onConnecting and returns the wrapper's result, while readiness arrives later through
     * onServicesDiscoverDone.
     */
    public int connect() {
        if (isAvailable) {
            return -1;
        }
        if (listener != null) {
            listener.onConnecting();
        }
        int ret = bluetoothGattWrapper.connectAndDiscover(address);
        System.out.println("connectAndDiscover - " + ret);
        return ret;
    }

    /**
     * Leaves the wrapper field null, so any later call that uses it, connect included, fails;
     * build a new LED instead.
     */
    public void close() {
        bluetoothGattWrapper.close();
        bluetoothGattWrapper = null;
        isAvailable = false;
    }

    /**
     * Returns -1 until onServicesDiscoverDone has set isAvailable, otherwise the wrapper's result
     * for the write, passing Constants.MTU along.
     */
    public int write(byte[] data) {
        if (!isAvailable) {
            return -1;
        }
        return bluetoothGattWrapper.writeCharacteristic(cmdCharacteristic, data, Constants.MTU);
    }

    /**
     * Same gate as write, but targets the command-data characteristic.
     */
    public int dataWrite(byte[] data) {
        if (!isAvailable) {
            return -1;
        }
        return bluetoothGattWrapper.writeCharacteristic(cmdDataCharacteristic, data, Constants.MTU);
    }

    /**
     * Gated on isAvailable, not on OTA discovery, so discoverFirmwareOTAService must have returned
     * 0 first or a null characteristic is passed on.
     */
    public int otaWrite(byte[] data) {
        if (!isAvailable) {
            return -1;
        }
        return bluetoothGattWrapper.writeCharacteristic(instructionCharacteristic, data, Constants.MTU);
    }

    public int otaDataWrite(byte[] data) {
        if (!isAvailable) {
            return -1;
        }
        return bluetoothGattWrapper.writeCharacteristic(sendDataCharacteristic, data, Constants.MTU);
    }

    public boolean requestConnectionPriorityBalanced() {
        return bluetoothGattWrapper.requestConnectionPriorityBalanced();
    }

    public boolean requestConnectionPriorityHigh() {
        return bluetoothGattWrapper.requestConnectionPriorityHigh();
    }

    public boolean requestMtu(int mtu) {
        return bluetoothGattWrapper.requestMtu(mtu);
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void reset() {
        cmdExecutor.reset();
    }

    /**
     * Returns -1 if the OTA service or either characteristic is missing, and 0 after enabling
     * notifications on both; an early return can leave instructionCharacteristic set while
     * sendDataCharacteristic stays null.
     */
    public int discoverFirmwareOTAService() {
        BluetoothGattService services;
        services = bluetoothGattWrapper.getService(CMD_FIRMWARE_OTA_SERVICE_ID);
        if (services == null) {
            return -1;
        }
        instructionCharacteristic = bluetoothGattWrapper.getCharacteristic(services, CMD_FIRMWARE_OTA_INSTRUCTION_CHARACTERISTIC_ID);
        if (instructionCharacteristic == null) {
            return -1;
        }
        sendDataCharacteristic = bluetoothGattWrapper.getCharacteristic(services, CMD_FIRMWARE_OTA_SEND_DATA_CHARACTERISTIC_ID);
        if (sendDataCharacteristic == null) {
            return -1;
        }
        bluetoothGattWrapper.enableCharacteristicNotification(instructionCharacteristic, true);
        bluetoothGattWrapper.enableCharacteristicNotification(sendDataCharacteristic, true);
        return 0;
    }

    /**
     * Device queries skip start/end framing, run through executeNoNotification with a 3000
     * timeout, and return the command so the caller can read more than the result code.
     */
    public QueryDeviceScreenInformationCommand queryDeviceScreenInformation() {
        QueryDeviceScreenInformationCommand cmd;
        CommandFactory factory;

        factory = ApplicationContext.getInstance().getCommandFactory();
        cmd = factory.newQueryDeviceResolutionCommand();
        executeNoNotification(cmd);
        return cmd;
    }

    public QueryDeviceVersionCommand queryDeviceVersion() {
        QueryDeviceVersionCommand cmd;
        CommandFactory factory;

        factory = ApplicationContext.getInstance().getCommandFactory();
        cmd = factory.newQueryDeviceVersionCommand();
        executeNoNotification(cmd);
        return cmd;
    }

    public QueryDeviceSingleDataReceptionCapacityCommand queryDeviceSingleDataReceptionCapacity() {
        QueryDeviceSingleDataReceptionCapacityCommand cmd;
        CommandFactory factory;

        factory = ApplicationContext.getInstance().getCommandFactory();
        cmd = factory.newQueryDeviceSingleDataReceptionCapacityCommand();
        executeNoNotification(cmd);
        return cmd;
    }

    public QueryDeviceAnimationTextReceiveCapabilityCommand queryDeviceAnimationTextReceiveCapability() {
        QueryDeviceAnimationTextReceiveCapabilityCommand cmd;
        CommandFactory factory;

        factory = ApplicationContext.getInstance().getCommandFactory();
        cmd = factory.newQueryDeviceAnimationTextReceiveCapabilityCommand();
        executeNoNotification(cmd);
        return cmd;
    }

    /**
     * Goes through executeData, which frames the command with start and end notifications; that
     * framing result is discarded and the command's own result is returned.
     */
    public int setDataObject(com.raltanor.spotled.cmd.object.Object object) {
        SetDataObjectCommand cmd;
        CommandFactory factory;

        factory = ApplicationContext.getInstance().getCommandFactory();
        cmd = factory.newSetDataObjectCommand();
        cmd.setContent(object);

        executeData(cmd);
        return cmd.getResult();
    }

    public int queryDeviceObject(com.raltanor.spotled.cmd.object.Object object) {
        QueryDeviceObjectCommand cmd;
        CommandFactory factory;

        factory = ApplicationContext.getInstance().getCommandFactory();
        cmd = factory.newQueryDeviceObjectCommand();
        cmd.setContent(object);

        executeData(cmd);
        return cmd.getResult();
    }

    /**
     * Runs straight on the executor with no timeout argument; in execute and executeData its
     * result doubles as the serial number, and a negative value aborts the send.
     */
    public int startSendingNotification(int cmdId, int length) {
        StartSendingNotificationCommand cmd;
        CommandFactory factory;

        factory = ApplicationContext.getInstance().getCommandFactory();
        cmd = factory.newStartSendingNotificationCommand();
        cmd.setContent(cmdId, length);

        cmdExecutor.execute(cmd);
        return cmd.getResult();
    }

    /**
     * execute and executeData pass the same cmdId and length they gave startSendingNotification,
     * plus the serial number it returned.
     */
    public int endSendingNotification(int serialNumber, int cmdId, int length) {
        EndSendingNotificationCommand cmd;
        CommandFactory factory;

        factory = ApplicationContext.getInstance().getCommandFactory();
        cmd = factory.newEndSendingNotificationCommand();
        cmd.setContent(serialNumber, cmdId, length);

        cmdExecutor.execute(cmd);
        return cmd.getResult();
    }

    /**
     * notify false makes execute use a 0 timeout and send the end notification whenever the start
     * succeeded, even if the command result is -1.
     */
    public int disconnect() {
        DisconnectCommand cmd;
        CommandFactory factory;

        factory = ApplicationContext.getInstance().getCommandFactory();
        cmd = factory.newDisconnectCommand();

        execute(cmd, false);

        return cmd.getResult();
    }

    /**
     * execute(cmd) resolves to notify true with a 3000 timeout, so a -1 command result skips the
     * end notification.
     */
    public int playPlaylist(long playlistId, int gatewayId, byte[] name) {
        PlaylistOperationObjectCommand cmd;
        CommandFactory factory;

        factory = ApplicationContext.getInstance().getCommandFactory();
        cmd = factory.newPlaylistOperationObjectCommand();
        cmd.setContent(playlistId, gatewayId, name);

        execute(cmd);
        return cmd.getResult();
    }

    public int playlistMaterial(byte[] name, int operationId, byte[] content) {
        PlaylistMaterialOperationObjectCommand cmd;
        CommandFactory factory;

        factory = ApplicationContext.getInstance().getCommandFactory();
        cmd = factory.newPlaylistMaterialOperationObjectCommand();
        cmd.setContent(name, operationId, content);

        execute(cmd);
        return cmd.getResult();
    }

    /**
     * Returns the command itself rather than its result, so the caller can read more from it than
     * the result code.
     */
    public QueryPlaylistObjectCommand queryPlaylist(long playlistId, int operationId) {
        QueryPlaylistObjectCommand cmd;
        CommandFactory factory;

        factory = ApplicationContext.getInstance().getCommandFactory();
        cmd = factory.newQueryPlaylistObjectCommand();
        cmd.setContent(playlistId, operationId);

        execute(cmd);

        return cmd;
    }

    public int queryMaterial(long materialId, int operationId) {
        QueryMaterialObjectCommand cmd;
        CommandFactory factory;

        factory = ApplicationContext.getInstance().getCommandFactory();
        cmd = factory.newQueryMaterialObjectCommand();
        cmd.setContent(materialId, operationId);
        execute(cmd);
        return cmd.getResult();
    }

    public int deviceControlObject(int operationId) {
        DeviceControlObjectCommand cmd;
        CommandFactory factory;

        factory = ApplicationContext.getInstance().getCommandFactory();
        cmd = factory.newDeviceControlObjectCommand();
        cmd.setContent(operationId);
        execute(cmd);
        return cmd.getResult();
    }

    /**
     * OTA commands skip start/end framing and go through executeOTA; replies on the OTA
     * instruction characteristic reach the executor via onOTANotification.
     */
    public int queryDeviceOTAWhetherReady(int fileSize, int packageLength) {
        QueryDeviceOTAWhetherReadyCommand cmd;
        CommandFactory factory;

        factory = ApplicationContext.getInstance().getCommandFactory();
        cmd = factory.newQueryDeviceOTAWhetherReadyCommand();
        cmd.queryDeviceOTAWhetherReady(fileSize, packageLength);
        cmdExecutor.executeOTA(cmd);
        return cmd.getResult();
    }

    /**
     * A non-zero result is an error code and is returned as is; on 0 the device's byte count is
     * returned, e.g. result 0 with 4096 bytes gives 4096.
     */
    public int querySendBytesNumber() {
        QuerySendBytesNumberCommand cmd;
        CommandFactory factory;

        factory = ApplicationContext.getInstance().getCommandFactory();
        cmd = factory.newQuerySendBytesNumberCommand();
        cmdExecutor.executeOTA(cmd);
        int ret = cmd.getResult();
        if (ret != 0) {
            return ret;
        }
        return cmd.getBytesNumber();
    }

    /**
     * asyn picks the timeout: true gives executeOTA 3000, false gives 0.
     */
    public int setDataSend(byte[] data, boolean asyn) {
        SetOTADataSendCommand cmd;
        CommandFactory factory;

        factory = ApplicationContext.getInstance().getCommandFactory();
        cmd = factory.newSetOTADataSendCommand();
        cmd.setContent(data);
        cmdExecutor.executeOTA(cmd, asyn ? 3000 : 0);

        return cmd.getResult();
    }

    public int queryDeviceOTAWhetherComplete() {
        QueryDeviceOTAWhetherCompleteCommand cmd;
        CommandFactory factory;

        factory = ApplicationContext.getInstance().getCommandFactory();
        cmd = factory.newQueryDeviceOTAWhetherCompleteCommand();
        cmdExecutor.executeOTA(cmd);

        return cmd.getResult();
    }

    @Override
    public void onStartServicesDiscovering() {

    }

    /**
     * Any failure reports onReady(false) and leaves isAvailable false. Only when the service and
     * both characteristics exist does it enable notification and mark the LED available before
     * onReady(true), so writes made from inside onReady succeed.
     */
    @Override
    public void onServicesDiscoverDone(boolean success) {
        if (!success) {
            listener.onReady(false, "");
            return;
        }
        BluetoothGattService services;
        services = bluetoothGattWrapper.getService(CMD_SERVICE_ID);
        if (services == null) {
            listener.onReady(false, "");
            return;
        }
        cmdCharacteristic = bluetoothGattWrapper.getCharacteristic(services, CMD_CHARACTERISTIC_ID);
        if (cmdCharacteristic == null) {
            listener.onReady(false, "");
            return;
        }
        cmdDataCharacteristic = bluetoothGattWrapper.getCharacteristic(services, CMD_DATA_CHARACTERISTIC_ID);
        if (cmdDataCharacteristic == null) {
            listener.onReady(false, "");
            return;
        }
        bluetoothGattWrapper.enableCharacteristicNotification(cmdCharacteristic, true);

        isAvailable = true;
        listener.onReady(true, "");
    }

    /**
     * On disconnect the wrapper is refreshed and isAvailable cleared before onDisconnected runs,
     * so writes from that callback return -1; other states are ignored.
     */
    @Override
    public void onConnectionStateChange(int status, int newState) {
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            listener.onConnected();
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            bluetoothGattWrapper.refresh();
            isAvailable = false;
            listener.onDisconnected();
        }
    }

    /**
     * Matches by reference against the resolved characteristics; notifications from
     * cmdDataCharacteristic, sendDataCharacteristic or any other characteristic are dropped.
     */
    @Override
    public void onCharacteristicNotification(BluetoothGattCharacteristic characteristic) {
        if (characteristic == cmdCharacteristic) {
            onCommandNotification(characteristic);
        } else if (characteristic == instructionCharacteristic) {
            onOTANotification(characteristic);
        }
    }

    @Override
    public void onProgress(int progress) {
        listener.onProgress(progress);
    }

    @Override
    public void onCommandExecutionDone(int result) {
        // 通知给外界
        listener.onCommandExecutionDone(result);
    }

    /**
     * Passes the raw notification bytes to the executor; a null value is ignored.
     */
    private void onCommandNotification(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        if (data == null) {
            return;
        }
        cmdExecutor.handleResponse(data);
    }

    private void onOTANotification(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        if (data == null) {
            return;
        }
        cmdExecutor.handleOTAResponse(data);
    }

    /**
     * All overloads end in execute(cmd, notify, timeout): execute(cmd) means notify true with
     * 3000, and execute(cmd, false) means notify false with 0.
     */
    private int execute(Command cmd) {
        return execute(cmd, 3000);
    }

    private int execute(Command cmd, boolean notify) {
        return execute(cmd, notify, notify ? 3000 : 0);
    }

    private int execute(Command cmd, int timeout) {
        return execute(cmd, true, timeout);
    }

    /**
     * The start notification's result is the serial number, stamped into the command only when it
     * carries command data. With notify set, a -1 command result returns -1 without an end
     * notification; otherwise the end notification's result is returned. Callers report
     * cmd.getResult() instead of this value.
     */
    private int execute(Command cmd, boolean notify, int timeout) {
        int cmdId = cmd.getId();
        int length = cmd.getData().length;
        int serialNumber = startSendingNotification(cmdId, length);
        if (serialNumber < 0) {
            return -1;
        }
        if (cmd.isCommandData()) {
            cmd.setSerialNumber(serialNumber);
        }

        cmdExecutor.execute(cmd, timeout);
        // 发用命令遇到第一个错误，退出
        if (notify && cmd.getResult() == -1) {
            return -1;
        }
        return endSendingNotification(serialNumber, cmdId, length);
    }

    /**
     * Like execute, but hands the command to executeNoWait and never checks its result before the
     * end notification; the serial number is not stamped into the command.
     */
    private int executeData(Command cmd) {
        int cmdId = cmd.getId();
        int length = cmd.getData().length;
        int serialNumber = startSendingNotification(cmdId, length);
        if (serialNumber < 0) {
            return -1;
        }
        cmdExecutor.executeNoWait(cmd);
        return endSendingNotification(serialNumber, cmdId, length);
    }

    /**
     * No start/end framing; a fixed 3000 timeout is used, and the command's own result is
     * returned.
     */
    private int executeNoNotification(Command cmd) {
        cmdExecutor.execute(cmd, 3000);
        return cmd.getResult();
    }
}
