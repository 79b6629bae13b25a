/*
 * Runs one voice or video call over an OpenTok session, from creating or joining the session
 * through publishing, subscribing, quality monitoring and teardown. For an outgoing call, it first
 * asks the chat service for a new session and writes the returned token and session id into
 * SessionPreferences. An incoming call reads them from there directly. Both kinds then connect,
 * publish the local stream in onConnected and subscribe in onStreamReceived. Call events are
 * mirrored into the consultation chat: end-of-call messages are posted to the chat service and
 * their ids sent as "chat" signals, and received ids are fetched and routed through
 * handleIncomingMessage. Static flags such as callActive, audioMuted and outputMode outlive a
 * single activity instance, so resetCallState runs on every teardown path.
 */
package com.tallevan.sehatkahani.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevan.sehatkahani.activities.base.AppointmentReminderActivity;
import com.tallevan.sehatkahani.constants.CallType;
import com.tallevan.sehatkahani.constants.ConnectionQuality;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.entities.chat.Connection;
import com.tallevan.sehatkahani.entities.chat.InitCallEntity;
import com.tallevan.sehatkahani.entities.chat.OpenTokSession;
import com.tallevan.sehatkahani.entities.chat.TextChatMessage;
import com.tallevan.sehatkahani.listeners.PhoneCallListener;
import com.tallevan.sehatkahani.screens.CallingActivityView;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.ServiceUtils;
import com.tallevan.sehatkahani.service.input.NewSessionInput;
import com.tallevan.sehatkahani.service.input.SendChatMessageInput;
import com.tallevan.sehatkahani.service.response.TextChatMessageResponseSK;
import com.tallevan.sehatkahani.tasks.Logger;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.NotificationHelper;
import com.google.android.material.snackbar.Snackbar;
import com.opentok.android.AudioDeviceManager;
import com.opentok.android.BaseAudioDevice;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import app.ui.base.BaseScreen;
import app.util.NetworkUtils;
import app.util.StringUtils;
import app.view.BaseView;
import app.view.LoadingView;

import okhttp3.RequestBody;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements the OpenTok session, signal, connection, reconnection, publisher, subscriber and
 * stats listener interfaces itself. Every SDK callback therefore lands on this activity and works
 * with its session, publisher and subscriber fields and its CallingActivityView presenter.
 */
