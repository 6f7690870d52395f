/*
 * Runs as the long-lived holder of the single LED connection. It creates the LED object for a
 * Bluetooth address, connects it on a worker thread, and relays the LED's callbacks to registered
 * LEDServiceListener objects on the main thread. On creation it also builds the database-backed
 * managers and the LEDSetter, and publishes them through ApplicationContext along with itself. The
 * LED itself is published there only once it reports ready. A broadcast receiver watches the
 * phone's Bluetooth adapter. Switching the adapter off runs the same teardown as an LED
 * disconnect: remove the bond, clear led, address and bluetoothDevice, and notify listeners.
 */
package com.raltanor.spotled.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ServiceLifecycleDispatcher;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.LED;
import com.raltanor.spotled.LEDSetter;
import com.raltanor.spotled.R;
import com.raltanor.spotled.activity.MainActivity;
import com.raltanor.spotled.db.DBHelper;
import com.raltanor.spotled.db.FontDao;
import com.raltanor.spotled.db.PlaylistDao;
import com.raltanor.spotled.db.UserDao;
import com.raltanor.spotled.db.WorksDao;
import com.raltanor.spotled.manager.FontManager;
import com.raltanor.spotled.manager.PlaylistManager;
import com.raltanor.spotled.manager.UserManager;
import com.raltanor.spotled.manager.WorksManager;
import com.raltanor.spotled.util.Utils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 服务，用于管理led连接和监听手机蓝牙状态
 */
public class LEDService extends Service implements LED.LEDListener, LifecycleOwner {

    private final String TAG = "LEDService";

    /**
     * True from the moment initLED(String) starts its worker thread until led.connect() returns
     * there; a second initLED(String) call returns early while it is set.
     */
    private final AtomicBoolean isConnectionInProgress = new AtomicBoolean(false);

    /**
     * Current LED session. Set by initLED(String), published to ApplicationContext only once
     * onReady reports ready, and cleared to null by disconnect().
     */
    private LED led;

    /**
     * Used both to create the notification channel and as the channel id on the foreground
     * notification, so on Android O and later the two must match.
     */
    private final String notificationId = "spotled";
    private final String notificationName = "spotledservice";

    /**
     * The platform device for the current session. It is the already connected LED if
     * Utils.getConnectedLED() found one, otherwise the remote device looked up from the address
     * passed to initLED(String).
     */
    private BluetoothDevice bluetoothDevice;

    private String address;

    private  ServiceLifecycleDispatcher  serviceLifecycleDispatcher = new ServiceLifecycleDispatcher(this);

    /**
     * Main-thread handler. Every listener notification and the delayed stopForeground run through
     * it, so listeners are called on the main thread even when the LED reports from a worker
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Guarded by synchronizing on the set itself. Being a HashSet, it keeps one entry per
     * listener, so adding the same listener twice has no extra effect.
     */
    private Set<LEDServiceListener> listenerList = new HashSet<>();

    private BinderImpl binder = new BinderImpl();


    /**
     * Returned by onBind so that clients bound in the same process can call the service's public
     * methods directly.
     */
    public class BinderImpl extends Binder {

        public LEDService getService() {
            return LEDService.this;
        }
    }

    public void addListener( LEDServiceListener listener ) {
        synchronized ( listenerList ) {
            listenerList.add( listener );
        }
    }

    public void removeListener( LEDServiceListener listener ) {
        synchronized ( listenerList ) {
            listenerList.remove( listener );
        }
    }

