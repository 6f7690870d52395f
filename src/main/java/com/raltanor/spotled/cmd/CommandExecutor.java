/*
 * Sends commands over the LED connection and matches asynchronous replies back to them. execute
 * and executeOTA store the command in currentCmd and let write split its frame into MTU-sized
 * chunks, pausing for device flow control. They then wait on the command object until
 * handleResponse or handleOTAResponse delivers a reply and calls notify. handleResponse
 * reassembles fragments into frames and hands a frame whose id matches currentCmd to that command.
 * Other ids go to pause, continue, object and brightness handlers that update ApplicationContext.
 */
package com.raltanor.spotled.cmd;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.Event;
import com.raltanor.spotled.LED;
import com.raltanor.spotled.bytesdecoder.LengthFieldBasedBytesDecoder;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.util.Utils;

import org.greenrobot.eventbus.EventBus;

public class CommandExecutor {
    private LED led;
    /**
     * Set by checkWait while the writing thread is blocked awaiting a continue message, and read
     * from the response thread.
     */
    private volatile boolean isWaitNotification = false;
    /**
     * True while a multi-fragment object reply is being reassembled, so later fragments go to
     * objectDecoder even without an object id in their own bytes.
     */
    private volatile boolean isObject = false;
    /**
     * Highest percentage already reported; the listener only hears strictly larger values until
     * reset clears it.
     */
    private int commandExecutionPercents = 0;
    /**
     * Running byte count for progress, also used by handleSetDataObject to decide whether a
     * transfer with a -1 result still counts as complete.
     */
    private int dataLength;

    /**
     * Short replies carry a 1-byte length at offset 0; object replies use a 4-byte length and a
     * larger buffer.
     */
    private LengthFieldBasedBytesDecoder decoder = new LengthFieldBasedBytesDecoder(256,0,1);
    private LengthFieldBasedBytesDecoder objectDecoder = new LengthFieldBasedBytesDecoder(1024,0,4);
    private volatile boolean isOTA = false;
    /**
     * Monitor for both the final reply and the flow-control waits inside write, so a single notify
     * wakes whichever wait is pending.
     */
    private Command currentCmd;
    private Object lock = new Object();
    private CommandExecutionListener listener;

    public void setListener(CommandExecutionListener listener) {
        this.listener = listener;
    }

    public CommandExecutor(LED led) {
        this.led = led;
    }

    public int execute(Command cmd) {
        return execute(cmd, 3 * 1000);
    }

    /**
     * With no wait, the returned result stays -1 unless a reply was set while write was running.
     */
    public int executeNoWait(Command cmd) {
        return execute(cmd,0);
    }