public class CallingActivity extends AppointmentReminderActivity
        implements Session.SessionListener,
        Session.SignalListener,
        PublisherKit.PublisherListener,
        Session.ReconnectionListener,
        SubscriberKit.SubscriberListener,
        SubscriberKit.VideoListener,
        SubscriberKit.AudioStatsListener,
        Session.ConnectionListener,
        SubscriberKit.VideoStatsListener {


    private static final String TAG = CallingActivity.class.getSimpleName();
    private final String className = "CallingActivity";
    /**
     * Static guard so the session cleanup in onDestroy runs only once. onCreate sets it back to
     * false when a new call screen starts.
     */
    static boolean sessionDestroyed = false;
    /**
     * Set in onStreamReceived and cleared by resetCallState. autoHangUpRunnable hangs up only
     * while it is still false, that is, while no remote stream has arrived.
     */
    public static boolean remoteStreamReceived;
    public static boolean remoteStreamActive;
    /**
     * Static record of the last camera state applied through setVideoEnabled. resumeActiveCall
     * re-applies it. resetCallState does not clear it, so it carries over into the next call.
     */
    private static boolean videoEnabled = true;
    /**
     * Set only when pauseCameraWhenGoingToBackground turned the camera off. onResume therefore
     * re-enables the camera only if the background path disabled it, and leaves a camera the user
     * switched off alone.
     */
    private static boolean resumeCameraPending;
    /**
     * Set by setupCallAndRing for voice calls. The first qualifying audio stats sample then
     * applies the speaker choice once and clears it.
     */
    private boolean audioRouteCheckPending;
    /**
     * Static mute state recorded only while a publisher exists. resume, reconnect and
     * network-change paths re-apply it to the publisher.
     */
    private static boolean audioMuted;
    /**
     * Static audio route last applied. The delayed speaker restore in the resume methods reads it,
     * and it is not reset between calls.
     */
    private static BaseAudioDevice.OutputMode outputMode = BaseAudioDevice.OutputMode.Handset;
    /**
     * True from call start until resetCallState. For outgoing calls it is set 500 ms before the
     * session is even requested. onCreate skips all setup when it is already true, and
     * onBackPressed acts only when it is false.
     */
    public static boolean callActive;
    private Connection connection;
    private boolean incomingCall;
    /**
     * Wall-clock milliseconds at which the subscriber connected. onAudioStats measures its 2.5
     * second audio-route deadline from it.
     */
    private double startTimeMillis;
    private MediaPlayer connectingSoundPlayer;
    private Session session;
    private Publisher publisher;
    private Subscriber subscriber;
    /**
     * False right after the first publish in onConnected, and true once publishRetryRunnable has
     * published again. The publisher error handler uses it to choose between retrying and hanging
     * up.
     */
    private boolean isPublished;
    /**
     * Keeps the receivers in onResume from being registered more than once per activity instance.
     */
    private boolean receiversRegistered;
    private TextChatMessage incomingMessage;
    private Handler publishRetryHandler;
    /**
     * Cumulative audio packet counters from the start of the current stats window. Each window's
     * loss ratio is computed against them.
     */
    private long audioPacketsLost;
    private long audioPacketsReceived;
    /**
     * Start of the current video stats window, in seconds and bytes. A value of 0.0 means no
     * sample has been seen yet.
     */
    private double videoLastTimeStamp = 0.0;
    private long videoLastBytes = 0;
    private double videoPacketLossRatio;
    private long videoBandwidth;
    private double audioPacketLossRatio;
    /**
     * Whole seconds of the last connection-quality check. The audio and video checks share it, and
     * whichever stats callback applies to the stream type refreshes it.
     */
    private long lastStatsCheckTime;
    private double audioLastTimeStamp = 0.0;
    private long audioLastBytes = 0;
    private long audioBandwidth;
    private Handler reconnectHandler;
    private ProgressDialog reconnectingDialog;
    private long videoPacketsLost;
    private long videoPacketsReceived;
    /**
     * Static flag that is true while the call is paused for a phone call or a remote "busy"
     * signal. The network-change and reconnection handlers skip re-applying mute while it is set.
     */
    public static boolean callPaused;
    private Handler autoHangHandler;
    private Stream remoteStream;
    /**
     * Static flag. onResume clears it only when the stored session has a positive consultation id.
     */
    public static boolean pendingConsultationCheck;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When video stats are received for the subscriber
     *
     * @param subscriber   - The SubscriberKit object that is receiving the stream.
     * @param stats        - Stats related to the subscriber's video
     */
    @Override
    public void onVideoStats(SubscriberKit subscriber, SubscriberKit.SubscriberVideoStats stats) {
        // Video stats drive the quality indicator only when the remote stream carries video.
        // Otherwise onAudioStats drives it.
        if (this.remoteStream != null && remoteStream.hasVideo()) {
            updateVideoStats(stats);
            long currentTime = System.currentTimeMillis() / 1000;
            // Integer seconds are compared with > 2, so a check runs at most about once every
            // three whole seconds. It uses figures that updateVideoStats may have refreshed on
            // this same sample.
            if (currentTime - lastStatsCheckTime > 2) {
                checkVideoQuality();
                lastStatsCheckTime = System.currentTimeMillis() / 1000;
            }
        }
    }

    /**
     * When audio stats are received from the server
     *
     * @param subscriber   - The SubscriberKit object that is receiving the frame.
     * @param stats        - Stats related to the subscriber's audio
     */
    @Override
    public void onAudioStats(SubscriberKit subscriber, SubscriberKit.SubscriberAudioStats stats) {
        // Fires once, for voice calls only. It waits until the subscriber has received more than
        // 20000 audio bytes, or more than 2.5 s have passed since the subscriber connected. Either
        // signal means audio is flowing, and only then is the speaker state applied.
        if (audioRouteCheckPending && (stats.audioBytesReceived > 20000 || ((System.currentTimeMillis() - startTimeMillis) / 1000) > 2.5)) {
            if (isVoiceCall()) {
                Logger.getInstance().logInfo("onAudioStats", "In Condition");
                audioRouteCheckPending = false;

                // Applies the speaker toggle currently shown in the view and records the matching
                // route in outputMode, which the delayed restore in resumeActiveCall reads.
                if(((CallingActivityView)presenter).isSpeakerOn()) {
                    ((CallingActivityView) presenter).enableSpeaker(true);
                    outputMode = BaseAudioDevice.OutputMode.SpeakerPhone;
                } else {
                    ((CallingActivityView) presenter).enableSpeaker(false);
                    outputMode = BaseAudioDevice.OutputMode.Handset;
                }
           }
        }

        // Stats are accumulated on every sample, even while the route check is pending, so the
        // rolling window stays continuous.
        updateAudioStats(stats);

        long currentTime = System.currentTimeMillis() / 1000;
        // The audio quality check runs only when the remote stream has no video, which keeps it
        // from overwriting the indicator set by checkVideoQuality during video calls.
        if (currentTime - lastStatsCheckTime > 2 && (this.remoteStream != null && !remoteStream.hasVideo())) {
            checkAudioQuality();
            lastStatsCheckTime = System.currentTimeMillis() / 1000;
        }
    }

    /**
     * Turns cumulative SDK counters into per-window rates over windows of at least 3 s, with the
     * SDK timestamp converted from milliseconds to seconds. For example, if the window starts at
     * 1000 received and 10 lost, and the next sample 3 s later shows 1290 received, 20 lost and
     * 12000 more bytes: the loss ratio is 10/(290+10) ≈ 0.033 and the bandwidth is 12000*8/3 =
     * 32000 bps.
     */
    private void updateAudioStats(SubscriberKit.SubscriberAudioStats stats) {
        double now = stats.timeStamp / 1000.0;

        // The first sample only seeds the window start. Its elapsed time is 0, so no rate is
        // computed from it.
        if (audioLastTimeStamp == 0.0) {
            audioLastTimeStamp = now;
            audioLastBytes = stats.audioBytesReceived;
        }

        if ((now - audioLastTimeStamp) >= 3.0) {
            // During the first full window the stored packet counters are still 0, so the loss
            // ratio keeps its previous value and the counters are only seeded. A non-positive
            // packet delta also leaves the ratio unchanged.
            if (audioPacketsReceived != 0) {
                long deltaLost = stats.audioPacketsLost - audioPacketsLost;
                long deltaTotal = (stats.audioPacketsReceived - audioPacketsReceived) + deltaLost;
                if (deltaTotal > 0) {
                    audioPacketLossRatio = ((double) deltaLost / deltaTotal);
                }
            }

            audioPacketsLost = stats.audioPacketsLost;
            audioPacketsReceived = stats.audioPacketsReceived;

            long bytes = stats.audioBytesReceived;
            double delta = (now - audioLastTimeStamp);
            // The multiplication by 8 happens on long before the division by a double delta, so
            // large byte deltas keep integer precision.
            audioBandwidth = (long) ((bytes - audioLastBytes) * 8 / delta);  // convert to bits/s

            audioLastTimeStamp = now;
            audioLastBytes = bytes;

            Log.i(simpleName, "Audio bandwidth (bps): " + audioBandwidth +
                    " Audio Bytes received: " + stats.audioBytesReceived +
                    " Audio packet lost: " + stats.audioPacketsLost +
                    " Audio packet loss ratio: " + audioPacketLossRatio);
        }
    }

    /**
     * Same windowed calculation as updateAudioStats, applied to video counters. For example,
     * 150000 more bytes over 4 s gives 150000*8/4 = 300000 bps. With 500 packets received and 5
     * lost in that window, the loss ratio is 5/505 ≈ 0.0099.
     */
    private void updateVideoStats(SubscriberKit.SubscriberVideoStats stats) {
        double now = stats.timeStamp / 1000.0;

        if (videoLastTimeStamp == 0.0) {
            videoLastTimeStamp = now;
            videoLastBytes = stats.videoBytesReceived;
        }

        if ((now - videoLastTimeStamp) >= 3.0) {
            if (videoPacketsReceived != 0) {
                long deltaLost = stats.videoPacketsLost - videoPacketsLost;
                long deltaTotal = (stats.videoPacketsReceived - videoPacketsReceived) + deltaLost;
                if (deltaTotal > 0) {
                    videoPacketLossRatio = ((double) deltaLost / deltaTotal);
                }
            }

            videoPacketsLost = stats.videoPacketsLost;
            videoPacketsReceived = stats.videoPacketsReceived;

            long bytes = stats.videoBytesReceived;
            double delta = (now - videoLastTimeStamp);
            videoBandwidth = (long) ((bytes - videoLastBytes) * 8 / delta);  // convert to bits/s

            videoLastTimeStamp = now;
            videoLastBytes = bytes;

            Log.i(simpleName, "Video bandwidth (bps): " + videoBandwidth +
                    " Video Bytes received: " + stats.videoBytesReceived +
                    " Video packet lost: " + stats.videoPacketsLost +
                    " Video packet loss ratio: " + videoPacketLossRatio);
        }
    }

    /**
     * Shows or hides the shared spinner dialog used while the subscriber stream is reconnecting.
     */
    private void showReconnectingDialog(boolean show) {
        Logger.getInstance().logInfo("CallingActivity/showReconnectingDialog", " show " + show);

        // The dialog is created in onCreate only, so an instance whose onCreate returned early has
        // none. A destroyed activity must not show or dismiss a dialog.
        if (reconnectingDialog == null || isDestroyed()) return;

        if (show) {
            reconnectingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            reconnectingDialog.setMessage(getString(R.string.reconnecting_please_wait));
            reconnectingDialog.setIndeterminate(true);
            reconnectingDialog.setCanceledOnTouchOutside(false);
            reconnectingDialog.show();
        } else reconnectingDialog.dismiss();
    }

    /**
     * Picks the quality level from the latest window: POOR below 150000 bps or above 3% loss,
     * AVERAGE below 300000 bps or above 0.5% loss, otherwise GOOD. The loss-ratio example in
     * updateVideoStats gives AVERAGE even at 300000 bps, because 0.0099 is above 0.005.
     */
    private void checkVideoQuality() {
        if (session != null) {
            Log.i(simpleName, "Check video quality stats data");
            if (videoBandwidth < 150000 || videoPacketLossRatio > 0.03) {
                ((CallingActivityView) presenter).setConnectivityStatus(ConnectionQuality.POOR);
                Log.i(simpleName, "Your bandwidth is too low for video");
            } else if (videoBandwidth < 300000 || videoPacketLossRatio > 0.005) {
                ((CallingActivityView) presenter).setConnectivityStatus(ConnectionQuality.AVERAGE);
                Log.i(simpleName, "average - Your bandwidth is average for video");
            } else {
                ((CallingActivityView) presenter).setConnectivityStatus(ConnectionQuality.GOOD);
                Log.i( simpleName, "good - Your bandwidth is good for video");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back only leaves the screen when no call is active. During an active call it is ignored.
        if (!callActive) {
            endCallWithStatus("Call Ended");
            endCallAndOpenChat();
        }
    }

    @Override
    public void onConnectionCreated(Session session, com.opentok.android.Connection connection) {
        Logger.getInstance().logInfo("CallingActivity/connectionCreated", "Step 8");
        if (this.session == null) return;
    }

    @Override
    public void onConnectionDestroyed(Session session, com.opentok.android.Connection connection) {
        if (session != null && this.session != null) {
            // Callbacks for connections in another session are ignored by comparing session ids.
            if (!session.getSessionId().equals(this.session.getSessionId())) {
                return;
            }
            // A remote connection dropping during an active call ends it. The end message is sent,
            // the call-ended status is shown, and the chat screen opens.
            if (callActive) {
                showMessage(getString(R.string.connection_lost_connectivity));
                Logger.getInstance().logInfo("onConnectionDestory ", "connection creation time" + connection.getCreationTime().toString());
                endActiveCall();
                endCallWithStatus(getString(R.string.call_ended));
                endCallAndOpenChat();
            }
        }
    }

    /**
     * Local broadcast "onCallAccepted": the other side accepted, so the ringing tone stops and the
     * view switches to its connecting state.
     */
    private final BroadcastReceiver callAcceptedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopConnectingSound();
            CallingActivityView view = (CallingActivityView) presenter;
            if (view != null) view.showConnecting();
        }
    };

    /**
     * Local broadcast "hangCallInBg". Unlike the other local receivers, it is registered in
     * onCreate. It shows the rejected status and tears down the media without leaving the screen.
     */
    private final BroadcastReceiver hangUpInBackgroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            endCallWithStatus(getString(R.string.call_rejected));
        }
    };

    /**
     * Local broadcast "onConsultationEnd": shows the ended status and closes the call screen
     * without opening chat.
     */
    private final BroadcastReceiver consultationEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            endCallWithStatus(getString(R.string.call_ended));
            endActivity();
        }
    };

    /**
     * Receives the system phone-state and outgoing-call broadcasts, registered in onResume. A
     * cellular call starting pauses this call and sends a "busy" signal; when it ends, the call
     * resumes and a "back" signal is sent. Missed calls are ignored.
     */
    PhoneCallListener phoneCallListener = new PhoneCallListener() {
        @Override
        protected void onIncomingCallStarted(final Context ctx, String number, Date start) {
            pauseActiveCall();
        }

        @Override
        protected void onIncomingCallEnded(final Context ctx, String number, Date start, Date end) {
            resumeActiveCall();
        }

        @Override
        protected void onMissedCall(final Context ctx, String number, Date start) {
        }

        @Override
        protected void onOutgoingCallEnded(final Context ctx, final String number, Date start, Date end) {
            resumeActiveCall();
        }

        @Override
        protected void onOutgoingCallStarted(final Context ctx, final String number, Date start) {
            pauseActiveCall();
        }
    };

    /**
     * Local broadcast "consultationConsulted" finishes the screen directly, with no call teardown
     * of its own.
     */
    private BroadcastReceiver consultationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeScreen();
        }
    };

    private final BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            // After connectivity returns, the mute state is applied to the publisher at once and
            // again 4 s later, so a publisher that was still recovering at the first attempt is
            // corrected. Paused calls are skipped so they stay muted.
            if (NetworkUtils.isConnected(ctx) && !callPaused) {
                setAudioMuted(audioMuted);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setAudioMuted(audioMuted);
                    }
                }, 4000);
            }

        }
    };

    /**
     * The local stream is live once the publisher's stream exists, so the progress indicator is
     * hidden.
     */
    @Override
    public void onStreamCreated(PublisherKit publisherKit, com.opentok.android.Stream stream) {
        ((CallingActivityView) presenter).hideProgress2();
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, com.opentok.android.Stream stream) {

    }

    @Override
    public void onStreamDropped(Session session, com.opentok.android.Stream stream) {
        Logger.getInstance().logInfo("CallingActivity/streamDropped", "Step 12");
    }

    /**
     * Subscriber connected: the visible part of call setup continues in handleSubscriberConnected.
     */
    @Override
    public void onConnected(SubscriberKit subscriberKit) {
        handleSubscriberConnected();
    }

    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
        Logger.getInstance().logInfo("CallingActivity/subscriber:onDisconnected", "SESSION_ID ");
    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
        Logger.getInstance().logInfo("CallingActivity/subscriber:onError ", opentokError.getMessage());
        logOpentokError(opentokError);
    }

    /**
     * Publisher failures are tolerated once. Before any retry has published, the publish is
     * repeated after 6 s via publishRetryRunnable. Once a retry has set isPublished, a further
     * error shows a message and hangs up.
     */
    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        Logger.getInstance().logInfo("CallingActivity/publisher:onError ", opentokError.getMessage());
        if (isPublished) {
            showMessage(getString(R.string.unable_connect));
            ((CallingActivityView) presenter).hangUp();
        } else {
            // retry publishing after a delay
            publishRetryHandler = new Handler();
            publishRetryHandler.postDelayed(publishRetryRunnable, 6000);
        }
    }

    private final BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            // On device shutdown an active call is ended first, which sends the end-of-call
            // message, and then the screen finishes.
            if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
                if (callActive) {
                    endActiveCall();
                }
                finish();
            }
        }
    };

    /**
     * Joins the stored session for an incoming call, or starts an outgoing call by requesting a
     * new session after a short delay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A call is already active, as tracked by the static flag, so this instance skips all
        // setup and leaves the running call alone.
        if (callActive) {
            return;
        }
        sessionDestroyed = false;
        Logger.getInstance().logInfo("CallingActivity", "Calling Activity Started");
        NotificationHelper.cancelAllNotifications();

        registerPushReceivers();

        // Clears static flags left over from a previous call before this one starts.
        resetCallState();
        showOverLockScreen();
        // The incoming-call screen sets this extra. An incoming call also needs a "message" extra
        // to join the stored session; otherwise it follows the outgoing path below.
        incomingCall = getIntent().getBooleanExtra("isComingFromIncomingView", false);
        reconnectingDialog = new ProgressDialog(this);
        readConnectionExtra(getIntent());
        // Incoming calls already have a session id and token in SessionPreferences, so they
        // connect straight away without calling createSession.
        if (incomingCall && getIntent().hasExtra("message")) {
            incomingMessage = getIntent().getParcelableExtra("message");

            //start the call for incoming call
            OpenTokSession openTokSession = SessionPreferences.getInstance().getSession();
            startCall(openTokSession);
        } else {
            // callActive is set before the session request is sent, which makes back presses and a
            // second onCreate treat the call as running during the 500 ms delay and the request.
            callActive = true;
            new Handler().postDelayed(() -> {
                createSession();
            }, 500);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(hangUpInBackgroundReceiver, new IntentFilter("hangCallInBg"));

    }

    /**
     * Local broadcast "onCallEnd": shows the ended status, tears the call down and opens the chat
     * screen.
     */
    private final BroadcastReceiver callEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            endCallWithStatus(getString(R.string.call_ended));
            endCallAndOpenChat();
        }
    };

    /**
     * Local broadcast "onCallHangUpFromChat": ends the call and closes this screen without opening
     * chat.
     */
    private final BroadcastReceiver hangUpFromChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            endActivity();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dismissReminderDialog();
    }

    /**
     * Schedules the check that turns the camera off if the app really ends up in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.getInstance().logInfo("CallingActivity/onPause", " ");
        pauseCameraWhenGoingToBackground();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Removes the ongoing-call notification, the auto-hang timer and every receiver, then detaches
     * the session listeners once. The detach is guarded by sessionDestroyed. The receivers
     * registered in onResume are unregistered here unconditionally.
     */
    @Override
    public void onDestroy() {
        cancelActiveCallNotification();
        if (autoHangHandler != null && autoHangUpRunnable != null)
            autoHangHandler.removeCallbacks(autoHangUpRunnable);
        unregisterPushReceivers();
        unregisterReceiver(shutdownReceiver);
        unregisterReceiver(phoneCallListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callAcceptedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(consultationReceiver);
        getBaseActivity();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hangUpInBackgroundReceiver);
        unregisterReceiver(networkChangeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callEndReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(consultationEndReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hangUpFromChatReceiver);

        // The static guard keeps the detach and reset from repeating for the same call. Only the
        // listeners are removed here; disconnecting is left to the end-call paths.
        if (!sessionDestroyed) {
            sessionDestroyed = true;
            stopConnectingSound();
            Logger.getInstance().logInfo("CallingActivity/onDestroy", "SESSION DESTROYED ");
            removeSessionListeners();
            resetCallState();
            Logger.getInstance().logInfo("CallingActivity/finalizeOpenTok", "DISCONNECT SESSION ");
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Cancels the ongoing-call notification, restores a camera turned off in the background and
     * registers the receivers once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.getInstance().logInfo("CallingActivity/onResume", " ");
        // pendingConsultationCheck is cleared only when a stored session with a positive
        // consultation id exists.
        if (SessionPreferences.getInstance().getSession() != null && SessionPreferences.getInstance().getSession().getConsultationId() > 0) {
            if (pendingConsultationCheck) {
                pendingConsultationCheck = false;
            }
        }
        cancelActiveCallNotification();
        resumeCameraWhenComingFromBackground();
        // The receivers are registered on the first resume and removed only in onDestroy, so the
        // registration and removal counts have to stay matched.
        if (!receiversRegistered) {
            receiversRegistered = true;
            registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

            // Register receiver
            registerReceiver(phoneCallListener, filter);
            LocalBroadcastManager.getInstance(this).registerReceiver(consultationReceiver, new IntentFilter("consultationConsulted"));
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkChangeReceiver, intentFilter);
            LocalBroadcastManager.getInstance(this).registerReceiver(callAcceptedReceiver, new IntentFilter("onCallAccepted"));
            LocalBroadcastManager.getInstance(this).registerReceiver(callEndReceiver, new IntentFilter("onCallEnd"));
            LocalBroadcastManager.getInstance(this).registerReceiver(consultationEndReceiver, new IntentFilter("onConsultationEnd"));
            LocalBroadcastManager.getInstance(this).registerReceiver(hangUpFromChatReceiver, new IntentFilter("onCallHangUpFromChat"));
        }
        // While a call is running, the window flags are re-applied so the screen shows over the
        // lock screen after returning from the background.
        if (callActive) {
            showOverLockScreen();
        }
    }

    @Override
    public void onReconnecting(Session session) {
        Logger.getInstance().logInfo(className, "on reconnecting to session");
    }

    @Override
    public void onReconnected(Session session) {
        Logger.getInstance().logInfo(className, "on reconnected to session");
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        logOpentokError(opentokError);
    }

    /**
     * Routes session signals. "chat" carries a chat message id to fetch, while "busy" and "back"
     * carry the sender's profile id and pause or resume this side's media.
     */
    @Override
    public void onSignalReceived(Session session, String type, String data, com.opentok.android.Connection connection) {
        switch (type) {
            case "chat": {
                // The payload must be a decimal integer; anything else makes Integer.parseInt
                // throw NumberFormatException.
                fetchChatMessage(Integer.parseInt(data));
                break;
            }
            case "busy":
                // Signals carrying this user's own profile id, such as the ones
                // sendUserBusyMessage sends, are skipped. Only the other party's busy and back
                // signals pause or resume media here.
                if (!data.equals(String.valueOf(SessionPreferences.getInstance().getProfile().getId()))) {
                    showSnackbar(getString(R.string.user_is_busy));
                    pauseActiveCallWithoutMessage();
                }
                break;
            case "back":
                if (!data.equals(String.valueOf(SessionPreferences.getInstance().getProfile().getId()))) {
                    showSnackbar(getString(R.string.user_is_back));
                    resumeActiveCallWithoutMessage();
                }
                break;
        }
    }

    private void showMessage(String message) {
        presenter.showShortToast(message);
    }

    /**
     * Shows a long snackbar at the top of the screen with 20 dp side margins and a 10 dp top
     * margin.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(getRootView(), message, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        // The cast assumes the snackbar view sits in a FrameLayout. Other layout params would
        // throw ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.TOP;
        params.setMargins(NetworkUtils.dpToPx(20, this), NetworkUtils.dpToPx(10, this), NetworkUtils.dpToPx(20, this), 0);
        view.setLayoutParams(params);
        snackbar.show();
    }

    /**
     * Requests a new chat and video session for an outgoing call. The message type is 6 for voice
     * or 7 for video, and the other user, consultation and current user come from the intent and
     * stored preferences. Success moves on to startCall.
     */
    private void createSession() {
        Logger.getInstance().logInfo("CallingActivity/createSession", "Step 2");

        NewSessionInput newSessionInput = new NewSessionInput();
        // getExtras() is dereferenced directly, so this path requires the launching intent to
        // carry extras.
        if (!StringUtils.isBlank(getIntent().getExtras().getString("keyChatSessionFor"))){
            newSessionInput.setChatSessionFor(getIntent().getExtras().getString("keyChatSessionFor"));
        }
        newSessionInput.setMessageTypeId(getCallMessageType());
        newSessionInput.setOtherUserId(connection.getId());
        newSessionInput.setConsultationId(SessionPreferences.getInstance().getSession().getConsultationId());
        newSessionInput.setUserId(SessionPreferences.getInstance().getProfile().getId());
        newSessionInput.setInitiatorId(SessionPreferences.getInstance().getProfile().getId());

        ((ServiceFactory) initializer).getChatService()
                .createNewSession(newSessionInput)
                .enqueue(new ServiceCallback<InitCallEntity>(this, new LoadingView() {
                    @Override
                    public void setLoading(boolean loading) {

                    }

                    @Override
                    public void hideLoading() {
                    }
                }) {
                    @Override
                    protected void onSuccess(InitCallEntity response, int statusCode) {
                        // This local OpenTokSession is only passed to startCall. Connecting uses
                        // the values written into SessionPreferences below.
                        OpenTokSession session = new OpenTokSession();
                        session.setConsultationId(SessionPreferences.getInstance().getSession().getConsultationId());
                        session.setToken(response.getToken());
                        session.setChatSessionId(response.getChatSessionId());
                        session.setSessionId(response.getSessionId());

                        // The token and session id are written back to the stored session.
                        // initializeSession reads the session id and token from SessionPreferences,
                        // not from the local object built here.
                        SessionPreferences.getInstance().getSession().setToken(response.getToken());
                        SessionPreferences.getInstance().getSession().setSessionId(response.getSessionId());

                        //start the call
                        playConnectingSound();
                        startCall(session);
                    }

                    @Override
                    protected void onFailure(ErrorResponse error, int statusCode) {
                        Logger.getInstance().logInfo("CallingActivity/createSession", "CREATE SESSION API FAILED ERROR " + error.getMessage());
                        //This is api creating session error
                        showError(error.getMessage(), statusCode);
                        // On failure the call flags are cleared. That includes the callActive set
                        // in onCreate, so back can leave the screen again.
                        resetCallState();
                    }
                });
    }

    /**
     * Posts the ongoing-call notification with id 102, the same id cancelActiveCallNotification
     * removes.
     */
    private void showInActiveCallNotification() {
        Intent intent = new Intent(this, CallingActivity.class);
        intent.putExtra("comingFromCallingNotification", true);
        // Tapping the notification reopens this activity with "comingFromCallingNotification" set.
        // FLAG_ONE_SHOT lets the pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(this, getString(R.string.channel_id));
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setChannelId(getString(R.string.channel_id));
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.in_active_call));
        builder.setOngoing(true);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(102, builder.build());
    }

    /**
     * Returns 6 only when "keyChatSessionFor" equals CallType.VOICE; any other or missing value
     * gives 7.
     */
    private int getCallMessageType() {
        if (getIntent().hasExtra("keyChatSessionFor") && getIntent().getStringExtra("keyChatSessionFor").equals(CallType.VOICE.toString())) {
            return 6; //means audio/voice call
        } else {
            return 7; //means video call
        }
    }

    /**
     * Loads one chat message by id for the current chat session and consultation. The result goes
     * to handleIncomingMessage on the UI thread, and failures are ignored.
     */
    private void fetchChatMessage(int messageId) {
        ((ServiceFactory) initializer).getChatService()
                .getMessage(SessionPreferences.getInstance().getSession().getChatSessionId(), messageId, SessionPreferences.getInstance().getSession().getConsultationId())

                .enqueue(new ServiceCallback<TextChatMessageResponseSK>(null, null) {
                    @Override
                    protected void onSuccess(TextChatMessageResponseSK response, int statusCode) {
                        TextChatMessage chatMessage = (TextChatMessage) response.getValue();
                        // Callbacks may run off the main thread, and handleIncomingMessage touches
                        // views and the session.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleIncomingMessage(chatMessage);
                            }
                        });
                    }

                    @Override
                    protected void onFailure(ErrorResponse error, int statusCode) {
                    }
                });
    }

    /**
     * Posted 45 s after ringing starts. If no remote stream has arrived by then, the view ends the
     * call and notifies. onStreamReceived and cancelAutoHangTimer remove it.
     */
    private final Runnable autoHangUpRunnable = new Runnable() {
        @Override
        public void run() {
            if (!remoteStreamReceived) {
                ((CallingActivityView) presenter).endCallAndNotify(true);
            }
        }
    };
    /**
     * Posted when the subscriber stream disconnects. If the stream has not reconnected within 10
     * s, an active call is ended and the reconnecting dialog is dismissed.
     */
    private final Runnable reconnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (callActive) {
                endActiveCall();
            }
            showReconnectingDialog(false);
        }
    };

    /**
     * The handler is created lazily and reused, so the cancel paths can remove every pending post
     * of autoHangUpRunnable through the same instance.
     */
    private void initAutoCallHangTimer() {
        Logger.getInstance().logInfo("CallingActivity/initAutoCallHangTimer", " ");
        if (autoHangHandler == null) autoHangHandler = new Handler();
        autoHangHandler.postDelayed(autoHangUpRunnable, 45000);
    }

    /**
     * Starts the 10 s reconnection deadline. The subscriber's onReconnected callback removes it.
     */
    private void initReconnectionHandlerTimer() {
        Logger.getInstance().logInfo("CallingActivity/initReconnectionHandlerTimer", " ");
        if (reconnectHandler == null) reconnectHandler = new Handler();
        reconnectHandler.postDelayed(reconnectTimeoutRunnable, 10000);
    }

    /**
     * Marks the call active and connects the session. An incoming call that carries a message
     * switches the view to its connecting state immediately.
     */
    private void startCall(OpenTokSession openTokSession) {
        callActive = true;
        initializeSession();
        if (isIncomingCall() && getIncomingMessage() != null) {
            ((CallingActivityView) presenter).showConnecting();
        }
    }

    /**
     * Initialize open tok session object
     */
    private void initializeSession() {
        Logger.getInstance().logInfo("CallingActivity/initializeSession", "Step 4");

        session = new Session.Builder(this, "46293762", SessionPreferences.getInstance().getSession().getSessionId())
                .build();
        session.setSessionListener(this);
        session.setSignalListener(this);
        session.setConnectionListener(this);
        session.setReconnectionListener(this);
        //Connect to session
        session.connect(SessionPreferences.getInstance().getSession().getToken());
        // Voice calls start on the handset earpiece. setupCallAndRing and the later audio route
        // check can change this.
        if (isVoiceCall()) {
            switchOffSpeaker();
        }
    }

    /**
     * Message types 10 and 11 end the call with the "call ended" status.
     */
    private boolean isCallEndedMessage(TextChatMessage message) {
        return message.getMessageTypeId() == 10 || message.getMessageTypeId() == 11;
    }

    /**
     * Types 8, 9, 10 and 11 all tear the call down in handleIncomingMessage.
     */
    private boolean isCallTerminationMessage(TextChatMessage message) {
        return message.getMessageTypeId() == 9 || message.getMessageTypeId() == 8 || message.getMessageTypeId() == 10 || message.getMessageTypeId() == 11;
    }

    /**
     * Types 8 and 9 end the call with the "call rejected" status.
     */
    private boolean isCallRejectedMessage(TextChatMessage message) {
        return message.getMessageTypeId() == 9 || message.getMessageTypeId() == 8;
    }

    /**
     * Reports types 3, 5, 10 and 11 and logs when the text is exactly "Voice call missed".
     */
    private boolean isDuplicateCallMessage(TextChatMessage message) {
        if (message.getMessage().equals("Voice call missed")) {
            Logger.getInstance().logInfo("CallingActivity/missedCall", "CALL WAITING TIMER EXCEEDS");
        }
        boolean isDuplicateMessage = message.getMessageTypeId() == 5 || message.getMessageTypeId() == 3 || message.getMessageTypeId() == 11 || message.getMessageTypeId() == 10;
        Logger.getInstance().logInfo("CallingActivity/resumeActiveCallWithoutMessage", " isDuplicateMessage " + isDuplicateMessage);
        return isDuplicateMessage;
    }

    /**
     * True when this screen was launched with a "message" extra. setupCallAndRing starts the
     * auto-hang timer only when this is false.
     */
    private boolean hasMessageExtra() {
        return getIntent().getExtras() != null && getIntent().getExtras().getParcelable("message") != null;
    }

    /**
     * Logs the error's domain, code, message and exception. A dropped connection is also shown to
     * the user as a toast.
     */
    private void logOpentokError(OpentokError opentokError) {
        Logger.getInstance().logInfo("OPENTOK", "Error Domain: " + opentokError.getErrorDomain().name());
        Logger.getInstance().logInfo("OPENTOK", "Error Code: " + opentokError.getErrorCode().name());
        Logger.getInstance().logInfo("OPENTOK", "Error Message: " + opentokError.getMessage());
        Logger.getInstance().logInfo("OPENTOK", "Expection: " + opentokError.getException());

        if (opentokError.getErrorCode().equals(OpentokError.ErrorCode.ConnectionDropped)) {
            showMessage("Connection Dropped");
        }
    }

    /**
     * Runs once the subscriber connects. It enables the controls, stops the ringing tone and hides
     * the progress indicator, and it seeds the timestamps used by the audio route check and
     * quality checks.
     */
    private void handleSubscriberConnected() {
        if (presenter instanceof CallingActivityView) {
            ((CallingActivityView) presenter).setControlsEnabled(true);
        }
        stopConnectingSound();
        ((CallingActivityView) presenter).hideProgress2();
        startTimeMillis = System.currentTimeMillis();
        lastStatsCheckTime = System.currentTimeMillis() / 1000;
        // Timer, caller info and the remote view are shown only when a remote stream has been
        // stored by onStreamReceived. Voice calls keep the caller info overlay visible.
        if (remoteStream != null) {
            ((CallingActivityView) presenter).startTimer();
            if (isVoiceCall()) {
                ((CallingActivityView) presenter).showIncomingCallInfo();
            } else {
                ((CallingActivityView) presenter).hideIncomingCallInfo();
            }
            if (subscriber != null) {
                ((CallingActivityView) presenter).getSubscriberContainer().addView(subscriber.getView());
            }
        }
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Used for cellular calls. It sends the "busy" signal whether or not a call is active, then
     * stops publishing audio.
     */
    private void pauseActiveCall() {
        Logger.getInstance().logInfo("CallingActivity/pauseActiveCall", " ");
        sendUserBusyMessage();
        if (callActive) {
            if (publisher != null) {
                publisher.setPublishAudio(false);
            }
            if (!isVoiceCall() && publisher != null) {
                // For video calls, the local preview is hidden and video publishing stops 100 ms
                // later on the main looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        publisher.getView().setVisibility(View.GONE);
                        ((CallingActivityView) presenter).getPublisherContainer().setVisibility(View.GONE);
                        publisher.setPublishVideo(false);
                    }
                }, 100);
            }
            // callPaused stays set until a resume method clears it, and it blocks mute
            // re-application in the network and reconnection handlers.
            callPaused = true;
        }
    }

    /**
     * Same pause as pauseActiveCall, used for a remote "busy" signal. It sends no signal back, so
     * the two sides do not echo busy signals to each other.
     */
    private void pauseActiveCallWithoutMessage() {
        Logger.getInstance().logInfo("CallingActivity/pauseActiveCallWithoutMessage", " ");
        if (callActive) {
            if (publisher != null) {
                publisher.setPublishAudio(false);
            }
            if (!isVoiceCall() && publisher != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        publisher.getView().setVisibility(View.GONE);
                        ((CallingActivityView) presenter).getPublisherContainer().setVisibility(View.GONE);
                        publisher.setPublishVideo(false);
                    }
                }, 100);
            }
            callPaused = true;
        }
    }

    /**
     * Waits 1 s so a short pause, such as a dialog, is not treated as going to the background. In
     * the background with an active call, the camera is turned off if it was on and the
     * ongoing-call notification is shown.
     */
    private void pauseCameraWhenGoingToBackground() {
        // once in the background, turn the camera off and show the ongoing call notification
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NotificationHelper.isAppInBackground(CallingActivity.this) && callActive) {
                    if (videoEnabled) {
                        setVideoEnabled(false);
                        resumeCameraPending = true;
                    }
                    showInActiveCallNotification();
                }
            }
        }, 1000);
    }

    /**
     * Plays the looping ringing tone. The player is created and prepared once and then reused,
     * until stopConnectingSound releases it.
     */
    private void playConnectingSound() {
        Logger.getInstance().logInfo("CallingActivity/playConnectingSound", " ");
        if (connectingSoundPlayer == null) {
            connectingSoundPlayer = new MediaPlayer();
            connectingSoundPlayer.setLooping(true);
            try {
                // The URI is built from the application package and the raw resource id.
                connectingSoundPlayer.setDataSource(this, Uri.parse("android.resource://com.sehatkahani.corp.app/raw/" + R.raw.connecting_tone));
                // Voice calls play the tone on the voice-call stream; video calls keep the
                // player's default stream.
                if (isVoiceCall()) {
                    connectingSoundPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                }
                connectingSoundPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        connectingSoundPlayer.start();
    }

    /**
     * Clears the shared static call flags. videoEnabled, outputMode and callPaused are left
     * unchanged.
     */
    private void resetCallState() {
        callActive = false;
        audioMuted = false;
        remoteStreamReceived = false;
        remoteStreamActive = false;
    }

    /**
     * Sends the "back" signal and, during an active call, re-applies the saved mute state, plus
     * the saved camera state for video calls.
     */
    private void resumeActiveCall() {
        Logger.getInstance().logInfo("CallingActivity/resumeActiveCall", " ");
        sendUserBackMessage();
        if (callActive) {
            setAudioMuted(audioMuted);
            if (!isVoiceCall()) {
                setVideoEnabled(videoEnabled);
            }
        }

        // The saved audio route is re-applied 1 s later, after the device has had time to leave
        // the cellular call. This runs even when no call is active.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (outputMode == BaseAudioDevice.OutputMode.Handset) {
                    switchOffSpeaker();
                } else {
                    switchOnSpeaker();
                }
            }
        }, 1000);
        callPaused = false;
    }

    /**
     * Same resume as resumeActiveCall, used for a remote "back" signal, so no signal is sent back.
     */
    private void resumeActiveCallWithoutMessage() {
        Logger.getInstance().logInfo("CallingActivity/resumeActiveCallWithoutMessage", " ");
        if (callActive) {
            setAudioMuted(audioMuted);
            if (!isVoiceCall()) {
                setVideoEnabled(videoEnabled);
            }
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (outputMode == BaseAudioDevice.OutputMode.Handset) {
                    switchOffSpeaker();
                } else {
                    switchOnSpeaker();
                }
            }
        }, 1000);
        callPaused = false;
    }

    /**
     * Turns the camera back on only if the background path turned it off, and clears the flag so
     * it happens once.
     */
    private void resumeCameraWhenComingFromBackground() {
        Logger.getInstance().logInfo("CallingActivity/resumeCameraWhenComingFromBackground", " ");
        if (resumeCameraPending) {
            setVideoEnabled(true);
            resumeCameraPending = false;
        }
    }

    /**
     * Posts the end-of-call chat message: type 5 with the video text, or type 3 with the audio
     * text for voice calls, plus the duration shown by the view.
     */
    private void sendEndCallMessage() {
        String message = getString(R.string.video_call_end);
        int messageType = 5;
        if (isVoiceCall()) {
            messageType = 3;
            message = getString(R.string.audio_call_end);
        }
        SendChatMessageInput c = new SendChatMessageInput();
        c.setMessage(message);
        String callDuration = ((CallingActivityView) presenter).getDuration();
        c.setDuration(callDuration);
        c.setConsultationId(SessionPreferences.getInstance().getSession().getConsultationId());
        c.setMessageType(messageType);

        sendChatMessage(c);
        Logger.getInstance().logInfo("CallingActivity", "sendEndCallMessage Call Duration: " + c.getDuration());
    }

    /**
     * Sends a chat message through the chat service as multipart fields. The reply is handed to
     * handleSendMessageResponse. The method returns without sending when no profile is stored.
     */
    public void sendChatMessage(SendChatMessageInput c) {

        Logger.getInstance().logInfo("CallingActivity", "sendMessage Message: " + c.getMessage());
        if (isCallEndType(c.getMessageType())) {
            Logger.getInstance().logInfo("CallingActivity", "sendMessage End Call Duration: " + c.getDuration());
        }
        if (AppPreferences.getProfileData() == null) return;
        c.setUserId(AppPreferences.getProfileData().getId());
        c.setChatSessionId(SessionPreferences.getInstance().getSession().getChatSessionId());

        // The "duration" field is read from the view again at send time instead of from c. The
        // user and chat session ids come from preferences.
        HashMap<String, String> hashMapOfParameters = new HashMap<String, String>() {{
            put("message", c.getMessage());
            put("messageTypeId", String.valueOf(c.getMessageType()));
            put("duration", ((CallingActivityView) presenter).getDuration());
            put("consultationId", String.valueOf(c.getConsultationId()));
            put("userId", AppPreferences.getProfileData().getId());
            put("chatSessionId", String.valueOf(SessionPreferences.getInstance().getSession().getChatSessionId()));
        }};

        HashMap<String, RequestBody> map = ServiceUtils.convertHashMapToRequestBody(hashMapOfParameters);

        ((ServiceFactory) initializer).getChatService()
                .sendMessage(SessionPreferences.getInstance().getSession().getChatSessionId(), map, null)
                .enqueue(new ServiceCallback<TextChatMessageResponseSK>(this, null) {
                    @Override
                    protected void onSuccess(TextChatMessageResponseSK response, int statusCode) {
                        TextChatMessage message = (TextChatMessage) response.getValue();
                        // A reply with id 0 is dropped without signalling the other side.
                        if (message.getId() == 0) return;
                        handleSendMessageResponse(message, c);
                        Logger.getInstance().logInfo("CallingActivity/sendMessage", "  onSuccess ");
                    }

                    @Override
                    protected void onFailure(ErrorResponse error, int statusCode) {
                        showError(error.getMessage(), statusCode);
                    }
                });
    }

    /**
     * Passes a reply with non-empty text to handleIncomingMessage and signals its id so the other
     * side fetches it. For call-start types 6 and 7, the auto-hang timer is started.
     */
    private void handleSendMessageResponse(TextChatMessage message, SendChatMessageInput c) {
        if (!message.getMessage().isEmpty()) {
            //Handle incoming message.
            handleIncomingMessage(message);
        }
        sendMessageToSignalingServer(message.getId());
        // Types 6 and 7 are the voice and video call-start types from getCallMessageType.
        if (c.getMessageType() == 7 || c.getMessageType() == 6)
            initAutoCallHangTimer();
        Logger.getInstance().logInfo("CallingActivity/sendMessage", "SEND MESSAGE API RESPONSE MSG_ID " +
                message.getId() + " MESSAGE_TYPE " + message.getMessageTypeId() + " GROUP_ID " + message.getConsultationId() + " CHAT_SESSION_ID " + message.getChatSessionId());
    }

    /**
     * Signals the message id as a "chat" signal. This does nothing when no session exists.
     */
    private void sendMessageToSignalingServer(int messageId) {
        Logger.getInstance().logInfo("CallingActivity/sendMessageToSignalingServer", "step14 message " + messageId);
        if (session == null) return;
        session.sendSignal("chat", String.valueOf(messageId));
    }

    /**
     * Lets the call screen turn the display on and appear over the keyguard.
     */
    private void showOverLockScreen() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * Signals the other side that this user is back in the call.
     */
    private void sendUserBackMessage() {
        // The payload is this user's profile id, which the receiver compares against its own so it
        // does not react to its own signal.
        Logger.getInstance().logInfo("CallingActivity/sendUserBackMessage", " ");
        if (session == null) return;
        session.sendSignal("back", String.valueOf(SessionPreferences.getInstance().getProfile().getId()));
    }

    /**
     * Signals the other side that this user is busy.
     */
    private void sendUserBusyMessage() {
        Logger.getInstance().logInfo("CallingActivity/sendUserBusyMessage", " ");
        if (session == null) return;
        session.sendSignal("busy", String.valueOf(SessionPreferences.getInstance().getProfile().getId()));
    }

    private void cancelActiveCallNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(102);
    }

    /**
     * Called from onConnected once publishing starts. It keeps the screen on and sets the view and
     * audio for the call type. If this side placed the call, the 45 s no-answer timer is started.
     */
    private void setupCallAndRing() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((CallingActivityView) presenter).showTimer();
        if (isVoiceCall()) {
            // Voice calls start on the earpiece and defer the final speaker choice to
            // onAudioStats, once audio is actually flowing.
            audioRouteCheckPending = true;
            ((CallingActivityView) presenter).resetVideoState(true);
            ((CallingActivityView) presenter).enableSpeaker(false);
            ((CallingActivityView) presenter).hideProgress2();
        } else {
            ((CallingActivityView) presenter).resetVideoState(false);
            setVideoEnabled(true);
            ((CallingActivityView) presenter).enableSpeaker(true);
            ((CallingActivityView) presenter).showProgress2();
        }

        // Without a "message" extra this side is the caller, so the auto-hang timer runs until a
        // remote stream arrives.
        if (!hasMessageExtra()) {
            if (isVoiceCall()) {
                Logger.getInstance().logInfo("CallingActivity/sendVoiceCallingMessage", "Ringing Start on Reciever");
            } else {
                Logger.getInstance().logInfo("CallingActivity/sendVideoCallingMessage", "Ringing Start on Reciever");
                ((CallingActivityView) presenter).showProgress2();
            }
            initAutoCallHangTimer();
            Logger.getInstance().logInfo("CallingActivity/sendMessage", "SEND MESSAGE API RESPONSE " + " GROUP_ID " + SessionPreferences.getInstance().getSession().getConsultationId() + " CHAT_SESSION_ID " + SessionPreferences.getInstance().getSession().getChatSessionId());
        }
    }

    /**
     * Keeps any existing connection unless the intent carries "keyExtraConnection".
     */
    private void readConnectionExtra(Intent i) {
        if (i.getParcelableExtra("keyExtraConnection") != null) {
            connection = i.getParcelableExtra("keyExtraConnection");
        }
    }

    /**
     * Quality levels for audio-only streams: POOR below 25000 bps or above 5% loss, AVERAGE below
     * 30000 bps or above 0.5% loss, otherwise GOOD. The 32000 bps and 0.033 loss example in
     * updateAudioStats gives AVERAGE, because of the loss ratio. A stream with no audio is shown
     * as AVERAGE.
     */
    private void checkAudioQuality() {
        if (session != null) {
            Log.i(simpleName, "Check audio quality stats data");
            // remoteStream is dereferenced here. onAudioStats only calls this after checking that
            // it is non-null.
            if (!remoteStream.hasAudio())
                ((CallingActivityView) presenter).setConnectivityStatus(ConnectionQuality.AVERAGE);
            else {
                if (audioBandwidth < 25000 || audioPacketLossRatio > 0.05) {
                    Log.i(simpleName, "Not good - You can't connect successfully");
                    ((CallingActivityView) presenter).setConnectivityStatus(ConnectionQuality.POOR);
                } else if (audioBandwidth < 30000 || audioPacketLossRatio > 0.005) {
                    ((CallingActivityView) presenter).setConnectivityStatus(ConnectionQuality.AVERAGE);
                    Log.i(simpleName, "Voice-only - Your bandwidth is average for audio");
                } else {
                    ((CallingActivityView) presenter).setConnectivityStatus(ConnectionQuality.GOOD);
                    Log.i(simpleName, "Voice-only - Your bandwidth is good for audio");
                }
            }
        }
    }

    /**
     * Stops and releases the player and clears the field, so the next playConnectingSound builds a
     * new one. Calling it again is harmless.
     */
    public void stopConnectingSound() {
        Logger.getInstance().logInfo("CallingActivity/stopConnectingSound", " ");
        if (connectingSoundPlayer != null) {
            connectingSoundPlayer.stop();
            connectingSoundPlayer.release();
            connectingSoundPlayer = null;
        }
    }

    /**
     * Unpublishes and destroys the local publisher and clears its container. The publisher field
     * keeps the destroyed object.
     */
    public void stopPublishing() {
        Logger.getInstance().logInfo("CallingActivity/stopPublishing", "Step 13");
        if (session != null && publisher != null) {
            session.unpublish(publisher);
            publisher.destroy();
            ((CallingActivityView) presenter).getPublisherContainer().removeAllViews();
            Logger.getInstance().logInfo("CallingActivity/stopPublishing", "PUBLISHING STOPPED");
        }

    }

    /**
     * Detaches the session listeners, ends an active call and disconnects, then opens the chat
     * screen for this consultation and finishes.
     */
    public void endCallAndOpenChat() {
        cancelActiveCallNotification();
        stopConnectingSound();
        // The listeners are removed before disconnecting, so this screen's session callbacks are
        // detached before its own teardown.
        removeSessionListeners();
        if (callActive) {
            Logger.getInstance().logInfo(className, "end active call" + callActive);
            endActiveCall();
            if (session != null) {
                session.disconnect();
            }
        }
        resetCallState();

        // The chat screen gets the connection from the launching intent, not from the connection
        // field.
        Intent intent = new Intent(CallingActivity.this, ChatMessageActivity.class);
        intent.putExtra("keyExtraConnection", getConnectionFromIntent());
        Consultation consultation = new Consultation();
        consultation.setId(SessionPreferences.getInstance().getSession().getConsultationId());
        intent.putExtra("consultation", consultation);
        startActivity(intent);
        finish();
    }

    /**
     * Switches to the next camera. Failures from the SDK are reported with a toast.
     */
    public void switchCamera() {
        if (publisher == null) {
            return;
        }
        try {
            publisher.cycleCamera();
        } catch (Exception e) {
            showMessage(getString(R.string.failed_to_connect_camera));
        }
    }

    /**
     * Same teardown as endCallAndOpenChat, but it finishes without opening the chat screen.
     */
    public void endActivity() {
        cancelActiveCallNotification();
        stopConnectingSound();
        removeSessionListeners();
        if (callActive) {
            Logger.getInstance().logInfo(className, "endActivity/end active call" + callActive);
            endActiveCall();
            if (session != null) {
                session.disconnect();
            }
        }
        resetCallState();

        finish();
    }

    /**
     * Routes audio to the handset and records it in outputMode for the resume paths.
     */
    public void switchOffSpeaker() {
        Logger.getInstance().logInfo("CallingActivity/switchOffSpeaker", " ");
        AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.Handset);
        outputMode = BaseAudioDevice.OutputMode.Handset;
    }

    /**
     * Stops the timer, publisher, subscriber and tone and resets the flags, so callActive is false
     * when it returns. The end-call chat message follows 100 ms later. It is synchronized with
     * handleIncomingMessage, which can also end the call.
     */
    public synchronized void endActiveCall() {
        cancelAutoHangTimer();
        cancelActiveCallNotification();
        ((CallingActivityView) presenter).stopTimer();
        stopPublishing();
        unsubscribeStream();
        stopConnectingSound();
        resetCallState();
        // The delayed send reads the duration after the timer has been stopped.
        new Handler().postDelayed(() -> sendEndCallMessage(), 100); //add delay before send endcall message
    }

    /**
     * Routes audio to the loudspeaker and records it in outputMode for the resume paths.
     */
    public void switchOnSpeaker() {
        Logger.getInstance().logInfo("CallingActivity/switchOnSpeaker", " ");
        AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
        outputMode = BaseAudioDevice.OutputMode.SpeakerPhone;
    }

    /**
     * Unsubscribes and destroys the subscriber, clears remoteStream so the stats callbacks stop
     * checking quality, and empties the remote view container.
     */
    public void unsubscribeStream() {
        Logger.getInstance().logInfo("CallingActivity/unsubscribeStream", "Step 14");
        if (session != null) {
            if (subscriber != null) {
                session.unsubscribe(subscriber);
                subscriber.destroy();
                subscriber = null;
                remoteStream = null;
                ((CallingActivityView) presenter).getSubscriberContainer().removeAllViews();
                Logger.getInstance().logInfo("CallingActivity/unSubscribeStream", "STREAM UNSUBSCRIBED");
            }
        }
    }

    public TextChatMessage getIncomingMessage() {
        return incomingMessage;
    }

    /**
     * Reads the extra from the intent on every call, independent of the connection field.
     */
    public Connection getConnectionFromIntent() {
        return getIntent().getParcelableExtra("keyExtraConnection");
    }

    /**
     * Without a publisher nothing changes, not even the static audioMuted value.
     */
    public void setAudioMuted(boolean audioMuted) {
        if (publisher != null) {
            CallingActivity.audioMuted = audioMuted;
            publisher.setPublishAudio(!audioMuted);
        }
    }

    /**
     * Records the requested camera state and applies it 150 ms later on the main looper. It shows
     * or hides the local preview and starts or stops video publishing. Without a publisher it does
     * nothing.
     */
    public void setVideoEnabled(final boolean enabled) {
        if (publisher != null) {
            videoEnabled = enabled;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (enabled) {
                        publisher.getView().setVisibility(View.VISIBLE);
                        ((CallingActivityView) presenter).getPublisherContainer().setVisibility(View.VISIBLE);
                    } else {
                        publisher.getView().setVisibility(View.INVISIBLE);
                        ((CallingActivityView) presenter).getPublisherContainer().setVisibility(View.INVISIBLE);
                    }
                    publisher.setPublishVideo(enabled);
                }
            }, 150);
        }
    }

    public boolean isIncomingCall() {
        return incomingCall;
    }

    /**
     * Voice only when the intent carries a non-blank "keyChatSessionFor" equal to CallType.VOICE;
     * a missing extra means video.
     */
    public boolean isVoiceCall() {
        return getIntent().getExtras() != null && !StringUtils.isBlank(getIntent().getExtras().getString("keyChatSessionFor"))
                && getIntent().getExtras().getString("keyChatSessionFor").equals(CallType.VOICE.toString());
    }

    @Override
    public boolean isAutoRefresh() {
        return true;
    }

    /**
     * Opens the chat screen on the given tab with this call's consultation and connection. This
     * screen stays open underneath.
     */
    public void openChatTab(int tabId) {
        Intent intent = new Intent(CallingActivity.this, ChatMessageActivity.class);
        intent.putExtra("tabId", tabId);
        intent.putExtra("isComingFromCall", true);
        Consultation consultation = new Consultation();
        consultation.setId(SessionPreferences.getInstance().getSession().getConsultationId());
        intent.putExtra("consultation", consultation);
        intent.putExtra("keyExtraConnection", connection);
        startActivity(intent);
    }

    /**
     * Shows the final status and tears down media and the session directly. The publisher and
     * subscriber are destroyed and the session disconnected. It does not send an end-call message
     * and does not finish the activity.
     */
    public void endCallWithStatus(final String status) {
        cancelActiveCallNotification();
        stopConnectingSound();

        ((CallingActivityView) presenter).showCallEnded(status);

        if (session != null) {
            if (publisher != null) {
                session.unpublish(publisher);
                publisher.destroy();
            }
            if (subscriber != null) {
                session.unsubscribe(subscriber);
                subscriber.destroy();
                subscriber = null;
            }
            session.disconnect();
        }
        clearKeepScreenOn();

        resetCallState();
        System.gc();
    }

    public void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Detaches the session, connection and signal listeners. The reconnection listener stays set.
     */
    public void removeSessionListeners() {
        if (session != null) {
            session.setSessionListener(null);
            session.setConnectionListener(null);
            session.setSignalListener(null);
        }
    }

    /**
     * Types 5 and 3 are the video and voice end-call messages built by sendEndCallMessage.
     */
    private boolean isCallEndType(int messageType) {
        return messageType == 5 || messageType == 3;
    }

    @Override
    public BaseScreen createPresenter(BaseView baseView) {
        return new CallingActivityView(baseView);
    }

    /**
     * Handler.removeCallbacks drops every pending post of the runnable, including a second one
     * scheduled by handleSendMessageResponse.
     */
    public void cancelAutoHangTimer() {
        if (autoHangHandler != null && autoHangUpRunnable != null)
            autoHangHandler.removeCallbacks(autoHangUpRunnable);
    }

    /**
     * Repeats the publish of the existing publisher and marks it published, so the next publisher
     * error hangs up instead of retrying.
     */
    private Runnable publishRetryRunnable = new Runnable() {
        @Override
        public void run() {
            if (session != null) {
                session.publish(publisher);
                isPublished = true;
            }
        }
    };

    private String simpleName = CallingActivity.class.getSimpleName();

    /**
     * Drops a pending publish retry, if one was scheduled.
     */
    public void cancelPublishRetry() {
        if (publishRetryHandler != null && publishRetryRunnable != null)
            publishRetryHandler.removeCallbacks(publishRetryRunnable);
    }

    /**
     * Reacts to call-control chat messages, whether fetched after a "chat" signal or returned when
     * this side sends. Termination types reset the call, show the ended or rejected status and
     * open chat.
     */
    public synchronized void handleIncomingMessage(TextChatMessage message) {
        if (message == null) {
            return;
        }

        // For types 8 to 11 the teardown runs here, and endCallAndOpenChat finishes the activity.
        // The end-message check below then sees isFinishing() and skips the second teardown.
        if (isCallTerminationMessage(message)) {
            resetCallState();
            stopConnectingSound();
            if (isCallEndedMessage(message)) {
                endCallWithStatus(getString(R.string.call_ended));
            } else if (isCallRejectedMessage(message)) {
                endCallWithStatus(getString(R.string.call_rejected));
            }
            endCallAndOpenChat();
        }
        // Types 3 and 5 are the end-call messages sent by sendEndCallMessage for voice and video;
        // once this screen is finishing, its own end message coming back is not handled again.
        if ((message.getMessageTypeId() == 5 || message.getMessageTypeId() == 3) && !isFinishing()) {
            endCallWithStatus(getString(R.string.call_ended));
            endCallAndOpenChat();
        }
        if (isDuplicateCallMessage(message)) {
            return;
        }
    }

    //OpenTok Callbacks
    @Override
    public void onConnected(Session session) {
        Logger.getInstance().logInfo("CallingActivity/session:onConnected", "OPENTOK SESSION CREATEDSESSION_ID " + session.getSessionId());
        // The session is connected, so the local publisher is created, shown and published. The
        // view and ringing behaviour are then set up for the call type.
        publisher = new Publisher.Builder(this)
                .build();
        publisher.setPublisherListener(this);
        publisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL);
        ((CallingActivityView) presenter).getPublisherContainer().addView(publisher.getView());
        // The local preview draws above the remote video when it renders through a GLSurfaceView.
        if (publisher.getView() instanceof GLSurfaceView) {
            ((GLSurfaceView) publisher.getView()).setZOrderOnTop(true);
        }
        session.publish(publisher);
        // Marks the first publish as unconfirmed, so the first publisher error schedules a retry
        // instead of hanging up.
        isPublished = false;
        setupCallAndRing();
    }

    @Override
    public void onDisconnected(Session session) {
    }

    /**
     * Stores the remote stream, cancels the no-answer timer and subscribes once. Later streams
     * while a subscriber exists are stored but not subscribed.
     */
    @Override
    public void onStreamReceived(Session session, com.opentok.android.Stream stream) {
        Logger.getInstance().logInfo("CallingActivity/streamRecieved", "Step 9");
        remoteStream = stream;
        remoteStreamReceived = true;
        remoteStreamActive = true;
        if (autoHangHandler != null && autoHangUpRunnable != null)
            autoHangHandler.removeCallbacks(autoHangUpRunnable);

        if (subscriber == null) {
            subscriber = new Subscriber.Builder(this, remoteStream)
                    .build();
            subscriber.setSubscriberListener(this);
            subscriber.setVideoListener(this);
            subscriber.setAudioStatsListener(this);
            subscriber.setVideoStatsListener(this);
            // Remote stream drops start the 10 s reconnection deadline and the spinner. A
            // reconnect hides the spinner and cancels the deadline, and for an unpaused call
            // re-applies mute now and again after 4.5 s.
            subscriber.setStreamListener(new SubscriberKit.StreamListener() {
                @Override
                public void onDisconnected(SubscriberKit subscriberKit) {
                    initReconnectionHandlerTimer();
                    showReconnectingDialog(true);
                    Logger.getInstance().logInfo("CallingActivity/session:onStreamReceived:omDisconnected", "RECONNECT TIMER STARTS");
                }

                @Override
                public void onReconnected(SubscriberKit subscriberKit) {
                    Logger.getInstance().logInfo("CallingActivity/session:onStreamReceived:onReconnected", "RECONNECT TIMER STOPS");
                    showReconnectingDialog(false);
                    if (!callPaused) {
                        setAudioMuted(audioMuted);
                        new Handler().postDelayed(() -> setAudioMuted(audioMuted), 4500);
                    }
                    if (reconnectHandler != null && reconnectTimeoutRunnable != null) {
                        reconnectHandler.removeCallbacks(reconnectTimeoutRunnable);
                    }

                }
            });
            subscriber.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                    BaseVideoRenderer.STYLE_VIDEO_FILL);
            if (session != null) {
                this.session.subscribe(subscriber);
            }
        }
    }

    /**
     * Remote video frames arriving hide the caller info overlay. The remote video being disabled
     * shows it again, and re-enabling hides it.
     */
    @Override
    public void onVideoDataReceived(SubscriberKit subscriberKit) {
        Logger.getInstance().logInfo(TAG, "Subscriber onVideoDataReceived");
        ((CallingActivityView) presenter).hideIncomingCallInfo();
    }

    @Override
    public void onVideoDisabled(SubscriberKit subscriberKit, String s) {
        ((CallingActivityView) presenter).showIncomingCallInfo();
    }

    @Override
    public void onVideoEnabled(SubscriberKit subscriberKit, String s) {
        ((CallingActivityView) presenter).hideIncomingCallInfo();
    }

    @Override
    public void onVideoDisableWarning(SubscriberKit subscriberKit) {
        Logger.getInstance().logInfo(TAG, "Subscriber onVideoDisableWarning");
    }

    @Override
    public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {
        Logger.getInstance().logInfo("CallingActivity/onVideoDisableWarningLifted", "onVideoDisableWarningLifted");
    }
}
