package com.raltanor.spotled.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.raltanor.spotled.LEDApplication;
import com.raltanor.spotled.R;

/**
 * Short toasts through the application context. They may be called from any thread; off the main
 * thread the toast is posted to it. The xxxToast(context, code) helpers read code 0 as success and
 * anything else as failure, the way the managers and requests report results.
 */
public class ToastUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A null or blank message shows nothing.
     */
    public static void show(String message) {
        if (Utils.isEmptyString(message)) {
            return;
        }
        Context context = LEDApplication.getContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
        }
    }

    public static void show(Context context, int resId) {
        show(context.getString(resId));
    }

    public static void saveToast(Context context, int code) {
        show(context, code == 0 ? R.string.save_successful : R.string.save_failed);
    }

    public static void deleteToast(Context context, int code) {
        show(context, code == 0 ? R.string.delete_successful : R.string.delete_failed);
    }

    public static void updateToast(Context context, int code) {
        show(context, code == 0 ? R.string.update_successful : R.string.update_failed);
    }

    public static void uploadToast(Context context, int code) {
        show(context, code == 0 ? R.string.upload_successful : R.string.oss_upload_failed);
    }

    public static void downloadToast(Context context, int code) {
        show(context, code == 0 ? R.string.download_successful : R.string.download_failed);
    }

    public static void upgradeToast(Context context, int code) {
        show(context, code == 0 ? R.string.upgrade_successful : R.string.upgrade_failed);
    }

    public static void playFailedToast(Context context) {
        show(context, R.string.play_failed);
    }
}