    public int execute(Command cmd, int time) {
        currentCmd = cmd;
            synchronized (currentCmd) {
                try {
                    isOTA = false;
                    int result = write(currentCmd);
                    // A failed chunk write is reported to the listener as -1, and the shared
                    // offset is cleared before returning.
                    if (result != 0) {
                        onCommandExecutionDone(currentCmd.getId(),-1);
                        cancelWait();
                        return -1;
                    }

                    if (time > 0) {
                        // wait releases the monitor so the response thread can enter
                        // synchronized(currentCmd), set the reply and notify; on timeout the
                        // result keeps its prior value, initially -1.
                        currentCmd.wait(time);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        // Runs after the monitor is released, whether a reply came or the wait timed out.
        onCommandExecutionDone(currentCmd.getId(),currentCmd.getResult());

        return currentCmd.getResult();
    }

    public int executeOTA(Command cmd) {
        return executeOTA(cmd, 10 * 1000);
    }

    /**
     * Unlike execute, this sets isOTA, which lengthens the pause between chunks and turns off
     * receiveBytes pacing, and it never calls the listener.
     */
    public int executeOTA(Command cmd, int time) {
        currentCmd = cmd;
        synchronized (currentCmd) {
            try {
                isOTA = true;
                int result = write(currentCmd);
                if (result != 0) {
                    return -1;
                }

                if (time > 0) {
                    currentCmd.wait(time);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return currentCmd.getResult();
    }

    public void handleResponse(byte[] data) {
        byte[] bytes = getResponseData(data);
        // Null means the frame is still incomplete; the fragment stays buffered in the decoder for
        // the next call.
        if(bytes == null || bytes.length == 0) {
            return;
        }

        // With no command in flight the frame is dropped and object mode ends.
        if(currentCmd == null) {
            isObject = false;
            return;
        }

        // Called while isObject may still be true, so an object frame takes its id from bytes 4-5;
        // object mode is cleared only afterwards.
        int id = getResponseId(bytes);
        isObject = false;

        // A reply to the current command is stored and wakes the thread waiting in execute or in
        // waitNotification.
        if(currentCmd.isAvailableResponse(id)) {
            synchronized (currentCmd) {
                currentCmd.setResponse(bytes);
                currentCmd.notify();
            }

            return;
        }

        // Ids that do not match currentCmd are handled as unsolicited device messages.
        if(id == Constants.CMD_PAUSE_DATA_TRANSMISSION) {
            pauseDataTransmission(bytes);

        }else if(id == Constants.CMD_CONTINUE_DATA_TRANSMISSION) {
            continueDataTransmission(bytes);

        } else if(id == Constants.CMD_DEVICE_REPORTING_DATA_OBJECT) {
            // ignored
        } else if(id == Constants.CMD_QUERY_DEVICE_OBJECT_RESPONSE) {
            queryDeviceObjectResponse(bytes);

        }else if(id == 19) {
            setLightUp(bytes);
        }
    }

    /**
     * These replies bypass the decoders, so each call must carry a whole frame with the id in byte
     * 1.
     */
    public void handleOTAResponse(byte[] data) {
        if(currentCmd == null) {
            return;
        }

        if(!currentCmd.isAvailableResponse(data[1])) {
            return;
        }

        synchronized (currentCmd) {
            currentCmd.setResponse(data);
            currentCmd.notify();
        }
    }

    public void reset() {
        dataLength = 0;
        commandExecutionPercents = 0;
    }

    /**
     * Sends the frame in chunks of at most MTU bytes; writeEndPos counts the bytes still to send,
     * not an end index. Example: a 1000-byte frame with MTU 200 and receiveBytes 400 sends 200 and
     * 200, then waits in checkWait. A continue message with offset 400 resumes at byte 400 with
     * 600 bytes left.
     */
    private int write(Command cmd) {
        // Clears leftover flow-control state from a previous command before the first chunk.
        cancelWait();
        int cmdId = cmd.getId();

        byte[] data = cmd.getData();
        int writeStartPos = 0;
        int writeEndPos = data.length;

        while (writeEndPos > 0) {
            int min = Math.min(writeEndPos, com.raltanor.spotled.Constants.MTU);
            writeEndPos -= min;

            byte[] writeData = new byte[min];
            System.arraycopy(data, writeStartPos, writeData, 0, min);

            int result = write(cmd, writeData);
            if(result != 0) {
                return result;
            }

            writeStartPos += min;

            // With no total transfer size set, progress gets the cumulative position; otherwise it
            // gets this chunk's size, which onProgress accumulates.
            onProgress(cmdId,ApplicationContext.getInstance().getSendDataLength() <= 0 ? writeStartPos : min,data.length);

            // OTA chunks are spaced 20 ms apart, others 5 ms.
            Utils.sleep(isOTA ? 20 : 5);
            checkWait(writeStartPos);

            // -2: device asked to abort the transmission
            int offsetPosition = ApplicationContext.getInstance().getOffsetPosition();
            if(offsetPosition == -2) {
                return -1;
            }
            // Only after a wait: an offset of 0 or -1 means no positive resume offset was
            // received, so the send fails; a positive offset restarts from that byte.
            if(isWaitNotification) {
                if(offsetPosition <= 0) {
                    return -1;
                }
                writeEndPos = data.length - offsetPosition;
                cancelWait();
                writeStartPos = offsetPosition;
            }
        }

        return 0;
    }

    /**
     * On non-OTA transfers, blocks the writer after every receiveBytes bytes, or whenever a pause
     * message has set the offset to -1; a receiveBytes of 0, or no device, turns off the periodic
     * wait.
     */
    private void checkWait(int writeStartPos) {
        Device device = ApplicationContext.getInstance().getDevice();
        int receiveBytes = device == null ? 0 : device.getReceiveBytes();
        if(receiveBytes != 0 && writeStartPos % receiveBytes == 0 && !isOTA) {
            isWaitNotification = true;
            waitNotification();
        } else {
            if(ApplicationContext.getInstance().getOffsetPosition() == -1) {
                isWaitNotification = true;
                waitNotification();
            }
        }
    }

    /**
     * Offset 0 is the neutral value that neither pauses nor aborts.
     */
    private void cancelWait() {
        isWaitNotification = false;
        ApplicationContext.getInstance().setOffsetPosition(0);
    }

    /**
     * Reenters the currentCmd monitor already held by execute; wait releases it for up to 10 s,
     * until continueDataTransmission or a reply calls notify.
     */
    private void waitNotification() {
        try {
            synchronized (currentCmd) {
                currentCmd.wait(10 * 1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * characteristic values 1, 2 and 3 each pick a specific LED write method; any other value uses
     * led.write.
     */
    private int write(Command cmd, byte[] data) {
        if(cmd.getCharacteristic() == 1) {
            return led.dataWrite(data);
        } else if(cmd.getCharacteristic() == 2) {
            return led.otaWrite(data);
        } else if(cmd.getCharacteristic() == 3) {
            return led.otaDataWrite(data);
        } else {
            return led.write(data);
        }
    }

    private void pauseDataTransmission(byte[] data) {
        // Byte 7 of the pause frame: 0 becomes -1, which makes checkWait block the writer; any
        // other value becomes -2.
        int offsetPosition = data[7] & 0xFF;
        offsetPosition = offsetPosition == 0 ? -1 : -2;

        ApplicationContext.getInstance().setOffsetPosition(offsetPosition);
    }

    private void continueDataTransmission(byte[] data) {
        System.out.println("CMD_CONTINUE_DATA_TRANSMISSION isWaitNotification = " + isWaitNotification);
        // When the writer is not already waiting, the offset is set to -1 first, so a checkWait
        // that runs during the 20 ms sleep blocks and is then released by the notify below.
        if(!isWaitNotification) {
            ApplicationContext.getInstance().setOffsetPosition(-1);
            Utils.sleep(20);
        }

        // The frame names the command being resumed at bytes 4-5 and gives the resume offset at
        // bytes 6-9.
        int cmdId = Utils.getTwoBytesData(data, 4);

        if(currentCmd == null) {
            return;
        }

        if(!currentCmd.isAvailableResponse(cmdId)) {
            return;
        }

        synchronized (currentCmd) {
            int offsetPosition = Utils.getFourBytesData(data, 6);
            ApplicationContext.getInstance().setOffsetPosition(offsetPosition);

            currentCmd.notify();
        }
    }

    /**
     * Only the raw fragment is checked, so the first fragment of an object reply must carry its id
     * at bytes 4-5; isObject then keeps the following fragments on objectDecoder.
     */
    private byte[] getResponseData(byte[] data) {
        byte[] bytes;

        if(isDataObjectResponseId(data)) {
            objectDecoder.write(data);
            isObject = true;
            bytes = objectDecoder.getAvailableBytes();
        } else {
            decoder.write(data);
            bytes = decoder.getAvailableBytes();
        }
        return bytes;
    }

    private int getResponseId(byte[] data) {
        if(isObject) {
            return Utils.getTwoBytesData(data,4);
        }
        int cmdId = currentCmd.getId();

        // For command-data frames and transfer-control commands, byte 1 is used even if bytes 4-5
        // look like an object id.
        if(currentCmd.isCommandData() || cmdId == Constants.CMD_PAUSE_DATA_TRANSMISSION
                || cmdId == Constants.CMD_CONTINUE_DATA_TRANSMISSION || cmdId == Constants.CMD_SET_DATA_OBJECT) {
            return data[1];
        } else if(isDataObjectResponseId(data)){
            return Utils.getTwoBytesData(data,4);
        }
        return data[1];
    }

    private boolean isDataObjectResponseId(byte[] data) {
        if(isObject) {
            return true;
        }

        if(data.length < 6) {
            return false;
        }
        int id = Utils.getTwoBytesData(data,4);
        return (id == Constants.CMD_QUERY_PLAYLIST_OBJECT_RESPONSE
                || id == Constants.CMD_QUERY_MATERIAL_OBJECT_RESPONSE
                || id == Constants.CMD_PLAYLIST_MATERIAL_OPERATION_OBJECT_RESPONSE
                || id == Constants.CMD_PLAYLIST_OPERATION_OBJECT_RESPONSE
                || id == Constants.CMD_QUERY_DEVICE_OBJECT_RESPONSE
                || id == Constants.CMD_DEVICE_CONTROL_OBJECT_RESPONSE);
    }

    private void lockWait() {
        new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        lock.wait(30 * 1000);
                    }
                    System.out.println("111");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Bytes 12-15 are read and discarded; the object id sits at bytes 16-17.
     */
    private void queryDeviceObjectResponse(byte[] data) {
        if(data.length < 18) {
            return;
        }
        int pos = 12;

        Utils.getFourBytesData(data, pos);
        pos += 4;

        int objectId = Utils.getTwoBytesData(data, pos);

        if(objectId == Constants.ID_SCREEN_VISIBLE_POINT) {
            int[] ints = getLatticeData(data);
            if(ints == null) {
                return;
            }
            Device device = ApplicationContext.getInstance().getDevice();
            // A screen-visible-point object replaces the device's shape data with the decoded
            // lattice.
            device.setShapeData(ints);
            ApplicationContext.getInstance().setDevice(device);
        }
    }

    private void setLightUp(byte[] data) {
        if(data.length < 14) {
            return;
        }
        int brightness = data[13] & 0xff;
        ApplicationContext.getInstance().getDevice().setLightUp(brightness);

        Event event = new Event();
        event.setMode("light");
        EventBus.getDefault().post(event);

    }

    /**
     * Width is at bytes 18-19 and height at 20-21, followed by a bitmap with one bit per point.
     * Example: 16 by 8 gives 128 points from 16 bytes at index 22, each byte expanded by
     * Utils.byteToBit2 into 8 ints. For 10 by 3, 30 points need 3 bytes, so only 24 values are
     * filled and the last 6 stay 0.
     */
    private int[] getLatticeData(byte[] data) {
        if(data.length < 22) {
            return null;
        }
        int widthLattice = Utils.getTwoBytesData(data, 18);
        int heightLattice = Utils.getTwoBytesData(data, 20);
        if(widthLattice < 0 || heightLattice < 0) {
            return null;
        }
        // Multiplying as long keeps a large width times height from overflowing before the size
        // check.
        long latticeCount = (long) widthLattice * heightLattice;
        if(latticeCount / 8 > data.length - 22) {
            return null;
        }
        int latticeNum = (int) latticeCount;
        int byteNum = latticeNum / 8;

        byte[] latticeBytes = new byte[byteNum];
        System.arraycopy(data, 22, latticeBytes, 0, byteNum);
        int[] latticeValue = new int[latticeNum];

        for (int i = 0; i < latticeBytes.length; i++) {
            int[] value = Utils.byteToBit2(latticeBytes[i]);
            System.arraycopy(value, 0, latticeValue, i * 8, 8);
        }

        return latticeValue;
    }

    /**
     * Example with a total size of 1000 and 200-byte chunks: the accumulated count gives 20, 40,
     * 60, 80, then 100 capped to 99. Without a total size, the percentage is position over frame
     * length and can reach 100.
     */
    private void onProgress(int cmdId,int dataLen,int totalDataLen) {
        if(cmdId != Constants.CMD_SET_DATA_OBJECT && !isPlaylist(cmdId)) {
            return;
        }

        int sendDataLength = ApplicationContext.getInstance().getSendDataLength();

        boolean isWrite = sendDataLength <= 0;

        int total = isWrite ? totalDataLen : sendDataLength;

        if(!isWrite) {
            dataLen += this.dataLength;
        }
        this.dataLength = dataLen;

        // Multiplying in long keeps dataLen * 100 from overflowing int.
        int percent = (int) (dataLen * 100L / total);
        if(!isWrite) {
            percent = Math.min(percent,99);
        }
        if(percent > commandExecutionPercents) {
            System.out.println("percent = " + percent);
            commandExecutionPercents = percent;
            listener.onProgress(commandExecutionPercents);
        }
    }

    /**
     * Only set-data-object and playlist commands produce completion callbacks.
     */
    private void onCommandExecutionDone(int cmdId,int result) {
        if(cmdId == Constants.CMD_SET_DATA_OBJECT) {
            handleSetDataObject(result);

        }else if(isPlaylist(cmdId)) {
            handlePlaylist(result);
        }
    }

    private void handleSetDataObject(int result) {
        // A -1 result, from a failed write or a missing reply, counts as success when the
        // accumulated bytes reached the expected total; for word-stock objects the listener is not
        // called at all.
        if(result == -1) {
            int objectId = ((SetDataObjectCommand)currentCmd).getObjectId();
            if(objectId == Constants.ID_WORD_STOCK) {
                return;
            }

            int sendDataLength = ApplicationContext.getInstance().getSendDataLength();
            result = dataLength >= sendDataLength ? 0 : -1;
        }
        listener.onCommandExecutionDone(result);
    }

    /**
     * When a total transfer size is set, completion is not reported here.
     */
    private void handlePlaylist(int result) {
        int sendDataLength = ApplicationContext.getInstance().getSendDataLength();
        if(sendDataLength <= 0) {
            listener.onCommandExecutionDone(result);
        }
    }

    private boolean isPlaylist(int cmdId) {
        return cmdId == Constants.CMD_QUERY_MATERIAL_OBJECT || cmdId == Constants.CMD_QUERY_PLAYLIST_OBJECT
                || cmdId == Constants.CMD_PLAYLIST_MATERIAL_OPERATION_OBJECT || cmdId == Constants.CMD_PLAYLIST_OPERATION_OBJECT;
    }

    /**
     * Both callbacks run on the thread that called execute, and listener must be set before a
     * data-object or playlist command is executed.
     */
    public interface CommandExecutionListener {
        void onProgress(int percent);

        void onCommandExecutionDone(int result);
    }
}
