package com.raltanor.spotled.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.activity.BluetoothActivity;
import com.raltanor.spotled.activity.MainActivity;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.service.LEDService;
import com.raltanor.spotled.service.MediaService;
import com.raltanor.spotled.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Stands in for the parts of a phone that Robolectric leaves out: it starts the app's services
 * when the app starts or binds them (Robolectric only records the intents), grants the
 * permissions a user would grant, turns Bluetooth on, points the app at the backend stand-in,
 * and starts each test as a fresh app process (the app's singletons are cleared). Its clock
 * moves on while the tests wait, and it does the user's steps the tests share (open the screen
 * the app started, connect a sign, log in).
 * Used by the start example (StartApp) and the tests.
 */
public class Phone {

    private static BackendServer backend;

    /** How long waitFor and waitForValue wait when no time is given. */
    private static final long TIMEOUT_MILLIS = 20000;

    public final Application app;
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private final Set<ServiceController<? extends Service>> created = new HashSet<>();

    private Phone(Application app) {
        this.app = app;
    }

    /** The backend stand-in, started once per JVM; the app's gateway setting points at it. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = new BackendServer();
            try {
                backend.start();
                backend.installTrust();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("spotled.gateway", backend.getBaseUrl());
        }
        return backend;
    }

    /** A fresh app process on a phone with Bluetooth on and the app's permissions granted. */
    public static Phone boot() {
        backend();
        clearStatic(ApplicationContext.class, "INSTANCE");
        clearStatic(EventBus.class, "defaultInstance");
        Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        Phone phone = new Phone(app);
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        phone.offer(LEDService.class);
        phone.offer(MediaService.class);
        return phone;
    }

    /** Makes a service of the app bindable; it is created when the app starts or binds it. */
    private void offer(Class<? extends Service> serviceClass) {
        ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass);
        services.add(controller);
        Intent intent = new Intent(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                controller.get().onBind(intent));
    }

    /** Launches the app as the launcher does and lets the screen settle. */
    public MainActivity launch() {
        return start(MainActivity.class, null).get();
    }

    /** Starts an activity of the app (an intent the app sent, or a new one) and lets it settle. */
    public <T extends Activity> ActivityController<T> start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).create();
        runServices();
        controller.start().postCreate(null).resume().visible();
        idle();
        return controller;
    }

    /** Creates the services the app has started or bound since the last call. */
    private void runServices() {
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        List<Intent> started = new ArrayList<>();
        while ((intent = shadowApp.getNextStartedService()) != null) {
            started.add(intent);
        }
        for (ServiceController<? extends Service> controller : services) {
            String name = controller.get().getClass().getName();
            for (Intent i : started) {
                if (i.getComponent() != null && name.equals(i.getComponent().getClassName())) {
                    controller.withIntent(i);
                    if (created.add(controller)) {
                        controller.create();
                    }
                    controller.startCommand(0, 1);
                }
            }
        }
    }

    /** Runs what the main looper has queued and creates services started meanwhile. */
    public void idle() {
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** waitFor with the default timeout (20 s). */
    public void waitFor(BooleanSupplier condition) {
        waitFor(condition, TIMEOUT_MILLIS);
    }

    /**
     * Idles the main looper until the condition holds (work on background threads included). The
     * looper's clock moves on by the real time that passes, as a phone's does, so that delayed
     * posts and animations run.
     */
    public void waitFor(BooleanSupplier condition, long timeoutMillis) {
        waitForValue(() -> condition.getAsBoolean() ? Boolean.TRUE : null, timeoutMillis);
    }

    /** Idles as waitFor does until the value is there (not null), and returns it; 20 s at most. */
    public <T> T waitForValue(Supplier<T> value) {
        return waitForValue(value, TIMEOUT_MILLIS);
    }

    private <T> T waitForValue(Supplier<T> value, long timeoutMillis) {
        long last = System.currentTimeMillis();
        long end = last + timeoutMillis;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper for a while, its clock moving on, so that background work can come back. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end, millis + 1000);
    }

    /** The activity the app started last, created and settled, or null. */
    public Activity next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(c, intent).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the app has started an activity, which must be of the class, and opens it as
     * next() does.
     */
    public <T extends Activity> T open(Class<T> activityClass) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).peekNextStartedActivity();
        String started = intent.getComponent() == null ? intent.toString() : intent.getComponent().getClassName();
        if (!activityClass.getName().equals(started)) {
            throw new AssertionError("expected " + activityClass.getName() + " to start, but the app started " + started);
        }
        return activityClass.cast(next());
    }

    /** Connects the sign from the Works tab: its Bluetooth icon, then the sign's row (below). */
    public BluetoothActivity connect(MainActivity main, LedDevice led) {
        View icon = main.findViewById(R.id.iv_bluetooth_nav);
        if (!icon.isShown()) {
            throw new AssertionError("the Works tab shows no Bluetooth icon");
        }
        icon.performClick();
        BluetoothActivity bluetooth = open(BluetoothActivity.class);
        connect(bluetooth, led);
        return bluetooth;
    }

    /**
     * Taps the sign's row (not connected) once the scan lists it, and waits until the app and the
     * sign hold the connection, the Bluetooth screen has closed, the query sequence has run to its
     * end (capacity, 20) and the app's Device has the sign's size.
     */
    public void connect(BluetoothActivity bluetooth, LedDevice led) {
        View row = bluetoothRow(bluetooth, led, false);
        int from = led.received.size();
        row.performClick();
        waitFor(Utils::isLEDAvailable);
        if (!led.isConnected()) {
            throw new AssertionError("the app says connected, but the sign holds no link");
        }
        waitFor(() -> {
            Device device = ApplicationContext.getInstance().getDevice();
            return bluetooth.isFinishing() && device != null && device.getRow() == led.rows
                    && device.getCol() == led.cols
                    && led.received.subList(from, led.received.size()).stream().anyMatch(f -> f.id == 20);
        });
    }

    /** The sign's row on the Bluetooth screen, shown connected or not, once the scan lists it so. */
    public View bluetoothRow(BluetoothActivity bluetooth, LedDevice led, boolean connected) {
        ListView list = bluetooth.findViewById(R.id.list_view);
        return waitForValue(() -> {
            led.advertise();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View view = list.getAdapter().getView(i, null, list);
                if (led.name.equals(((TextView) view.findViewById(R.id.tv_name)).getText().toString())
                        && connected == (view.findViewById(R.id.tv_connect).getVisibility() == View.VISIBLE)) {
                    return view;
                }
            }
            return null;
        });
    }

    /**
     * Types the name and password on LoginActivity and taps log in; waits until the user is the
     * app's current user and the login screen has closed.
     */
    public void logIn(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.et_login_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        if (!login.findViewById(R.id.tv_login).performClick()) {
            throw new AssertionError("the log in button takes no tap");
        }
        idle();
        waitFor(() -> ApplicationContext.getInstance().getUserManager().getCurrentUser() != null && login.isFinishing());
    }

    /** The newest showing dialog that holds the view, or null. */
    public static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * The soft keyboard opens or closes: while open it covers the lower half of the screen (the
     * window's visible frame), and the activity's window lays out again as it does for a keyboard.
     */
    public void keyboard(Activity activity, boolean shown) {
        Display display = ShadowDisplay.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        shadowOf(display).setHeight(shown ? size.y / 2 : size.y);
        activity.getWindow().getDecorView().requestLayout();
        idle();
    }

    /** Writes a PNG of the activity's window to the file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void clearStatic(Class<?> c, String field) {
        try {
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
