/*
 * Runs an optional listener's onEvent on the AsyncTask background thread; the string arguments and
 * progress type go unused and the result is always null.
 */
package com.raltanor.spotled.task;

import android.os.AsyncTask;

public class SyncTask extends AsyncTask<String, Integer, String> {
    private SyncTaskListener listener;

    public SyncTask() {
    }

    public SyncTask(SyncTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        if (listener != null) {
            listener.onEvent();
        }
        return null;
    }

    public interface SyncTaskListener {
        void onEvent();
    }
}