    /**
     * Each notify method posts one runnable that walks the listener set under its lock, so
     * callbacks arrive on the main thread in the order the notify calls were made.
     */
    private void notifyConnecting() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized ( listenerList ) {
                    for ( LEDServiceListener listener : listenerList ) {
                        listener.onLEDConnecting();
                    }
                }
            }
        });
    }

    private void notifyConnected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized ( listenerList ) {
                    for ( LEDServiceListener listener : listenerList ) {
                        listener.onLEDConnected();
                    }
                }
            }
        });
    }

    private void notifyDisconnected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized ( listenerList ) {
                    for ( LEDServiceListener listener : listenerList ) {
                        listener.onLEDDisconnected();
                    }
                }
            }
        });
    }

    private void notifyProgress(final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized ( listenerList ) {
                    for ( LEDServiceListener listener : listenerList ) {
                        listener.onProgress(percent);
                    }
                }
            }
        });
    }

    private void notifyCommandExecutionDone(final int ret) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized ( listenerList ) {
                    for ( LEDServiceListener listener : listenerList ) {
                        listener.onCommandExecutionDone(ret);
                    }
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onCreate already registers this instance; this only fills the slot if it is empty when a
        // start command arrives.
        if (ApplicationContext.getInstance().getLedService() == null) {
            ApplicationContext.getInstance().setLedService(this);
        }

        serviceLifecycleDispatcher.onServicePreSuperOnStart();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        serviceLifecycleDispatcher.onServicePreSuperOnCreate();
        super.onCreate();
        createNotificationChannel();
        // Posts the notification and enters the foreground state; stopForeground() below removes
        // it again one second later.
        startForeground(1, getNotification());
        stopForeground();
        registerReceiver();
        initManager();
        initSetter();
        ApplicationContext.getInstance().setLedService(this);
    }


    @Override
    public void onDestroy() {
        serviceLifecycleDispatcher.onServicePreSuperOnDestroy();
        super.onDestroy();
        // The receiver registered in onCreate is unregistered first so that no later adapter event
        // runs onDisconnected on this destroyed service.
        unregisterReceiver(bluetoothEventReceiver);
        LED led = this.led;
        if (led != null) {
            // The LED is closed before disconnect() drops the reference and clears
            // ApplicationContext.
            led.close();
        }
        disconnect();
    }

    @Override
    public Lifecycle getLifecycle() {

        return serviceLifecycleDispatcher.getLifecycle();
    }

    @Override
    public IBinder onBind(Intent intent) {
        serviceLifecycleDispatcher.onServicePreSuperOnBind();
        return binder;
    }

    @Override
    public void onConnecting() {
        notifyConnecting();
    }

    @Override
    public void onDisconnected() {
        // Order matters: removeBond() reads bluetoothDevice, which disconnect() sets to null
        // immediately afterwards, and listeners are told only after the state is cleared.
        removeBond();
        disconnect();
        notifyDisconnected();
    }

    @Override
    public void onReady(boolean ready, String message) {
        // A failed setup clears the session state but notifies no listener.
        if (!ready) {
            disconnect();
            return;
        }

        // Only a ready LED is exposed to the rest of the app via ApplicationContext.
        ApplicationContext.getInstance().setLed(led);
        notifyConnected();
    }

    /**
     * Listeners learn of a successful connection through onReady instead.
     */
    @Override
    public void onConnected() {

    }

    @Override
    public void onProgress(int progress) {
        notifyProgress(progress);

    }

    @Override
    public void onCommandExecutionDone(int ret) {
        notifyCommandExecutionDone(ret);
    }

    /**
     * Entry point that needs no address: it takes the device from Utils.getConnectedLED() and
     * passes its address to initLED(String), re-entering the same monitor. Without permission it
     * returns leaving state untouched; with no connected device it clears the session.
     */
    public synchronized void initLED() {
        if ( led != null && led.isAvailable() ) {
            return;
        }

        if( ! Utils.checkBluetoothPermission(this) ) {
            return;
        }
        BluetoothDevice device = Utils.getConnectedLED();
        if (device == null) {
            disconnect();
            return;
        }

        initLED( device.getAddress() );
    }

    /**
     * Returns early if an LED is already available or a connect is still running. When no LED is
     * connected, it looks up the device for the given address and requests bonding before
     * connecting. led is always built from the given address, even when a connected device was
     * found.
     */
    public synchronized void initLED( String address ) {
        if ( led != null && led.isAvailable() ) {
            return;
        }

        if ( isConnectionInProgress.get() ) {
            return;
        }

        BluetoothDevice device = Utils.getConnectedLED();
        if (device == null) {
            device = Utils.getRemoteDevice(address);
            boolean isCreateBond = Utils.createBond(device);
            // The bonding result is only printed; the connect attempt goes ahead either way.
            System.out.println("isCreateBond = " + isCreateBond);
        }

        this.address = address;
        bluetoothDevice = device;

        // The new LED replaces any earlier unavailable instance. Setting this service as its
        // listener before connect() lets onConnecting, onReady and the other callbacks reach it.
        led = new LED( this, address);
        led.setListener( this );
        isConnectionInProgress.set( true );
        // connect() runs off the calling thread, and the flag is cleared only after connect()
        // returns.
        new Thread() {

            @Override
            public void run() {
                led.connect();
                isConnectionInProgress.set( false );
            }
        }.start();
    }

    public boolean isLEDAvailable() {
        // Reads the field once so the null check and the isAvailable() call see the same object.
        LED led = this.led;
        return ( led != null ) && ( led.isAvailable() );
    }

    /**
     * With no LED it only clears state. Otherwise it closes the LED and runs the full
     * onDisconnected teardown, including bond removal and the listener callback.
     */
    public void disconnectDevice() {
        LED led = this.led;
        if (led == null) {
            disconnect();
            return;
        }

        led.close();
        onDisconnected();
    }

    /**
     * Copies the name and MAC of the current device into the app's own entity; returns null when
     * no session device is recorded.
     */
    public com.raltanor.spotled.entity.BluetoothDevice getConnectDevice() {
        if (bluetoothDevice == null) {
            return null;
        }
        com.raltanor.spotled.entity.BluetoothDevice bluetoothDevice = new com.raltanor.spotled.entity.BluetoothDevice();
        bluetoothDevice.setName(this.bluetoothDevice.getName());
        bluetoothDevice.setMac(this.bluetoothDevice.getAddress());

        return bluetoothDevice;
    }

    private void createNotificationChannel() {
        // Channels exist only from Android O; IMPORTANCE_LOW and VISIBILITY_SECRET keep the
        // service notification quiet and off the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private Notification getNotification() {

        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        Intent nfIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent;
        // From Android S a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there; earlier versions get FLAG_ONE_SHOT, so the intent can fire once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, nfIntent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, nfIntent,
                    PendingIntent.FLAG_ONE_SHOT);

        }

        builder.setContentIntent(pendingIntent) // 设置PendingIntent
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.mipmap.app_logo)) // 设置下拉列表中的图标(大图标)
                .setContentTitle(getString(R.string.app_name)) // 设置下拉列表里的标题
                .setSmallIcon(R.mipmap.app_logo) // 设置状态栏内的小图标
                .setContentText(getString(R.string.in_service)) // 设置上下文内容
                .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(notificationId);
        }
        Notification notification = builder.build();
        // Assigning defaults replaces its whole set of default flags with sound alone.
        notification.defaults = Notification.DEFAULT_SOUND; //设置为默认的声音
        return notification;

    }

    /**
     * After 1000 ms this leaves the foreground state; passing true also removes the notification
     * shown in onCreate.
     */
    private void stopForeground() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopForeground(true);
            }
        }, 1000);
    }

    /**
     * 监听蓝牙状态
     */
    private BroadcastReceiver bluetoothEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // Only STATE_OFF acts, running the same teardown as an LED disconnect; the other
            // adapter states are just logged.
            if(intentAction.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)){
                    case BluetoothAdapter.STATE_OFF:
                        Log.e(TAG,"STATE_OFF 手机蓝牙关闭");
                        onDisconnected();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.e(TAG,"STATE_TURNING_OFF 手机蓝牙正在关闭");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.e(TAG,"STATE_ON 手机蓝牙开启");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.e(TAG,"STATE_TURNING_ON 手机蓝牙正在开启");
                        break;
                }
            }
            // The bond and ACL branches only print. The ACL check is the else of the bond check,
            // so it is evaluated for every action that is not a bond change.
            if(intentAction.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)){
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int bondState = device.getBondState();
                if (bondState == BluetoothDevice.BOND_BONDING) {
                    System.out.println("BluetoothDevice.BOND_BONDING");
                } else if (bondState == BluetoothDevice.BOND_BONDED) {
                    System.out.println("BluetoothDevice.BOND_BONDED");
                } else if (bondState == BluetoothDevice.BOND_NONE) {
                    System.out.println("BluetoothDevice.BOND_NONE");
                }
            }
            else if (intentAction.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                System.out.println("BluetoothDevice.ACTION_ACL_CONNECTED");
            }
        }
    };

    /**
     * The three actions added here are the only ones onReceive handles.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothEventReceiver, intentFilter);
    }

    /**
     * All four DAOs share one DBHelper. The managers are published to ApplicationContext at once,
     * but their init() calls run later on a background thread in the order works, user, font,
     * playlist. Code that reaches a manager early may therefore find it not yet initialised.
     */
    private void initManager() {
        DBHelper dbHelper = new DBHelper(this);
        WorksDao worksDao = new WorksDao(dbHelper);
        UserDao userDao = new UserDao(dbHelper);
        FontDao fontDao = new FontDao(dbHelper);
        PlaylistDao playlistDao = new PlaylistDao(dbHelper);

        WorksManager worksManager = new WorksManager(worksDao);
        ApplicationContext.getInstance().setWorksManager(worksManager);

        UserManager userManager = new UserManager(userDao);
        ApplicationContext.getInstance().setUserManager(userManager);

        FontManager fontManager = new FontManager(fontDao);
        ApplicationContext.getInstance().setFontManager(fontManager);

        PlaylistManager playlistManager = new PlaylistManager(playlistDao);
        ApplicationContext.getInstance().setPlaylistManager(playlistManager);

        new Thread() {
            @Override
            public void run() {
                worksManager.init();
                userManager.init();
                fontManager.init();
                playlistManager.init();
            }
        }.start();
    }

    /**
     * 初始化设置类
     */
    private void initSetter() {
        // Registered as a listener so the setter receives connection, progress and command-done
        // callbacks.
        LEDSetter ledSetter = new LEDSetter(this);
        addListener(ledSetter);
        ApplicationContext.getInstance().setLedSetter(ledSetter);
    }

    /**
     * Clears the session fields and the LED and device held by ApplicationContext. It does not
     * close the LED, so callers holding an open LED close it first.
     */
    private void disconnect() {
        led = null;
        address = null;
        bluetoothDevice = null;
        ApplicationContext.getInstance().setLed(null);
        ApplicationContext.getInstance().setDevice(null);
    }

    /**
     * 移除手机和蓝牙配对信息
     */

    private void removeBond() {
        // Captured in a final local before the thread starts, because onDisconnected calls
        // disconnect() right after and that nulls the field.
        final BluetoothDevice device = this.bluetoothDevice;
        if (device == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    Utils.removeBond(device);
                } catch (Exception e) {
                    // A failure is only logged.
                    Log.e("removeBond", e.getMessage());
                }
            }
        }.start();
    }

    /**
     * 延时3秒后在蓝牙已连接时连接点阵屏
      */
    private void initLEDStart() {
        // Waits 3000 ms off the main thread, then calls initLED() only if
        // Utils.isBluetoothConnected() reports a connection; any exception, including
        // interruption, is printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(3000);
                    if (Utils. isBluetoothConnected()) {
                        initLED();
                    }
                } catch (Exception e) {
                    e. printStackTrace();
                }
            }
        }. start();
    }

    /**
     * 监听led连接状态
     */
    public interface LEDServiceListener {
        /**
         * All five callbacks are delivered on the main thread through the service's handler.
         */
        abstract void onProgress( int percent );
        abstract void onCommandExecutionDone( int ret );
        abstract void onLEDConnecting();
        abstract void onLEDConnected();
        abstract void onLEDDisconnected();
    }
}
