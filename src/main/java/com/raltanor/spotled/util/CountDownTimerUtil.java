package com.raltanor.spotled.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Resend countdown on the "get code" TextView: while it runs the view shows the seconds left
 * ("59s") and cannot be tapped; at the end its own text comes back and it is tappable again. Must
 * be created and started on the main thread.
 */
public class CountDownTimerUtil extends CountDownTimer {

    private final Activity activity;
    private final TextView textView;
    private final CharSequence text;

    public CountDownTimerUtil(Activity activity, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.textView = textView;
        this.text = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The countdown stops with the screen.
        if (activity.isFinishing()) {
            cancel();
            return;
        }
        textView.setEnabled(false);
        textView.setText((millisUntilFinished / 1000) + "s");
    }

    @Override
    public void onFinish() {
        textView.setText(text);
        textView.setEnabled(true);
    }
}
