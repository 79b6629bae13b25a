/*
 * Base for signed-in screens that react to local broadcasts: push messages, upcoming-appointment
 * alerts, token refreshes and unauthorized responses. onCreate only creates the four receivers;
 * subclasses decide when to register them, either all four or just the push pair, and must
 * unregister the same set. Push messages for the current consultation go to an open chat or
 * calling screen, and an incoming-call screen closes when the matching message arrives. An
 * unauthorized broadcast logs the user out, which stops messaging, clears the session and restarts
 * at LoginActivity. Going offline reports the status to the server first.
 */
package com.tallevan.sehatkahani.activities.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevan.sehatkahani.activities.CallingActivity;
import com.tallevan.sehatkahani.activities.ChatMessageActivity;
import com.tallevan.sehatkahani.activities.IncomingCallActivity;
import com.tallevan.sehatkahani.activities.LoginActivity;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.chat.TextChatMessage;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.input.UserOnlineOfflineStatusInput;
import com.tallevan.sehatkahani.service.response.SuccessEmptyResponseSK;
import com.tallevan.sehatkahani.session.PubNubManager;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.tasks.Logger;
import com.tallevan.sehatkahani.utils.AppLogger;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.NotificationHelper;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import app.util.NetworkUtils;

public abstract class SessionActivity extends BaseActivity {

    private final static String TAG = SessionActivity.class.getSimpleName();
    /**
     * Null until onCreate has run initReceivers; the register methods need them set.
     */
    private BroadcastReceiver pushReceiver, tokenReceiver, logoutReceiver, upcomingReceiver;
    /**
     * Upcoming-appointment dialog, kept so that only one is shown at a time.
     */
    private AlertDialog dialog;

