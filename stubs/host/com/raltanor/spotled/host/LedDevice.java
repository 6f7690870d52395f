/*
 * Stands in for the LED sign: the Bluetooth LE peripheral the app scans for, connects to and
 * drives (the sign itself is not rebuilt). It plugs into Robolectric's Bluetooth shadows: it
 * advertises service 0x1812 under a name starting with "LED", accepts the GATT connection, offers
 * the command service FF20 (FF21 write+notify, FF22 write) and the OTA service FF10 (FF11, FF12),
 * takes the app's writes and answers in the sign's byte protocol with notifications through the
 * app's own BluetoothGattCallback. It keeps what it was sent so a run or test can read it.
 *
 * Answers come from the sign's own thread, as a phone's Bluetooth stack delivers them from its
 * binder threads; each one waits until the app's writing thread is waiting for it.
 */
package com.raltanor.spotled.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LedDevice {

    public static final UUID CMD_SERVICE = uuid16(0xFF20);
    public static final UUID CMD_CHARACTERISTIC = uuid16(0xFF21);
    public static final UUID CMD_DATA_CHARACTERISTIC = uuid16(0xFF22);
    public static final UUID OTA_SERVICE = uuid16(0xFF10);
    public static final UUID OTA_INSTRUCTION_CHARACTERISTIC = uuid16(0xFF11);
    public static final UUID OTA_DATA_CHARACTERISTIC = uuid16(0xFF12);
    private static final UUID CCCD = uuid16(0x2902);

    /** How long an answer waits for the app's writing thread to start waiting for it. */
    private static final long WAITER_TIMEOUT_MS = 1000;

    public final String address;
    public final String name;

    // ---- what the sign reports (set before the app queries it) ----
    public volatile int rssi = -50;
    public volatile int hardwareType = 0x0101;
    public volatile int hardwareVersion = 0x00010000;
    public volatile int firmwareVersion = 0x00010000;
    public volatile int cols = 32;
    public volatile int rows = 16;
    /** 0x10 mono, 0x80 RGB332, 0xEE RGB565, 0xFF 24 bit, 0x31 lattice RGB. */
    public volatile int colorType = 0x10;
    public volatile int maxFrames = 20;
    public volatile int wordStock = 0;
    /** Frames, characters and storage reported by the animation/text capability query (26). */
    public volatile int animationFrames = 20;
    public volatile int characters = 100;
    public volatile int storageSize = 0;
    /** Bytes after which the sign sends a "continue" before taking more (0 = never pauses). */
    public volatile int receiveBytes = 0;
    /** Status of the playlist query: true answers 0 (playlists supported). */
    public volatile boolean playlistSupport = true;
    public volatile int playlistVersion = 1;
    /** Visible-point mask, one 0/1 per pixel row by row; null means every point is visible. */
    public volatile int[] visiblePoints;
    /** Largest ATT MTU the sign accepts; the app asks for 185. */
    public volatile int maxMtu = 247;
    /** OTA bytes per acknowledged block (answer to 0x51): four of the app's 5 x 182-byte packets. */
    public volatile int otaBlockSize = 3640;

    // ---- state the app changes (also reported back) ----
    public volatile int brightness = 50;
    /** 1 lit, 0 dark, -1: the screen information leaves this byte out. */
    public volatile int lightUp = 1;
    public volatile int playbackRate = -1;
    public volatile int flipState = -1;

    // ---- options for tests ----
    /** Answer the start-sending notification with status 1, so every handshaked send fails. */
    public volatile boolean refuseStart;
    /** Request ids (1, 3, 16, 18, 0x800C, 0x50 ...) the sign never answers. */
    public final Set<Integer> silentFor = ConcurrentHashMap.newKeySet();

    // ---- what the sign received ----
    /** Every complete frame written to FF21, FF22 and FF11, in order. */
    public final List<Frame> received = new CopyOnWriteArrayList<>();
    /** The object of every SetDataObject (0x8004) transfer. */
    public final List<DataObject> objects = new CopyOnWriteArrayList<>();
    /** Operations of DeviceControl (0x80FE): 1 turns the screen off, 2 on. */
    public final List<Integer> controls = new CopyOnWriteArrayList<>();
    public final List<Playlist> playlists = new CopyOnWriteArrayList<>();
    public final List<PlaylistOperation> playlistOperations = new CopyOnWriteArrayList<>();
    public final List<MaterialOperation> materialOperations = new CopyOnWriteArrayList<>();
    /** CRC-16/XMODEM and size announced by the last OTA ready query (0x50), -1 before. */
    public volatile int otaCrc = -1;
    public volatile int otaSize = -1;
    /** True once 0x53 was answered with success (all bytes arrived and the CRC matched). */
    public volatile boolean otaCompleted;
    private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();

    private final ThreadPoolExecutor signThread = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> {
                Thread t = new Thread(r, "led-sign");
                t.setDaemon(true);
                return t;
            });
    private volatile Link link;
    private volatile ScanResult scanResult;
    private int serialCounter;

    public LedDevice(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /**
     * Puts the sign in range of the phone: the adapter knows it by address, its connectGatt leads
     * here, scans started from now on report it at once, and running scans get an advertisement.
     * Bluetooth must be on.
     */
    public LedDevice install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            throw new IllegalStateException("Bluetooth is off: turn the shadow adapter on first");
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setCreatedBond(true);
        shadowDevice.setGattConnectionInterceptor(this::onNewGattConnection);

        scanResult = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), rssi,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
        shadowScanner.addScanResult(scanResult);
        advertise();
        return this;
    }

    /**
     * Advertises once more: every running scan whose filters match gets the result, posted to the
     * main looper as the phone delivers scan results (idle the main looper to see it). A scan
     * reports each sign only when started, or when this is called.
     */
    public void advertise() {
        ScanResult result = scanResult;
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (result == null || scanner == null) {
            return;
        }
        ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
        Handler main = new Handler(Looper.getMainLooper());
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowScanner.getActiveScans()) {
            ScanCallback callback = scan.scanCallback();
            if (callback != null && matches(scan.scanFilters(), result)) {
                main.post(() -> callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result));
            }
        }
    }

    /** True while the app holds an open, connected GATT link to the sign. */
    public boolean isConnected() {
        Link l = link;
        return l != null && l.up();
    }

    /** The firmware bytes received on FF12 since the last OTA ready query. */
    public byte[] firmware() {
        synchronized (firmware) {
            return firmware.toByteArray();
        }
    }

    /** CRC-16/XMODEM (poly 0x1021, init 0, no reflection, no final xor), as the app computes it. */
    public static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    // ------------------------------------------------------------------------------------------
    // records

    /** One complete frame the app wrote. id: short/OTA command id, or the 2-byte id of a long frame. */
    public static final class Frame {
        public final UUID characteristic;
        public final int id;
        public final byte[] data;
        /** Long frames: the trailing checksum matched. Other frames carry none (always true). */
        public final boolean checksumOk;

        Frame(UUID characteristic, int id, byte[] data, boolean checksumOk) {
            this.characteristic = characteristic;
            this.id = id;
            this.data = data;
            this.checksumOk = checksumOk;
        }
    }

    /**
     * A data object: [length 4B][id 2B][content][checksum], followed for the sent object by its
     * nested objects (children, flattened in the order they were sent).
     */
    public static final class DataObject {
        public final int id;
        /** The whole object as sent; for the top object this includes the nested objects. */
        public final byte[] raw;
        public final byte[] content;
        public final boolean checksumOk;
        public final List<DataObject> children;

        DataObject(int id, byte[] raw, byte[] content, boolean checksumOk, List<DataObject> children) {
            this.id = id;
            this.raw = raw;
            this.content = content;
            this.checksumOk = checksumOk;
            this.children = children;
        }
    }

    /** A playlist object (0x17) the app sent. */
    public static final class Playlist {
        public final long mac;
        public final String name;
        public final int time;
        public final int playMode;
        public final int width;
        public final int height;
        public final int taskType;
        public final byte[] taskData;

        Playlist(byte[] c) {
            mac = int8(c, 0);
            int nameLength = int2(c, 8);
            name = new String(c, 10, nameLength * 2, StandardCharsets.UTF_16BE);
            int offset = 10 + nameLength * 2;
            time = int4(c, offset);
            playMode = c[offset + 4] & 0xFF;
            width = c[offset + 5] & 0xFF;
            height = c[offset + 6] & 0xFF;
            taskType = int2(c, offset + 7);
            taskData = Arrays.copyOfRange(c, offset + 9, c.length);
        }
    }

    /** PlaylistOperation (0x800A). */
    public static final class PlaylistOperation {
        public final long playlistId;
        public final int operation;
        public final byte[] data;

        PlaylistOperation(long playlistId, int operation, byte[] data) {
            this.playlistId = playlistId;
            this.operation = operation;
            this.data = data;
        }
    }

    /** PlaylistMaterialOperation (0x8008). */
    public static final class MaterialOperation {
        public final long playlistId;
        public final int index;
        public final byte[] data;

        MaterialOperation(long playlistId, int index, byte[] data) {
            this.playlistId = playlistId;
            this.index = index;
            this.data = data;
        }
    }

    // ------------------------------------------------------------------------------------------
    // GATT link

    private void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        Link l = new Link(gatt, shadowGatt, shadowGatt.getGattCallback());
        shadowGatt.setGattCallback(l);
        link = l;
        Thread caller = Thread.currentThread();
        signThread.execute(() -> {
            // The app waits on the BluetoothGatt for the connection state: answer once it waits.
            awaitWaiting(caller, gatt);
            shadowGatt.notifyConnection(address);
        });
    }

    /** Stands between the shadow BluetoothGatt and the app's callback. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadowGatt;
        final BluetoothGattCallback app;
        final Set<UUID> notifying = ConcurrentHashMap.newKeySet();
        final ByteArrayOutputStream commands = new ByteArrayOutputStream();
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final ByteArrayOutputStream ota = new ByteArrayOutputStream();
        final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
        volatile int mtu = 23;
        Transfer transfer;

        Link(BluetoothGatt gatt, ShadowBluetoothGatt shadowGatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.shadowGatt = shadowGatt;
            this.app = app;
            BluetoothGattService cmd = new BluetoothGattService(CMD_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            cmd.addCharacteristic(characteristic(CMD_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
            cmd.addCharacteristic(characteristic(CMD_DATA_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_WRITE));
            BluetoothGattService otaService = new BluetoothGattService(OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            otaService.addCharacteristic(characteristic(OTA_INSTRUCTION_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
            otaService.addCharacteristic(characteristic(OTA_DATA_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
            for (BluetoothGattService service : new BluetoothGattService[]{cmd, otaService}) {
                shadowGatt.addDiscoverableService(service);
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    characteristics.put(c.getUuid(), c);
                    if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        shadowGatt.allowCharacteristicNotification(c);
                    }
                }
            }
        }

        private BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            return c;
        }

        boolean up() {
            return shadowGatt.isConnected() && !shadowGatt.isClosed();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            ShadowBluetoothDevice shadowDevice = Shadow.extract(g.getDevice());
            shadowDevice.setConnected(newState == BluetoothProfile.STATE_CONNECTED);
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int requested, int status) {
            // The shadow answers at once on the asking thread; the app waits for it afterwards.
            int negotiated = Math.max(23, Math.min(requested, maxMtu));
            Thread caller = Thread.currentThread();
            signThread.execute(() -> {
                awaitWaiting(caller, g);
                mtu = negotiated;
                app.onMtuChanged(g, negotiated, BluetoothGatt.GATT_SUCCESS);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            Thread caller = Thread.currentThread();
            signThread.execute(() -> {
                awaitWaiting(caller, g);
                app.onServicesDiscovered(g, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            UUID uuid = c.getUuid();
            Thread writer = Thread.currentThread();
            signThread.execute(() -> {
                try {
                    onWrite(this, uuid, value, writer);
                } catch (RuntimeException e) {
                    // A malformed frame is left unanswered, as the sign ignores what it cannot read.
                    e.printStackTrace();
                }
            });
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCCD.equals(d.getUuid()) && d.getValue() != null && d.getValue().length > 0) {
                if ((d.getValue()[0] & 0x03) != 0) {
                    notifying.add(d.getCharacteristic().getUuid());
                } else {
                    notifying.remove(d.getCharacteristic().getUuid());
                }
            }
            // The app waits for this answer, which the shadow gives at once on the asking thread.
            Thread caller = Thread.currentThread();
            signThread.execute(() -> {
                awaitWaiting(caller, d);
                app.onDescriptorWrite(g, d, status);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(g, d, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssiValue, int status) {
            app.onReadRemoteRssi(g, rssiValue, status);
        }

        /** Sends one frame as notifications of at most MTU-3 bytes, once the writer waits. */
        void notify(UUID uuid, byte[] frame, Thread writer) {
            awaitWaiting(writer, null);
            BluetoothGattCharacteristic c = characteristics.get(uuid);
            int size = mtu - 3;
            for (int offset = 0; offset < frame.length; offset += size) {
                if (!up() || !notifying.contains(uuid)) {
                    return;
                }
                byte[] chunk = Arrays.copyOfRange(frame, offset, Math.min(frame.length, offset + size));
                c.setValue(chunk);
                app.onCharacteristicChanged(gatt, c, chunk);
            }
        }
    }

    /** One handshaked send: opened by the start notification (1), closed by the end (3). */
    private static final class Transfer {
        final int serial;
        final int cmdId;
        final int length;
        int received;
        /** Answers the sign gives once the transfer is closed. */
        final List<byte[]> afterEnd = new ArrayList<>();

        Transfer(int serial, int cmdId, int length) {
            this.serial = serial;
            this.cmdId = cmdId;
            this.length = length;
        }
    }

    // ------------------------------------------------------------------------------------------
    // the sign's protocol (runs on the sign's thread)

    private void onWrite(Link l, UUID uuid, byte[] value, Thread writer) {
        if (uuid.equals(CMD_CHARACTERISTIC)) {
            l.commands.write(value, 0, value.length);
            byte[] frame;
            while ((frame = take(l.commands, shortFrameLength(l.commands))) != null) {
                received.add(new Frame(uuid, frame[1] & 0xFF, frame, true));
                onCommand(l, frame, writer);
            }
        } else if (uuid.equals(CMD_DATA_CHARACTERISTIC)) {
            Transfer t = l.transfer;
            if (t != null) {
                t.received += value.length;
                int every = receiveBytes;
                if (every > 0 && t.received % every == 0) {
                    byte[] resume = new byte[10];
                    resume[0] = 10;
                    resume[1] = (byte) 0xFF;
                    put2(resume, 2, t.serial);
                    put2(resume, 4, t.cmdId);
                    put4(resume, 6, t.received);
                    LockInfo waitingOn = waitingLock(writer);
                    l.notify(CMD_CHARACTERISTIC, resume, writer);
                    // Let the writer take the resume before a reply could wake it a second time.
                    awaitLeft(writer, waitingOn);
                }
            }
            l.data.write(value, 0, value.length);
            byte[] frame;
            while ((frame = take(l.data, longFrameLength(l.data))) != null) {
                onLongCommand(l, frame, writer);
            }
        } else if (uuid.equals(OTA_INSTRUCTION_CHARACTERISTIC)) {
            l.ota.write(value, 0, value.length);
            byte[] frame;
            while ((frame = take(l.ota, shortFrameLength(l.ota))) != null) {
                int id = (frame[1] & 0xFF) | (frame.length > 2 ? (frame[2] & 0xFF) << 8 : 0);
                received.add(new Frame(uuid, id, frame, true));
                onOta(l, id, frame, writer);
            }
        } else if (uuid.equals(OTA_DATA_CHARACTERISTIC)) {
            int count;
            synchronized (firmware) {
                firmware.write(value, 0, value.length);
                count = firmware.size();
            }
            int block = otaBlockSize;
            if ((block > 0 && count % block == 0) || count == otaSize) {
                l.notify(OTA_INSTRUCTION_CHARACTERISTIC, new byte[]{4, 0x52, 0, (byte) (count <= otaSize ? 0 : 1)}, writer);
            }
        }
    }

    /** Short frames: [len][id][2 bytes][status][fields], len counting the whole frame. */
    private void onCommand(Link l, byte[] frame, Thread writer) {
        int id = frame[1] & 0xFF;
        Transfer t = l.transfer;
        if (t != null && id == (t.cmdId & 0xFF) && t.cmdId < 0x100) {
            t.received += frame.length;
        }
        if (silentFor.contains(id)) {
            return;
        }
        byte[] reply = null;
        switch (id) {
            case 1: {
                int status = refuseStart ? 1 : 0;
                int serial = 0;
                if (status == 0 && frame.length >= 10) {
                    serial = serialCounter = (serialCounter % 0x7FFF) + 1;
                    l.transfer = new Transfer(serial, int2(frame, 4), int4(frame, 6));
                }
                reply = new byte[]{5, 2, 0, 0, (byte) status};
                put2(reply, 2, serial);
                break;
            }
            case 3: {
                int serial = frame.length >= 10 ? int2(frame, 2) : -1;
                boolean complete = t != null && t.serial == serial && frame.length >= 10
                        && t.cmdId == int2(frame, 4) && t.received == int4(frame, 6) && t.length == t.received;
                l.transfer = null;
                reply = new byte[]{5, 4, 0, 0, (byte) (complete ? 0 : 1)};
                put2(reply, 2, Math.max(serial, 0));
                l.notify(CMD_CHARACTERISTIC, reply, writer);
                if (t != null) {
                    for (byte[] later : t.afterEnd) {
                        l.notify(CMD_CHARACTERISTIC, later, writer);
                    }
                }
                return;
            }
            case 5:
                reply = shortReply(6, frame, new byte[0]);
                break;
            case 16: {
                byte[] f = new byte[10];
                put2(f, 0, hardwareType);
                put4(f, 2, hardwareVersion);
                put4(f, 6, firmwareVersion);
                reply = shortReply(17, frame, f);
                break;
            }
            case 18: {
                int lit = lightUp;
                byte[] f = new byte[lit == 0 || lit == 1 ? 9 : 8];
                put2(f, 0, cols);
                put2(f, 2, rows);
                f[4] = (byte) colorType;
                f[5] = (byte) maxFrames;
                f[6] = (byte) brightness;
                f[7] = (byte) wordStock;
                if (f.length > 8) {
                    f[8] = (byte) lit;
                }
                reply = shortReply(19, frame, f);
                break;
            }
            case 20: {
                byte[] f = new byte[4];
                put4(f, 0, receiveBytes);
                reply = shortReply(21, frame, f);
                break;
            }
            case 26: {
                byte[] f = new byte[8];
                put2(f, 0, animationFrames);
                put2(f, 2, characters);
                put4(f, 4, storageSize);
                reply = shortReply(27, frame, f);
                break;
            }
            default:
                break;
        }
        if (reply != null) {
            l.notify(CMD_CHARACTERISTIC, reply, writer);
        }
    }

    private static byte[] shortReply(int id, byte[] request, byte[] fields) {
        byte[] reply = new byte[5 + fields.length];
        reply[0] = (byte) reply.length;
        reply[1] = (byte) id;
        if (request.length >= 4) {
            reply[2] = request[2];
            reply[3] = request[3];
        }
        System.arraycopy(fields, 0, reply, 5, fields.length);
        return reply;
    }

    /**
     * Long frames: [total 4B][id 2B][SN 4B][content][checksum], then (SetDataObject) the object.
     * Replies: [total 4B][reply id 2B][status 2B][SN 4B][payload][checksum].
     */
    private void onLongCommand(Link l, byte[] frame, Thread writer) {
        int total = int4(frame, 0);
        int id = int2(frame, 4);
        byte[] sn = Arrays.copyOfRange(frame, 6, 10);
        byte[] content = Arrays.copyOfRange(frame, 10, total - 1);
        received.add(new Frame(CMD_DATA_CHARACTERISTIC, id, frame, checksumOk(frame, total)));
        if (silentFor.contains(id)) {
            return;
        }
        switch (id) {
            case 0x8000: {
                // Answered once the transfer is closed (the app does not wait for it before the end).
                byte[] reply = int2(content, 0) == 0x10
                        ? objectReply(0x8001, 0, sn, visiblePointObject())
                        : objectReply(0x8001, 1, sn, new byte[0]);
                Transfer t = l.transfer;
                if (t != null) {
                    t.afterEnd.add(reply);
                } else {
                    l.notify(CMD_CHARACTERISTIC, reply, writer);
                }
                break;
            }
            case 0x8004:
                onDataObject(Arrays.copyOfRange(frame, total, frame.length));
                break;
            case 0x8008: {
                MaterialOperation op = new MaterialOperation(int8(content, 0), content[8] & 0xFF,
                        Arrays.copyOfRange(content, 13, 13 + int4(content, 9)));
                materialOperations.add(op);
                l.notify(CMD_CHARACTERISTIC, objectReply(0x8009, 0, sn, new byte[0]), writer);
                break;
            }
            case 0x800A: {
                PlaylistOperation op = new PlaylistOperation(int8(content, 0), content[8] & 0xFF,
                        Arrays.copyOfRange(content, 13, 13 + int4(content, 9)));
                if (op.data.length >= 26 && int2(op.data, 4) == 0x17) {
                    // The playlist object (0x17) the operation hands over.
                    playlists.add(new Playlist(Arrays.copyOfRange(op.data, 6, op.data.length - 1)));
                }
                playlistOperations.add(op);
                byte[] payload = op.operation == 0x30 ? new byte[]{(byte) playlistCount()} : new byte[0];
                l.notify(CMD_CHARACTERISTIC, objectReply(0x800B, 0, sn, payload), writer);
                break;
            }
            case 0x800C: {
                byte[] payload = new byte[0];
                if ((content[8] & 0xFF) == 0x02) {
                    payload = new byte[4];
                    put4(payload, 0, playlistVersion);
                }
                l.notify(CMD_CHARACTERISTIC, objectReply(0x800D, playlistSupport ? 0 : 1, sn, payload), writer);
                break;
            }
            case 0x800E: {
                long playlist = int8(content, 0);
                int index = content[8] & 0xFF;
                boolean stored = false;
                for (MaterialOperation op : materialOperations) {
                    stored |= op.playlistId == playlist && op.index == index;
                }
                l.notify(CMD_CHARACTERISTIC, objectReply(0x800F, stored ? 0 : 1, sn, new byte[0]), writer);
                break;
            }
            case 0x80FE: {
                int operation = int2(content, 0);
                controls.add(operation);
                if (operation == 1) {
                    lightUp = 0;
                } else if (operation == 2) {
                    lightUp = 1;
                }
                l.notify(CMD_CHARACTERISTIC, objectReply(0x80FF, 0, sn, new byte[0]), writer);
                break;
            }
            default:
                break;
        }
    }

    private int playlistCount() {
        Set<Long> ids = new HashSet<>();
        for (Playlist p : playlists) {
            ids.add(p.mac);
        }
        for (MaterialOperation op : materialOperations) {
            ids.add(op.playlistId);
        }
        return ids.size();
    }

    private void onDataObject(byte[] data) {
        if (data.length < 7) {
            return;
        }
        int length = int4(data, 0);
        if (length < 7 || length > data.length) {
            return;
        }
        List<DataObject> children = new ArrayList<>();
        int offset = length;
        while (offset + 7 <= data.length) {
            int childLength = int4(data, offset);
            if (childLength < 7 || offset + childLength > data.length) {
                break;
            }
            byte[] raw = Arrays.copyOfRange(data, offset, offset + childLength);
            children.add(new DataObject(int2(raw, 4), raw, Arrays.copyOfRange(raw, 6, childLength - 1),
                    checksumOk(raw, childLength), Collections.<DataObject>emptyList()));
            offset += childLength;
        }
        byte[] content = Arrays.copyOfRange(data, 6, length - 1);
        DataObject object = new DataObject(int2(data, 4), data, content, checksumOk(data, length),
                Collections.unmodifiableList(children));
        objects.add(object);
        if (content.length == 0) {
            return;
        }
        switch (object.id) {
            case 0x0E:
                brightness = content[0] & 0xFF;
                break;
            case 0x0F:
                flipState = content[0] & 0xFF;
                break;
            case 0x20:
                playbackRate = content[0] & 0xFF;
                break;
            case 0x17:
                if (content.length >= 19) {
                    playlists.add(new Playlist(content));
                }
                break;
            default:
                break;
        }
    }

    /** The ScreenVisiblePoint object (0x10): [width 2B][height 2B][mask, MSB first]. */
    private byte[] visiblePointObject() {
        int width = cols;
        int height = rows;
        int[] points = visiblePoints;
        byte[] mask = new byte[(width * height + 7) / 8];
        for (int i = 0; i < width * height; i++) {
            if (points == null || (i < points.length && points[i] != 0)) {
                mask[i / 8] |= (byte) (0x80 >> (i % 8));
            }
        }
        int length = 4 + 2 + 4 + mask.length + 1;
        byte[] object = new byte[length];
        put4(object, 0, length);
        put2(object, 4, 0x10);
        put2(object, 6, width);
        put2(object, 8, height);
        System.arraycopy(mask, 0, object, 10, mask.length);
        object[length - 1] = checkSum(object, length);
        return object;
    }

    private static byte[] objectReply(int id, int status, byte[] sn, byte[] payload) {
        int total = 12 + payload.length + 1;
        byte[] reply = new byte[total];
        put4(reply, 0, total);
        put2(reply, 4, id);
        put2(reply, 6, status);
        System.arraycopy(sn, 0, reply, 8, 4);
        System.arraycopy(payload, 0, reply, 12, payload.length);
        reply[total - 1] = checkSum(reply, total);
        return reply;
    }

    /** OTA frames on FF11: [len][id low][id high][content]; replies [len][id][0][status ...]. */
    private void onOta(Link l, int id, byte[] frame, Thread writer) {
        if (silentFor.contains(id)) {
            return;
        }
        byte[] reply = null;
        switch (id) {
            case 0x50:
                if (frame.length >= 8) {
                    otaCrc = int2(frame, 3);
                    otaSize = ((frame[5] & 0xFF) << 16) | ((frame[6] & 0xFF) << 8) | (frame[7] & 0xFF);
                    otaCompleted = false;
                    synchronized (firmware) {
                        firmware.reset();
                    }
                }
                reply = new byte[]{4, 0x50, 0, (byte) (frame.length >= 8 ? 0 : 1)};
                break;
            case 0x51:
                reply = new byte[]{5, 0x51, 0, 0, 0};
                put2(reply, 3, otaBlockSize);
                break;
            case 0x53: {
                byte[] bytes = firmware();
                boolean ok = bytes.length == otaSize && crc16(bytes) == otaCrc;
                otaCompleted = ok;
                reply = new byte[]{4, 0x53, 0, (byte) (ok ? 0 : 1)};
                break;
            }
            default:
                break;
        }
        if (reply != null) {
            l.notify(OTA_INSTRUCTION_CHARACTERISTIC, reply, writer);
        }
    }

    // ------------------------------------------------------------------------------------------
    // helpers

    /** Flags, complete list of 16-bit service UUIDs (0x1812), complete local name. */
    private byte[] advertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x12, 0x18}, 0, 7);
        adv.write(nameBytes.length + 1);
        adv.write(0x09);
        adv.write(nameBytes, 0, nameBytes.length);
        return adv.toByteArray();
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /** Length of the next short (1-byte length) frame, 0 if not known yet, -1 if malformed. */
    private static int shortFrameLength(ByteArrayOutputStream buffer) {
        if (buffer.size() == 0) {
            return 0;
        }
        int length = buffer.toByteArray()[0] & 0xFF;
        return length < 2 ? -1 : length;
    }

    /** Length of the next long frame including a SetDataObject's object; 0 if not known yet. */
    private static int longFrameLength(ByteArrayOutputStream buffer) {
        if (buffer.size() < 10) {
            return 0;
        }
        byte[] b = buffer.toByteArray();
        int total = int4(b, 0);
        if (total < 11) {
            return -1;
        }
        if (int2(b, 4) == 0x8004) {
            if (b.length < 14) {
                return 0;
            }
            return total + int4(b, 10);
        }
        return total;
    }

    /** Takes a complete frame of the given length off the buffer; a malformed start drops it all. */
    private static byte[] take(ByteArrayOutputStream buffer, int length) {
        if (length < 0) {
            buffer.reset();
            return null;
        }
        if (length == 0 || buffer.size() < length) {
            return null;
        }
        byte[] all = buffer.toByteArray();
        buffer.reset();
        buffer.write(all, length, all.length - length);
        return Arrays.copyOf(all, length);
    }

    /** The app's checksum over data[0..length) with the last byte counted as 0. */
    private static byte checkSum(byte[] data, int length) {
        int sum = 0;
        for (int i = 0; i < length - 1; i++) {
            sum += data[i] & 0xFF;
        }
        if (sum > 255) {
            sum = -(sum & 0xFF);
        }
        return (byte) (sum & 0xFF);
    }

    private static boolean checksumOk(byte[] data, int length) {
        return length >= 1 && length <= data.length && checkSum(data, length) == data[length - 1];
    }

    /** Waits until thread t waits on monitor (any monitor when null), or the timeout passes. */
    private static void awaitWaiting(Thread t, Object monitor) {
        long end = System.currentTimeMillis() + WAITER_TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            LockInfo lock = waitingLock(t);
            if (lock == null && !t.isAlive()) {
                return;
            }
            if (lock != null && (monitor == null || lock.getIdentityHashCode() == System.identityHashCode(monitor))) {
                return;
            }
            sleep();
        }
    }

    /** Waits until thread t no longer waits on the given lock (it took what woke it). */
    private static void awaitLeft(Thread t, LockInfo lock) {
        if (lock == null) {
            return;
        }
        long end = System.currentTimeMillis() + WAITER_TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            LockInfo now = waitingLock(t);
            if (now == null || now.getIdentityHashCode() != lock.getIdentityHashCode()) {
                return;
            }
            sleep();
        }
    }

    /** The monitor thread t is waiting on in Object.wait, or null. */
    @SuppressWarnings("deprecation")
    private static LockInfo waitingLock(Thread t) {
        ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(t.getId());
        if (info == null) {
            return null;
        }
        Thread.State state = info.getThreadState();
        if (state != Thread.State.WAITING && state != Thread.State.TIMED_WAITING) {
            return null;
        }
        return info.getLockInfo();
    }

    private static void sleep() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static UUID uuid16(int value) {
        return UUID.fromString(String.format("0000%04X-0000-1000-8000-00805F9B34FB", value));
    }

    private static int int2(byte[] b, int offset) {
        return ((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF);
    }

    private static int int4(byte[] b, int offset) {
        return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16) | ((b[offset + 2] & 0xFF) << 8) | (b[offset + 3] & 0xFF);
    }

    private static long int8(byte[] b, int offset) {
        return ((long) int4(b, offset) << 32) | (int4(b, offset + 4) & 0xFFFFFFFFL);
    }

    private static void put2(byte[] b, int offset, int value) {
        b[offset] = (byte) (value >> 8);
        b[offset + 1] = (byte) value;
    }

    private static void put4(byte[] b, int offset, int value) {
        b[offset] = (byte) (value >> 24);
        b[offset + 1] = (byte) (value >> 16);
        b[offset + 2] = (byte) (value >> 8);
        b[offset + 3] = (byte) value;
    }
}
