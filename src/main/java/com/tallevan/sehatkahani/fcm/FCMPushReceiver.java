/*
 * Turns Firebase data pushes into local broadcasts, system notifications, toasts or an
 * incoming-call screen. onMessageReceived parses the data map into a NotificationEntity and drops
 * the push when no authorization is stored or when a call push falls between the last poll and the
 * last sync. It then runs dispatchNotification, first waiting for a SessionPinger server ping when
 * the app is enabled. dispatchNotification switches on the push type string. "message" pushes go
 * through handleMessagePush, which filters repeats via ChatIdCache, parses the payload into a
 * TextChatMessage and lets handleChatMessage sort calls, hangups and chat text. Which output is
 * chosen mostly depends on whether NotificationHelper reports the app in the background.
 */
package com.tallevan.sehatkahani.fcm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallevan.sehatkahani.SehatKahaniApplication;
import com.tallevan.sehatkahani.activities.CallingActivity;
import com.tallevan.sehatkahani.activities.ForumParticularThreadActivity;
import com.tallevan.sehatkahani.activities.IncomingCallActivity;
import com.tallevan.sehatkahani.activities.SplashActivity;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.NotificationEntity;
import com.tallevan.sehatkahani.entities.chat.Connection;
import com.tallevan.sehatkahani.entities.chat.TextChatMessage;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.constants.CallType;
import com.tallevan.sehatkahani.utils.AppLogger;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.ChatIdCache;
import com.tallevan.sehatkahani.utils.NotificationHelper;
import com.tallevan.sehatkahani.utils.ThumbnailDecoder;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sehatkahani.corp.app.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.JsonUtils;

public class FCMPushReceiver extends FirebaseMessagingService {
    private final String logTag = FCMPushReceiver.class.getSimpleName();
    /**
     * The latest parsed push, overwritten on each onMessageReceived call and read only there.
     */
    private NotificationEntity currentNotification;

    /**
     * The type string from the push data under the key "type"; it is null when the key is absent.
     */
    private String pushType;
    /**
     * The service itself serves as the Context for activity launches, tap intents and the
     * audio-mode check.
     */
    Context appContext = this;