    private void initReceivers() {

        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The silent flag and the alert text are read with keys taken from string
                // resources, while the message uses the literal key "message".
                TextChatMessage message = intent.getParcelableExtra("message");
                boolean isSilent = intent.getBooleanExtra(getString(R.string.is_silent), false);
                String alertMessage = intent.getStringExtra(getString(R.string.notification_message));

                handlePushNotification(message, isSilent, alertMessage);
            }
        };

        tokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onTokenRefreshed();
            }
        };

        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logoutUser();
            }
        };

        upcomingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showUpcomingAlert(intent.getStringExtra("message"));
            }
        };
    }

    /**
     * Two independent steps. First, an IncomingCallActivity silences its ringtone and finishes
     * when a session exists, the message's consultation matches the stored status value and its
     * type is 10 or 11. Second, when a chat, crop/picker or calling screen is on top and the
     * message belongs to the same consultation, the unread count drops by one. The message is then
     * handed to this screen if it is a chat or calling screen.
     */
    private void handlePushNotification(TextChatMessage message, boolean isSilent, String alertMessage) {
        if (this instanceof IncomingCallActivity) {
            if (SessionPreferences.getInstance().getSession() != null
                    && (message.getConsultationId() == SessionPreferences.getInstance().getStatus())
                    && (message.getMessageTypeId() == 11
                    || message.getMessageTypeId() == 10)) {
                ((IncomingCallActivity) this).silenceRingtone();
                finish();
            }
        }

        if (NotificationHelper.isChatMessageActivityOnTop(this) ||
                NotificationHelper.isCropOrPickerOnTop(this) || NotificationHelper.isCallingActivityOnTop(this)) {
            if (SessionPreferences.getInstance().getSession() != null
                    && (message.getConsultationId() == SessionPreferences.getInstance().getStatus())) {
                SessionPreferences.decrementMessageCount(1);
                getBaseActivity();
                if (this instanceof ChatMessageActivity) {
                    getBaseActivity();
                    ((ChatMessageActivity) this).onChatMessageReceived(message);
                } else {
                    getBaseActivity();
                    if (this instanceof CallingActivity) {
                        getBaseActivity();
                        ((CallingActivity) this).handleIncomingMessage(message);
                    }
                }

                // With the screen off the default notification sound is played; failures there are
                // caught and printed so message handling still finishes.
                if (!AppUtils.isScreenOn2(this)) {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(this, notification);
                        r.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Skipped while the previous upcoming-appointment dialog is still showing.
     */
    private void showUpcomingAlert(String alertMessage) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.reminder);
        alertDialogBuilder.setMessage(alertMessage);
        alertDialogBuilder.setNegativeButton(R.string.ok, (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        dialog = alertDialogBuilder.show();
    }

    /**
     * The steps run in this order: stop messaging and push, mark the user unauthenticated, cancel
     * notifications, end an active call when this is the calling screen, clear the session, then
     * open LoginActivity in a fresh task so back cannot return to signed-in screens.
     */
    protected void logoutUser() {
        PubNubManager.getInstance().unsubscribe();
        PubNubManager.getInstance().unregisterPush();

        SessionPreferences.getInstance().setAuthStatus(Boolean.FALSE);
        NotificationHelper.cancelAllNotifications();

        if (this instanceof CallingActivity) {
            if (CallingActivity.callActive) {
                ((CallingActivity) this).endActiveCall();
            }
        }

        SessionPreferences.getInstance().clearSession();

        navigateToWithFlags(LoginActivity.class, true);
    }

    /**
     * Only acts when a login token exists; the status update then logs out whether the server call
     * succeeds or fails.
     */
    public void goOfflineIfLoggedIn() {
        if (!TextUtils.isEmpty(SessionManager.getToken())) {
            updateOnlineStatus(false, true);
        }
    }

    /**
     * Registers the token-refresh and unauthorized receivers plus the push pair;
     * unregisterAllReceivers removes the same four.
     */
    protected void registerAllReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver,
                new IntentFilter("refreshToken"));
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver,
                new IntentFilter("unAuthorize"));

        registerPushReceivers();
    }

    /**
     * Can also be used on its own to register only the push message and upcoming-alert receivers.
     */
    protected void registerPushReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("pushNotification"));
        LocalBroadcastManager.getInstance(this).registerReceiver(upcomingReceiver,
                new IntentFilter("upcoming15MinsAppointment"));
    }

    protected void unregisterAllReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);

        unregisterPushReceivers();
    }

    protected void unregisterPushReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(upcomingReceiver);
    }

    /**
     * Does nothing until a profile id is saved; then it hands the stored FCM token to the
     * onSessionMessage hook.
     */
    public void onTokenRefreshed() {
        if (AppPreferences.getProfileData().getId() == null) {
            return;
        }

        String token = SessionPreferences.getInstance().getFcmToken();
        onSessionMessage(token);
    }

    public void updateOnlineStatus(boolean status, boolean isLogout) {
        // Sends the device id with the new status. On success the presence is saved locally, and
        // with isLogout the user is logged out after either outcome.
        UserOnlineOfflineStatusInput onlineOfflineStatusInput = new UserOnlineOfflineStatusInput(NetworkUtils.getDeviceId(this), status);
        createInitializer().getProfileService().updateUserOnlineOfflineStatus(onlineOfflineStatusInput).enqueue(new ServiceCallback<SuccessEmptyResponseSK>(this, this) {
            @Override
            protected void onSuccess(SuccessEmptyResponseSK object, int errorCode) {
                Logger.getInstance().logInfo("UserStatus", "User status updated");
                AppPreferences.saveUserPresence(status);

                if (isLogout) {
                    SessionActivity.this.logoutUser();
                }
            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int errorCode) {
                Logger.getInstance().logInfo("UserStatus", "User status update failed");
                if (isLogout) {
                    SessionActivity.this.logoutUser();
                }
            }
        });

        // This logout call is sent only when isLogout is set, and it runs
        // independently of the status call. On failure its message goes to both showError and
        // setScreenTitle.
        if (isLogout) {
        createInitializer().getAuthService().onUserLogout().enqueue(new ServiceCallback<Void>(this) {
            @Override
            protected void onSuccess(Void obj, int errorCode) {
                AppLogger.logDebug("Logout", "Logout");
            }

            @Override
            protected void onFailure(ErrorResponse errorResponse, int errorCode) {
                SessionActivity.this.showError(errorResponse.getMessage(), errorCode);
                SessionActivity.this.setScreenTitle("" + errorResponse.getMessage());
            }
        });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receivers are created after super.onCreate, so subclasses can register them from their
        // own onCreate once super has returned.
        initReceivers();
    }

    /**
     * Returns this activity, typed as SessionActivity.
     */
    public SessionActivity self() {
        return this;
    }
}
