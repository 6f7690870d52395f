package com.raltanor.spotled.util;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Display helpers.
 */
public class DisplayUtil {

    /**
     * The density the device ships with, before any "display size" change by the user. Below API
     * 24 there is no such value and the system's current density is used.
     */
    public static int getDefaultDisplayDensity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return DisplayMetrics.DENSITY_DEVICE_STABLE;
        }
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }
}