    /**
     * Handles a parsed chat push in a fixed order, and each branch that returns stops the later
     * ones. Incoming calls (types 6 and 7) addressed to the stored profile only open the call
     * screen. Hangups (8 to 11) broadcast hangCallInBg and fall through. Accepted calls (2 and 4)
     * broadcast onCallAccepted. Types 3 and 5 broadcast onCallEnd. Every other type updates the
     * chat listeners and routes a notification half a second later.
     */
    private void handleChatMessage(final TextChatMessage message, final NotificationEntity notificationEntity) {

        // Types 5 and 3 on the entity clear the app's notifications before any branch runs.
        if (notificationEntity.getMessageTypeId() == 5
                || notificationEntity.getMessageTypeId() == 3) {
            NotificationHelper.cancelAppNotifications(SehatKahaniApplication.getInstance());
        }


        String text = "";

        // Type 1 keeps the entity's own text; every other type takes the text of the parsed chat
        // message.
        if (message.getMessageTypeId() == 1) {
            text = notificationEntity.getMessage();
        } else {
            text = message.getMessage();

        }
        // After this line the notification carries the text chosen above, which routeChatNotification and
        // showMessageNotification display.
        notificationEntity.setMessage(text);


        /**
         *  Incoming audio or video call.
         */
        if ((isIncomingCallMessage(message) && (AppPreferences.getProfileData() != null)) && message.getRecipientUserId().equals(AppPreferences.getProfileData().getId())) {
            // The call is dropped without any notice when the audio mode is already in a call or
            // AppUtils reports the phone not idle. Both checks come before the availability check.
            if (isInCall(appContext))
                return;
            if (!AppUtils.isPhoneIdle(appContext))
                return;
            // Even when getIsCallAvailable is false the branch still returns, so an incoming-call
            // push never reaches the chat broadcasts or a notification.
            if (message.getIsCallAvailable()) {
                launchIncomingCall(message);
            }
            return;
        }

        if (isCallHangupMessage(message)) {
            if (NotificationHelper.isAppInBackground(SehatKahaniApplication.getInstance())) {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Notification 101 is cancelled only while the app is in the background; the
                // hangup broadcast below is sent in both states.
                notificationManager.cancel(101);

            }
            // There is no return here, so hangup types go on to broadcastChatUpdates and the
            // delayed notification. For example, type 10 broadcasts hangCallInBg and then raises
            // the unread count, while types 8 and 9 skip the count.
            final Intent callHangup = new Intent("hangCallInBg");
            callHangup.putExtra("messageTypeId", message.getMessageTypeId());
            LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(callHangup);

        }

        /**
         * Call accepted.
         */
        if (isCallAcceptedMessage(message)) {
            Intent callAccepted = new Intent("onCallAccepted");
            LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(callAccepted);
            return;
        }

        // onCallEnd is broadcast whether or not the app is in the background. The notification is
        // routed only from the background, and it is routed at once rather than after the delay
        // used below.
        if (message.getMessageTypeId() == 5 || message.getMessageTypeId() == 3) {
            Intent callEnd = new Intent("onCallEnd");
            if (NotificationHelper.isAppInBackground(this)) {
                routeChatNotification(notificationEntity, message, notificationEntity.isMuteNotifications());
            }
            LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(callEnd);
            return;
        }

        broadcastChatUpdates(notificationEntity, message);
        // The notification is routed 500 ms after the broadcasts, on the main thread, using the
        // captured message and entity.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                routeChatNotification(notificationEntity, message, (message.getMessageTypeId() == 3) ? true : notificationEntity.isMuteNotifications());
            }
        }, 500);


    }

    /**
     * Builds a Connection from the caller fields of the message and starts IncomingCallActivity
     * with it, the message itself and the call kind. Type 7 yields VIDEO and anything else yields
     * VOICE, so a type 6 push opens a voice call. Nothing starts while CallingActivity.callActive
     * is set or when message is null.
     */
    private void launchIncomingCall(TextChatMessage message) {
        if (message == null)
            return;

        ProfileData user = new Connection();
        user.setFirstName(message.getUserFirstName());
        user.setLastName(message.getUserLastName());
        user.setId(message.getUserId());
        user.setDisplayName(message.getDisplayName());
        user.setProfileImage(message.getUserPhoto());

        String cf = CallType.VOICE.toString();
        if (message.getMessageTypeId() == 7)
            cf = CallType.VIDEO.toString();

        if (!CallingActivity.callActive) {
            Intent intent = new Intent(appContext, IncomingCallActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
            // context rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(PUSH_EXTRA_MESSAGE, message);
            intent.putExtra("appInBg", NotificationHelper.isAppInBackground(this));
            intent.putExtra("isVisualMode", true);
            intent.putExtra("keyExtraConnection", user);
            intent.putExtra("keyChatSessionFor", cf);
            appContext.startActivity(intent);
        }
    }

    /**
     * Raises the stored message count for every type except 8 and 9, then sends three local
     * broadcasts. Only reloadChatHistory carries the message, under the "message" extra.
     */
    private void broadcastChatUpdates(NotificationEntity notificationEntity, TextChatMessage message) {
        if (message.getMessageTypeId() != 9
                && message.getMessageTypeId() != 8) {
            SessionPreferences.incrementMessageCount();
        }

        Intent broadcastMessage = new Intent("UpdateActivityExpertChatEvent");
        LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(broadcastMessage);

        // Chat pushes send refreshMessages twice: once here and once more at the end of
        // handleMessagePush.
        Intent chatHistoryIntent = new Intent("refreshMessages");
        LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(chatHistoryIntent);

        Intent reloadChatHistoryIntent = new Intent("reloadChatHistory");
        reloadChatHistoryIntent.putExtra(PUSH_EXTRA_MESSAGE, message);
        LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(reloadChatHistoryIntent);


    }

    private boolean isCallAcceptedMessage(TextChatMessage message) {
        return message.getMessageTypeId() == 4
                || message.getMessageTypeId() == 2;
    }

    private boolean isCallHangupMessage(TextChatMessage message) {
        return message.getMessageTypeId() == 9
                || message.getMessageTypeId() == 8
                || message.getMessageTypeId() == 10
                || message.getMessageTypeId() == 11;
    }

    /**
     * These are the same ids as isCallMessageType; id 7 also selects a video call in
     * launchIncomingCall.
     */
    private boolean isIncomingCallMessage(TextChatMessage message) {
        return message.getMessageTypeId() == 7
                || message.getMessageTypeId() == 6;
    }

    /**
     * The status text that updateConsultationStatus compares against; the dispatch switch uses the
     * same literal for its Consulted case.
     */
    private static final String TAG_CONSULTED = "Consulted";

    // EXTRAS
    private static final String PUSH_EXTRA_TYPE = "type";

    /**
     * The extra key under which chat messages or plain strings are attached to intents and
     * broadcasts.
     */
    private static final String PUSH_EXTRA_MESSAGE = "message";

    /**
     * Passes displayAlert straight through. The third argument is true when the app is enabled or
     * in the background. The tap intent opens SplashActivity with displayAlert set and the
     * consultation id as notificationId.
     */
    private void showConsultationAlert(NotificationEntity notificationEntity, boolean displayAlert) {
        // check if app is enabled.
        NotificationHelper.showConsultationNotification(SehatKahaniApplication.getInstance(),
                displayAlert, SehatKahaniApplication.getInstance().isAppEnabled()
                        || NotificationHelper.isAppInBackground(SehatKahaniApplication.getInstance()),
                notificationEntity, buildNotificationIntent(notificationEntity.getNotificationType(), true, notificationEntity.getConsultationId()));
    }

    /**
     * Sets the stored read flag to false first, then announces the change with an
     * unreadCountUpdated broadcast.
     */
    private void clearUnreadCount() {
        SessionPreferences.getInstance().setRead(false);
        broadcastAction("unreadCountUpdated");
    }

    /**
     * Always broadcasts consultationConsulted. The optional toast is posted to the main looper
     * because Toast needs a Looper thread, and this may run on the messaging background thread.
     */
    private void notifyConsulted(NotificationEntity notificationEntity, boolean showToast) {
        Intent unReadCount = new Intent("consultationConsulted");
        LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(unReadCount);
        if (showToast) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                // The text is that of the push being dispatched, whatever push came in since.
                Toast.makeText(appContext, notificationEntity.getMessage(), Toast.LENGTH_SHORT).show();
            });

        }
    }

    /**
     * Status Active broadcasts updateConsultationToActive; Consulted broadcasts
     * consultationConsulted without a toast; any other status does nothing.
     */
    private void updateConsultationStatus(NotificationEntity notificationEntity) {
        if (notificationEntity.getStatus().equals("Active")) {
            final Intent showProfile = new Intent("updateConsultationToActive");
            LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(showProfile);
        } else if (notificationEntity.getStatus().equals(TAG_CONSULTED)) {
            notifyConsulted(notificationEntity, false);
        }
    }

    /**
     * In the background this shows a system notification that opens SplashActivity; in the
     * foreground it shows a toast. In both cases prescriptionPublished is broadcast after the
     * notification or toast is queued.
     */
    private void showPrescriptionPublished(NotificationEntity notificationEntity) {
        if (NotificationHelper.isAppInBackground(this)) {
            NotificationHelper.showSimpleNotification(SehatKahaniApplication.getInstance(),
                    notificationEntity.getMessage(),
                    buildSplashIntent(notificationEntity.getNotificationType()),
                    notificationEntity.isMuteNotifications());
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> Toast.makeText(this, notificationEntity.getMessage(), Toast.LENGTH_SHORT).show());
        }
        broadcastAction("prescriptionPublished");
    }


    /**
     * Central switch for routing each push type to the correct action.
     */
    private void dispatchNotification(NotificationEntity notificationEntity, String pushType) {
        // If the current user triggered this notification, ignore it.
        if (AppPreferences.getProfileData() != null
                && notificationEntity.getOtherUserId().equals(AppPreferences.getProfileData().getId())) {
            // The check runs only when a profile is stored; without one, every push is dispatched.
            return;
        }

        // Every case returns, so each push takes exactly one branch, and types with no case fall
        // to default and a plain notification. Most cases show a system notification only when the
        // app is in the background, and otherwise use a toast or a local broadcast.
        switch (pushType) {
            case "consultationCreated":
                broadcastAction("consultationCreated");
                // Unlike most cases, the consultation notification is requested whatever the app
                // state, and a toast is queued as well.
                showConsultationAlert(notificationEntity, true);
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(this, notificationEntity.getMessage(), Toast.LENGTH_SHORT).show());
                return;

            case "consultationRejected":
                clearUnreadCount();
                broadcastAction("consultationCreated");
                return;

            case "removeConsultationPending":
            case "consultationUpdated":
                // The message joins the consultation id and whether this is a removal. For
                // example, id 42 gives "42,true" for removeConsultationPending and "42,false" for
                // consultationUpdated.
                broadcastWithMessage("updateConsultationToActive",
                        notificationEntity.getConsultationId() + "," + pushType.equals("removeConsultationPending"));
                broadcastAction("consultationCreated");
                updateConsultationStatus(notificationEntity);
                // In the background this shows a consultation notification with no tap intent,
                // plus a message notification that gets the consultation id as its last argument.
                // In the foreground only consultationUpdated shows a toast.
                if (NotificationHelper.isAppInBackground(this)) {
                    NotificationHelper.showConsultationNotification(SehatKahaniApplication.getInstance(),
                            false, true, notificationEntity, null);
                    NotificationHelper.showMessageNotification(SehatKahaniApplication.getInstance(),
                            notificationEntity.getMessage(),
                            buildSplashIntent(notificationEntity.getNotificationType()),
                            notificationEntity.isMuteNotifications(),
                            null, String.valueOf(notificationEntity.getConsultationId()));
                } else if (!pushType.equals("removeConsultationPending"))
                    new Handler(Looper.getMainLooper()).post(() ->
                            Toast.makeText(this, notificationEntity.getMessage(), Toast.LENGTH_SHORT).show());
                return;

            case "session":
                // This broadcast carries no id payload, unlike the one the consultation cases send
                // under the same action.
                broadcastAction("updateConsultationToActive");
                return;

            case "Consulted":
                notifyConsulted(notificationEntity, true);
                return;

            case "Dropped":
                clearUnreadCount();
                // notifyConsulted shows its toast in both app states; the notification below is
                // added only in the background.
                notifyConsulted(notificationEntity, true);
                if (NotificationHelper.isAppInBackground(this)) {
                    NotificationHelper.showSimpleNotification(SehatKahaniApplication.getInstance(),
                            notificationEntity.getMessage(),
                            buildSplashIntent(notificationEntity.getNotificationType()),
                            notificationEntity.isMuteNotifications());
                }
                return;

            case "prescriptionPublished":
                clearUnreadCount();
                showPrescriptionPublished(notificationEntity);
                return;

            case "message":
                // Only chat pushes take this path, and only this path filters out duplicates.
                handleMessagePush(notificationEntity);
                return;

            case "upcomingAppointmentCancelled":
                clearUnreadCount();
                broadcastAction("upcomingAppointment");
                if (NotificationHelper.isAppInBackground(this)) {
                    NotificationHelper.showSimpleNotification(SehatKahaniApplication.getInstance(),
                            notificationEntity.getMessage(),
                            buildSplashIntent(notificationEntity.getNotificationType()),
                            notificationEntity.isMuteNotifications());
                }
                return;

            case "appointmentBooked":
            case "upcomingAppointmentExpired":
                clearUnreadCount();
                broadcastAction("upcomingAppointment");
                if (NotificationHelper.isAppInBackground(this)) {
                    NotificationHelper.showSimpleNotification(SehatKahaniApplication.getInstance(),
                            notificationEntity.getMessage(),
                            buildSplashIntent(notificationEntity.getNotificationType()),
                            notificationEntity.isMuteNotifications());
                }
                return;

            case "upcomingAppointmentBefore":
                if (NotificationHelper.isAppInBackground(this)) {
                    NotificationHelper.showSimpleNotification(SehatKahaniApplication.getInstance(),
                            notificationEntity.getMessage(),
                            buildSplashIntent(notificationEntity.getNotificationType()),
                            notificationEntity.isMuteNotifications());
                } else {
                    // Foreground receivers get the text through upcoming15MinsAppointment instead
                    // of a notification.
                    broadcastWithMessage("upcoming15MinsAppointment", notificationEntity.getMessage());
                }
                return;

            case "forumAnswer":
                clearUnreadCount();
                if (NotificationHelper.isAppInBackground(this)) {
                    // The thread id must be numeric text, because Integer.parseInt throws
                    // NumberFormatException otherwise. The tap opens the forum thread, not
                    // SplashActivity.
                    NotificationHelper.showMainActivityNotification(SehatKahaniApplication.getInstance(),
                            notificationEntity.getMessage(),
                            buildForumIntent(Integer.parseInt(notificationEntity.getThreadId())),
                            notificationEntity.isMuteNotifications());
                } else {
                    new Handler(Looper.getMainLooper()).post(() ->
                            Toast.makeText(this, notificationEntity.getMessage(), Toast.LENGTH_SHORT).show());
                }
                return;

            case "endSessionWarning":
                if (NotificationHelper.isAppInBackground(this)) {
                    NotificationHelper.showSimpleNotification(SehatKahaniApplication.getInstance(),
                            notificationEntity.getMessage(),
                            buildSplashIntent(notificationEntity.getNotificationType()),
                            notificationEntity.isMuteNotifications());
                } else {
                    // As with upcomingAppointmentBefore, the foreground gets a broadcast carrying
                    // the text instead of a notification.
                    broadcastWithMessage("appointmentEndingin5Mins", notificationEntity.getMessage());
                }
                return;

            default:
                // everything else
                NotificationHelper.showDefaultNotification(SehatKahaniApplication.getInstance(),
                        notificationEntity.getMessage(),
                        notificationEntity.isMuteNotifications());
        }
    }

    private void broadcastAction(String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Works like broadcastAction, but attaches the string under the "message" extra and then logs
     * the action and the text.
     */
    private void broadcastWithMessage(String action, String message) {
        Intent intent = new Intent(action);
        intent.putExtra(PUSH_EXTRA_MESSAGE, message);
        LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(intent);
        AppLogger.logError("Ok", "sending=" + action + " mes=" + message);
    }



    /**
     * Shows the chat in-app only when all of these hold: the app is in the foreground, the screen
     * is on, the incoming-call, chat, crop/picker or calling screen is on top, and the message's
     * consultation id equals the status stored in SessionPreferences. In that case
     * pushNotification is broadcast with the message, the silent flag and the text. Otherwise a
     * system notification is shown; with the crop or picker screen on top, both happen.
     */
    private void routeChatNotification(NotificationEntity notificationEntity, TextChatMessage message, boolean isSilent) {
        boolean shouldShowInApp = !NotificationHelper.isAppInBackground(SehatKahaniApplication.getInstance())
                && AppUtils.isScreenOn2(SehatKahaniApplication.getInstance())
                && (NotificationHelper.isIncomingCallActivityOnTop(SehatKahaniApplication.getInstance())
                || NotificationHelper.isChatMessageActivityOnTop(SehatKahaniApplication.getInstance())
                || NotificationHelper.isCropOrPickerOnTop(SehatKahaniApplication.getInstance())
                || NotificationHelper.isCallingActivityOnTop(SehatKahaniApplication.getInstance()))
                && SessionPreferences.getInstance() != null
                && message.getConsultationId() == SessionPreferences.getInstance().getStatus();

        if (shouldShowInApp) {
            Intent broadcastMessage = new Intent("pushNotification");
            broadcastMessage.putExtra(PUSH_EXTRA_MESSAGE, message);
            broadcastMessage.putExtra("isSilent", isSilent);
            broadcastMessage.putExtra("notificationMessage", notificationEntity.getMessage());
            LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(broadcastMessage);
            if (NotificationHelper.isCropOrPickerOnTop(SehatKahaniApplication.getInstance())) {
                showMessageNotification(notificationEntity, isSilent);
            }

        } else {
            showMessageNotification(notificationEntity, isSilent);
        }
    }


    private void showMessageNotification(NotificationEntity notificationEntity, boolean isSilent) {
        // Type 14 shows the image text from resources, at once when the thumbnail is empty.
        // Otherwise ThumbnailDecoder decodes the thumbnail first. Every other type shows the
        // entity's own text. Every tap opens SplashActivity with the notification type.
        if (notificationEntity.getMessageTypeId() == 14) {
            // try to load the thumbnail
            if (TextUtils.isEmpty(notificationEntity.getThumbnail())) {
                NotificationHelper.showSimpleNotification(this, getString(R.string.you_have_received_image),
                        buildSplashIntent(notificationEntity.getNotificationType()), isSilent);
            } else {
                // Each image push with a thumbnail gets a new thread so decoding stays off the
                // calling thread. The finished notification is posted back to the main looper with
                // the bitmap.
                new Thread(() -> {
                    Bitmap bmp = ThumbnailDecoder.decode(notificationEntity.getThumbnail());
                    new Handler(Looper.getMainLooper()).post(() -> NotificationHelper.showMessageNotification(FCMPushReceiver.this, getString(R.string.you_have_received_image),
                            buildSplashIntent(notificationEntity.getNotificationType()), isSilent, bmp, null));
                }).start();
            }
        } else {
            NotificationHelper.showSimpleNotification(this, notificationEntity.getMessage(),
                    buildSplashIntent(notificationEntity.getNotificationType()), isSilent);
        }
    }

    private Intent buildForumIntent(Integer threadId) {
        Intent intent = new Intent(appContext, ForumParticularThreadActivity.class);
        intent.putExtra("threadId", threadId);
        return intent;
    }

    /**
     * A plain splash intent with no alert and consultation id 0.
     */
    private Intent buildSplashIntent(String pushType) {
        return buildNotificationIntent(pushType, false, 0);
    }

    /**
     * NEW_TASK together with CLEAR_TASK makes a tap start SplashActivity in a fresh task, clearing
     * the app's existing task. The extras carry the type, the alert flag and the id.
     */
    private Intent buildNotificationIntent(String pushType, boolean showConsultationAlert, int consultationId) {

        Intent intent = new Intent(appContext, SplashActivity.class);
        intent.putExtra("notificationType", pushType);
        intent.putExtra("displayAlert", showConsultationAlert);
        intent.putExtra("notificationId", consultationId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Only AudioManager.MODE_IN_CALL counts; other modes, such as MODE_IN_COMMUNICATION, return
     * false.
     */
    public boolean isInCall(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getMode() == AudioManager.MODE_IN_CALL;
    }

    /**
     * Returns true only for an id already in ChatIdCache that is above zero; a new id is added and
     * reported as fresh. Skipped types never touch the cache. For example, id 77 arriving twice
     * returns false and then true, while id 0 is added but never reported as a repeat.
     */
    boolean isDuplicateMessage(NotificationEntity message) {
        // Some message types and session notifications are never treated as duplicates.
        if (message.getMessageTypeId() != 1
                && message.getMessageTypeId() != 9
                && message.getMessageTypeId() != 12
                && !message.getNotificationType().equals("session")) {
            if (ChatIdCache.getInstance().getChatIds().contains(message.getMessageId()) && message.getMessageId() > 0) {
                return true;
            } else {
                ChatIdCache.getInstance().addChatId(message.getMessageId());
            }
        }
        return false;
    }

    void handleMessagePush(NotificationEntity message) {
        // A repeat returns here, before any count, broadcast or notification.
        if (isDuplicateMessage(message))
            return;
        // The payload is parsed as chat JSON only for "message" pushes, whose unread count is
        // raised in broadcastChatUpdates. The refresh below runs for every non-duplicate push.
        if (message.getNotificationType().equals("message")) {
            TextChatMessage textChatMessage = new TextChatMessage();
            textChatMessage.loadJsonForPush(JsonUtils.parseJson(message.getPayload()));
            handleChatMessage(textChatMessage, message);
        } else {
            SessionPreferences.incrementMessageCount();
        }

        Intent intent = new Intent("refreshMessages");
        LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // pushType and currentNotification are replaced on every push, so the async dispatch
        // uses the values captured for this push.
        pushType = remoteMessage.getData().get(PUSH_EXTRA_TYPE);
        currentNotification = new NotificationEntity();
        currentNotification.loadJson(remoteMessage.getData());

        // Call requests sent between the last poll and the last sync are ignored.
        if (!TextUtils.isEmpty(SessionPreferences.getInstance().getAuthorization())
                && (SessionPreferences.getInstance().getLastPoll() == 0
                || remoteMessage.getSentTime() <= SessionPreferences.getInstance().getLastPoll()
                || remoteMessage.getSentTime() >= SessionPreferences.getInstance().getLastSync()
                || !isCallMessageType(currentNotification.getMessageTypeId()))) {

            // This point is reached only with a stored authorization. With lastPoll 1000 and
            // lastSync 2000, a type 6 push sent at 1500 is dropped. One sent at 2500, or a chat
            // push sent at 1500, goes on. A lastPoll of 0 lets every push through.
            if (SehatKahaniApplication.getInstance().isAppEnabled()) {
                final NotificationEntity pushedNotification = currentNotification;
                final String pushedType = pushType;
                // The ping runs dispatch only after a status 200 reply or a failed request; a
                // rejected session drops this push.
                SessionPinger.getInstance().ping(SehatKahaniApplication.getInstance(), () -> dispatchNotification(pushedNotification, pushedType));
            } else {
                // When the app is not enabled, dispatch runs at once on this thread with no server
                // check.
                dispatchNotification(currentNotification, pushType);
            }
        }
    }

    /**
     * Uses the same two ids as isIncomingCallMessage; only the filter in onMessageReceived calls
     * it.
     */
    public boolean isCallMessageType(int messageTypeId) {
        return (messageTypeId == 6 ||
                messageTypeId == 7);
    }

    /**
     * Android hands MESSAGING_EVENT to this service only (declared first), so a new token goes on
     * to FirebaseIDListenerService, which stores it.
     */
    @Override
    public void onNewToken(String token) {
        new FirebaseIDListenerService().onNewToken(token);
    }

}
