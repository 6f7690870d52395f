package com.raltanor.spotled.example;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raltanor.spotled.R;
import com.raltanor.spotled.activity.MainActivity;
import com.raltanor.spotled.host.LedDevice;
import com.raltanor.spotled.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as a phone would, with Robolectric doing the phone's part and the stand-ins of
 * the backend and of an LED sign running: launches MainActivity as the launcher does, lets the
 * screen settle, writes a PNG of each tab under target/start/ and prints the texts on it.
 * Not a test: run it with the start command in README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone phone = Phone.boot();
        new LedDevice("C0:11:22:33:44:55", "LED-SIGN").install();
        MainActivity main = phone.launch();
        phone.settle(1000);
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        show(main, "works");
        nav.setSelectedItemId(R.id.navigation_square);
        phone.settle(500);
        show(main, "square");
        nav.setSelectedItemId(R.id.navigation_mine);
        phone.settle(500);
        show(main, "mine");
        nav.setSelectedItemId(R.id.navigation_works);
        phone.settle(200);
    }

    private static void show(MainActivity main, String tab) throws Exception {
        File png = new File("target/start/" + tab + ".png");
        Phone.screenshot(main, png);
        System.out.println("== " + tab + " tab (" + png + "): " + Phone.texts(main.getWindow().getDecorView()));
    }
}
