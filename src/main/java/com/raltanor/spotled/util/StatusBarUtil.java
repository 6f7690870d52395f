package com.raltanor.spotled.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.raltanor.spotled.R;

/**
 * Status bar colour and icon tint.
 */
public class StatusBarUtil {

    /**
     * White status bar with dark icons.
     */
    public static void statusBarLightMode(Activity activity) {
        transparentStatusBar(activity, R.color.white);
    }

    /**
     * Paints the status bar with the colour resource. Icons turn dark on a light colour and stay
     * light on a dark one (dark icons need API 23). A fragment's null activity is ignored.
     */
    public static void transparentStatusBar(Activity activity, int colorRes) {
        if (activity == null) {
            return;
        }
        int color = ContextCompat.getColor(activity, colorRes);
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (isLight(color)) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * Perceived brightness (ITU-R BT.601 weights) above the middle counts as light.
     */
    private static boolean isLight(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance >= 128;
    }
}
