package com.raltanor.spotled;

import android.app.Application;
import android.content.Context;

/**
 * The manifest's application class. It only keeps itself reachable for code that has no Context
 * at hand (preferences, screen size, views drawn off screen).
 */
public class LEDApplication extends Application {

    private static LEDApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static LEDApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
