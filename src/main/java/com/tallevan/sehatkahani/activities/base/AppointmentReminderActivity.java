/*
 * Adds an appointment-ending reminder to session screens. A local broadcast receiver stays
 * registered for the whole life of the activity. When the app is in the background it posts a
 * system notification that opens ChatMessageActivity; otherwise it shows a reminder dialog with
 * the broadcast's message. Only one reminder dialog is shown at a time, and subclasses can react
 * through onReminderReceived.
 */
package com.tallevan.sehatkahani.activities.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevan.sehatkahani.SehatKahaniApplication;
import com.tallevan.sehatkahani.activities.ChatMessageActivity;
import com.tallevan.sehatkahani.utils.NotificationHelper;
import com.sehatkahani.corp.app.R;

public abstract class AppointmentReminderActivity extends SessionActivity {

    /**
     * The reminder dialog currently or last shown; null until the first reminder.
     */
    private AlertDialog reminderDialog;

    protected void dismissReminderDialog() {
        if (reminderDialog != null && reminderDialog.isShowing()) {
            reminderDialog.dismiss();
        }
    }

    /**
     * Returns early while a reminder dialog is showing, so repeated broadcasts do not stack
     * dialogs. Any exception while building or showing is caught and printed, and the field then
     * keeps its previous dialog.
     */
    protected void showReminderDialog(String message) {
        try {
            if (reminderDialog != null && reminderDialog.isShowing()) {
                return;
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.reminder);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setNegativeButton(R.string.ok, (di, which) -> di.dismiss());
            reminderDialog = alertDialogBuilder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    BroadcastReceiver reminderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NotificationHelper.isAppInBackground(getApplicationContext())) {
                NotificationHelper.showSimpleNotification(getApplicationContext(), getString(R.string.waring_consultation_ending),
                        new Intent(SehatKahaniApplication.getInstance(), ChatMessageActivity.class), false);
            } else {
                showReminderDialog(intent.getStringExtra("message"));
            }

            // Called whether a notification or a dialog was used.
            onReminderReceived();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy before super, so the receiver lives as
        // long as the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(reminderReceiver,
                new IntentFilter("appointmentEndingin5Mins"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reminderReceiver);
        super.onDestroy();
    }

    /**
     * Empty hook for subclasses.
     */
    protected void onReminderReceived() {

    }
}
