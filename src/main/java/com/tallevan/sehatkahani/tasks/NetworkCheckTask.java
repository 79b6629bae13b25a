/*
 * Checks internet availability off the main thread and encodes the answer as 1 or 0, then
 * onPostExecute turns it back into a boolean for the listener. setListener has to be called before
 * the task finishes, or the result is dropped.
 */
package com.tallevan.sehatkahani.tasks;

import android.os.AsyncTask;

import com.tallevan.sehatkahani.utils.ConnectionUtils;

public class NetworkCheckTask extends AsyncTask<Integer, Integer, Integer> {
    Callback listener;

    @Override
    protected Integer doInBackground(Integer... integers) {
        if (ConnectionUtils.isInternetAvailable()) {
            return 1;
        }

        return 0;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        if (listener != null) {
            listener.onResult(integer == 1);
        }
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public interface Callback{
        void onResult(boolean result);
    }
}
