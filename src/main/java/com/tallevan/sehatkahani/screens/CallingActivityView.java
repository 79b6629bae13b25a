/*
 * Runs the in-call screen. The listeners set in onLoadContent send button taps to the hosting
 * CallingActivity, which does the actual audio, video, speaker and camera work. This class keeps
 * each toggle's state in its button's view tag and icon. A private Handler runs the call clock
 * through messages 0, 1 and 2, and stopping the clock saves the formatted duration. hangUp and
 * endCallAndNotify stop the clock, then after a short delay build a chat message whose type
 * depends on the static stream flags shared on CallingActivity. onPrepare binds the views first,
 * so every field is null before it runs.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.tallevan.sehatkahani.activities.CallingActivity;
import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.components.PlaceHolderView;
import com.tallevan.sehatkahani.constants.ConnectionQuality;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.tasks.Logger;
import com.tallevan.sehatkahani.listeners.DebouncedClickListener;
import com.tallevan.sehatkahani.service.input.SendChatMessageInput;
import com.tallevan.sehatkahani.utils.ElapsedTimer;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;

import de.hdodenhof.circleimageview.CircleImageView;

import app.util.StringUtils;
import app.ui.base.BaseScreen;
import app.view.BaseView;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class CallingActivityView extends BaseScreen {


    /**
     * Each toggle compares its button's tag against these strings with equals, so the tag, not the
     * icon, is the state the code reads back.
     */
    private final String videoOnTag = "videoOn";
    private final String videoOffTag = "videoOff";
    private final String audioOnTag = "audioOn";
    private final String audioOffTag = "audioOff";
    private final String speakerOnTag = "speakerOn";
    private final String speakerOffTag = "speakerOff";
    private final String viewName = "CallingActivityView";
    public TextView connectingText;
    public ImageButton swapCameraButton;
    public ImageView videoButton;
    public ImageView swapSpeakerButton;
    public ImageView extraOptionsButton;
    public ImageView voiceButton;
    Button pastAppointmentsButton, medicalHistoryButton, notesButton, prescriptionButton, chatButton;
    /**
     * Only CallTimerHandler starts, stops or reads this timer, so all timing goes through the
     * message queue.
     */
    ElapsedTimer callTimer = new ElapsedTimer();
    /**
     * Holds the last non-zero elapsed time saved at stop, in hours:minutes:seconds form.
     * getDuration returns it for the end-of-call chat message, so "00:00:00" stays only if no stop
     * ever read a non-zero time.
     */
    String duration = "00:00:00";
    CallTimerHandler timerHandler;
    RelativeLayout bottomSheet, incomingCallInfoLayout, progressLayout;
    com.tenpearls.android.components.TextView timerText, waitingText;
    com.tenpearls.android.components.TextView nameText;
    PlaceHolderView doctorImage;
    ImageView hangButton;
    /**
     * Patients and other users have different tab orders, so the button's id is mapped to a tab
     * index by role. The options panel closes before the host opens that tab.
     */
    View.OnClickListener optionClickListener = view -> {

        int optionIndex = SessionManager.getInstance().isPatient() ? optionIndexWithVideo(view) : optionIndexDefault(view);
        this.extraOptionsLayout.setVisibility(View.GONE);
        ((CallingActivity) host).openChatTab(optionIndex);
    };
    private FrameLayout publisherContainer;
    private FrameLayout subscriberContainer;
    private CircleImageView connectivityStatus;
    /**
     * Read only by onToolbarReady, which applies it to the options button, avatar and title.
     */
    private boolean toolbarEnabled = true;
    private View extraOptionsLayout;

    public CallingActivityView(BaseView host) {
        super(host);
    }

    /**
     * Has to run before any other method here, because every field it assigns is otherwise null.
     * The overlay and top options views are looked up but not kept.
     */
    private void bindViews() {

        findView(R.id.overlayView);
        extraOptionsLayout = findView(R.id.ll_extraOptions);
        extraOptionsButton = findView(R.id.btnExtraOptions);
        voiceButton = findView(R.id.btnVoice);
        videoButton = findView(R.id.btnVideo);
        // Only the voice button gets a starting tag; the video and speaker buttons start untagged,
        // which toggleVideo treats as a no-op, toggleSpeaker treats as off and isSpeakerOn would dereference.
        voiceButton.setTag(audioOnTag);
        bottomSheet = findView(R.id.bottomSheet);
        timerText = findView(R.id.txtTimer);
        waitingText = findView(R.id.txtWaiting);
        connectingText = findView(R.id.txtConnecting);
        // The handler is created here, so startTimer or stopTimer called before onPrepare would
        // throw a NullPointerException.
        timerHandler = new CallTimerHandler();
        publisherContainer = findView(R.id.publisherContainer);
        subscriberContainer = findView(R.id.subscriberContainer);
        incomingCallInfoLayout = findView(R.id.relLayoutIncomingCallInfo);
        hangButton = findView(R.id.btnHang);
        com.tenpearls.android.components.TextView locationText = findView(R.id.txtLocation);
        nameText = findView(R.id.txtName);
        doctorImage = findView(R.id.imgDps);
        swapCameraButton = findView(R.id.btnSwapCamera);
        swapSpeakerButton = findView(R.id.btnSwapSpeaker);
        com.tenpearls.android.components.TextView messagesCounterText = findView(R.id.txtMessagesCounter);

        progressLayout = findView(R.id.relLayoutProgress);

        connectivityStatus = findView(R.id.connectivity_status);

        pastAppointmentsButton = findView(R.id.btnPastAppointments);
        medicalHistoryButton = findView(R.id.btnMedicalHistory);
        notesButton = findView(R.id.btnNotes);
        prescriptionButton = findView(R.id.btnPrescription);
        chatButton = findView(R.id.btnChat);
        findView(R.id.viewMoreOptionsTop);


    }

    private void updateCallerInfo() {
        // When the launch intent carries no connection, the name, picture and waiting text keep
        // their layout defaults.
        if (((CallingActivity) host).getConnectionFromIntent() != null) {
            updateCallerDetails(((CallingActivity) host).getConnectionFromIntent().getFullName(), ((CallingActivity) host).getConnectionFromIntent().getProfileImage());
            // Puts the caller's full name into the waiting_for_other_person format string.
            waitingText.setText(String.format(getString2(R.string.waiting_for_other_person), ((CallingActivity) host).getConnectionFromIntent().getFullName()));
        }
    }

    /**
     * Tab indexes for users who are not patients. Example: past appointments gives 4. Chat, and
     * any id not listed, gives 0.
     */
    private int optionIndexDefault(View view) {
        int index = 0;
        switch (view.getId()) {
            case R.id.btnNotes:
                index = 2;
                break;
            case R.id.btnPrescription:
                index = 3;
                break;
            case R.id.btnPastAppointments:
                index = 4;
                break;
            case R.id.btnMedicalHistory:
                index = 5;
                break;

        }
        return index;

    }

    /**
     * Tab indexes for patients. There is no notes case, so each later tab sits one lower than in
     * optionIndexDefault. Example: past appointments gives 3 here, against 4 there.
     */
    private int optionIndexWithVideo(View view) {
        int index = 0;
        switch (view.getId()) {
            case R.id.btnPrescription:
                index = 2;
                break;
            case R.id.btnPastAppointments:
                index = 3;
                break;
            case R.id.btnMedicalHistory:
                index = 4;
                break;

        }
        return index;

    }

    private void showNotesButton() {

        notesButton.setVisibility(View.VISIBLE);


    }

    /**
     * The current tag picks the direction. speakerOnTag switches the speaker off, and any other
     * tag, including none, switches it on. The tag, icon and host call change together.
     */
    private void toggleSpeaker() {
        if (swapSpeakerButton == null) return;
        Logger.getInstance().logInfo("CallingActivityView/toggleSpeaker", " setOnClickListener ");
        if (speakerOnTag.equals(swapSpeakerButton.getTag())) {
            swapSpeakerButton.setTag(speakerOffTag);
            swapSpeakerButton.setImageResource(R.drawable.ic_volume_off_white);
            ((CallingActivity) host).switchOffSpeaker();
        } else {
            swapSpeakerButton.setTag(speakerOnTag);
            swapSpeakerButton.setImageResource(R.drawable.ic_volume_up_white);
            ((CallingActivity) host).switchOnSpeaker();
        }
    }

    private void toggleVideo() {

        Logger.getInstance().logInfo("CallingActivityView/toggleVideo", "  ");
        // An untagged button is ignored, so video cannot be toggled until resetVideoState or a
        // previous toggle has set a tag.
        if (videoButton == null || videoButton.getTag() == null) {
            return;
        }
        if (videoButton.getTag().equals(videoOnTag)) {
            ((CallingActivity) host).setVideoEnabled(false);
            videoButton.setTag(videoOffTag);
            videoButton.setImageResource(R.drawable.ic_video_disabled);
            swapCameraButton.setVisibility(View.GONE);
            // Turning video off also turns the speaker off, and turning it on turns the speaker
            // on, through enableSpeaker, which makes the host call too.
            enableSpeaker(false);

        } else {
            ((CallingActivity) host).setVideoEnabled(true);
            videoButton.setTag(videoOnTag);
            videoButton.setImageResource(R.drawable.ic_video_enabled);
            swapCameraButton.setVisibility(View.VISIBLE);
            enableSpeaker(true);
        }


    }

    private void toggleVoice() {
        Logger.getInstance().logInfo("CallingActivityView/toggleVoice", "  ");
        // Only audioOnTag means live audio. Any other tag falls to the unmute branch on the next
        // tap.
        if (voiceButton.getTag().equals(audioOnTag)) {
            ((CallingActivity) host).setAudioMuted(true);
            voiceButton.setTag(videoOffTag);
            voiceButton.setImageResource(R.drawable.v_mic_disabled_white);
        } else {
            ((CallingActivity) host).setAudioMuted(false);
            voiceButton.setTag(audioOnTag);
            voiceButton.setImageResource(R.drawable.v_mic_enable_white);
        }

    }

    public void setConnectivityStatus(ConnectionQuality state) {
        // Only GOOD, AVERAGE and POOR change the dot colour. A null state throws here, because a
        // switch on an enum dereferences it.
        switch (state) {
            case GOOD:
                connectivityStatus.setCircleBackgroundColor(ContextCompat.getColor(getHostActivity(), R.color.connectivity_green));
                break;
            case AVERAGE:
                connectivityStatus.setCircleBackgroundColor(ContextCompat.getColor(getHostActivity(), R.color.connectivity_orange));
                break;
            case POOR:
                connectivityStatus.setCircleBackgroundColor(ContextCompat.getColor(getHostActivity(), R.color.connectivity_red));
                break;
        }
    }

    /**
     * Sets the speaker to the given state whatever the current tag is, unlike toggleSpeaker, which
     * flips it.
     */
    public void enableSpeaker(boolean isEnabled) {
        if (swapSpeakerButton == null) return;
        Logger.getInstance().logInfo("CallingActivityView/enableSpeaker", "  ");
        if (isEnabled) {
            swapSpeakerButton.setTag(speakerOnTag);
            swapSpeakerButton.setImageResource(R.drawable.ic_volume_up_white);
            ((CallingActivity) host).switchOnSpeaker();
        } else {
            swapSpeakerButton.setTag(speakerOffTag);
            swapSpeakerButton.setImageResource(R.drawable.ic_volume_off_white);
            ((CallingActivity) host).switchOffSpeaker();
        }
    }

    /**
     * Forces the microphone back to unmuted in both the host and the button, whatever the tag was
     * before.
     */
    public void resetVoice() {

        ((CallingActivity) host).setAudioMuted(false);
        voiceButton.setTag(audioOnTag);
        voiceButton.setImageResource(R.drawable.v_mic_enable_white);
    }

    public String getDuration() {
        return duration;
    }

    public FrameLayout getPublisherContainer() {
        return publisherContainer;
    }

    public FrameLayout getSubscriberContainer() {
        return subscriberContainer;
    }

    /**
     * Called with false from onPrepare. The icons follow the call type, but the tags are left
     * alone, so icon and tag can differ until a toggle or resetVideoState runs.
     */
    public void setControlsEnabled(boolean enabled) {


        swapSpeakerButton.setEnabled(enabled);
        swapCameraButton.setEnabled(enabled);
        voiceButton.setEnabled(enabled);
        videoButton.setEnabled(enabled);


        if (host instanceof CallingActivity) {
            boolean isVoiceCall = ((CallingActivity) host).isVoiceCall();
            swapSpeakerButton.setImageResource(isVoiceCall ? R.drawable.ic_volume_off_white : R.drawable.ic_volume_up_white);
            videoButton.setImageResource(isVoiceCall ? R.drawable.ic_video_disabled : R.drawable.ic_video_enabled);
        }
        // The notes button is revealed only for users who are not patients, matching the notes
        // case in optionIndexDefault.
        if (!SessionManager.getInstance().isPatient()) {
            showNotesButton();
        }

    }

    public void hideProgress2() {
        progressLayout.setVisibility(View.GONE);
    }

    public void hideIncomingCallInfo() {
        incomingCallInfoLayout.setVisibility(View.GONE);
    }

    public boolean isSpeakerOn() {
        if (swapSpeakerButton == null) return false;
        return swapSpeakerButton.getTag().equals(speakerOnTag);
    }

    public void showConnecting() {
        waitingText.setText(R.string.connecting);
    }

    /**
     * Puts the screen into its ended state. The call views and bottom sheet are hidden, the
     * speaker goes off and video is disabled in the host. The caller info layout reappears with
     * the given message in place of the waiting text.
     */
    public void showCallEnded(String message) {
        hideProgress2();
        connectivityStatus.setVisibility(View.INVISIBLE);
        swapCameraButton.setVisibility(View.INVISIBLE);
        bottomSheet.setVisibility(View.GONE);
        turnSpeakerOff();
        ((CallingActivity) host).setVideoEnabled(false);
        getPublisherContainer().setVisibility(View.GONE);
        getSubscriberContainer().setVisibility(View.GONE);
        waitingText.setText(message);
        incomingCallInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels the host's auto-hang and publish retry before stopping the clock, so neither can act
     * after the screen shows the call as ended.
     */
    public void hangUp() {
        Logger.getInstance().logInfo("CallingActivityView/btnHang", " setOnClickListener ");
        ((CallingActivity) host).cancelAutoHangTimer();
        ((CallingActivity) host).cancelPublishRetry();
        stopTimer();
        this.showCallEnded("Call Ended");
        // After 100 ms, stop message 1 has usually been handled if both handlers share this
        // thread's looper, so getDuration returns the final time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SessionPreferences.getInstance().getSession() != null) {
                    SendChatMessageInput message = new SendChatMessageInput();
                    message.setDuration(getDuration());
                    message.setConsultationId(SessionPreferences.getInstance().getSession().getConsultationId());
                    // Video result: 5 by default, 11 if no remote stream was received, and back to
                    // 5 whenever remoteStreamActive is set.
                    int type = 5;
                    String msgText = getString2(R.string.video_call_end);
                    if (!CallingActivity.remoteStreamReceived) {
                        type = 11;
                        msgText = "MESSAGE_TYPE_VIDEO_CALL_MISSED_BY_SENDER";
                    }
                    if (CallingActivity.remoteStreamActive) {
                        type = 5;
                        msgText = getString2(R.string.video_call_end);
                    }
                    // Voice calls override the video choice. Example: no stream received and none
                    // active gives 10. A stream received, or one still active, gives 3.
                    if (((CallingActivity) host).isVoiceCall()) {
                        if (!CallingActivity.remoteStreamReceived) {
                            type = 10;
                            msgText = "MESSAGE_TYPE_VOICE_CALL_MISSED_BY_SENDER";
                        } else {
                            type = 3;
                            msgText = getString2(R.string.audio_call_end);
                        }
                        if (CallingActivity.remoteStreamActive) {
                            type = 3;
                            msgText = getString2(R.string.audio_call_end);
                        }
                    }
                    message.setMessageType(type);
                    message.setMessage(msgText);
                    ((CallingActivity) host).sendChatMessage(message);
                }
                // These static flags are shared with CallingActivity and are reset even when there
                // is no session and no message was sent.
                CallingActivity.callActive = false;
                CallingActivity.remoteStreamReceived = false;
                CallingActivity.remoteStreamActive = false;


            }

        }, 100);
    }

    /**
     * Unlike hangUp, this stops publishing and subscribing itself and leaves the ended-call views
     * alone. It also clears only callActive and leaves both remote-stream flags set.
     */
    public void endCallAndNotify(boolean callMissed) {
        stopTimer();
        ((CallingActivity) host).stopPublishing();
        ((CallingActivity) host).unsubscribeStream();
        ((CallingActivity) host).stopConnectingSound();
        Logger.getInstance().logInfo("CallingActivityView/onHangEnd", "CALL END");
        // Like hangUp, with no session no message is sent and only the call flag is reset.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SessionPreferences.getInstance().getSession() == null) {
                    CallingActivity.callActive = false;
                    return;
                }
                SendChatMessageInput message = new SendChatMessageInput();
                message.setDuration(getDuration());
                message.setConsultationId(SessionPreferences.getInstance().getSession().getConsultationId());
                int type = 5;
                String msgText = "MESSAGE_TYPE_VIDEO_CALL_END";
                // With no remote stream, callMissed picks between missed (11) and rejected (9).
                // Otherwise the video end type 5 stays.
                if (!CallingActivity.remoteStreamReceived) {
                    if (callMissed) {
                        type = 11;
                        msgText = "MESSAGE_TYPE_VIDEO_CALL_MISSED_BY_SENDER";
                    } else {
                        type = 9;
                        msgText = "MESSAGE_TYPE_VIDEO_CALL_REJECTED";
                    }
                }

                // Voice calls start again from type 3. Example: no stream and callMissed false
                // gives 8, and callMissed true gives 10.
                if (((CallingActivity) host).isVoiceCall()) {
                    type = 3;
                    msgText = "MESSAGE_TYPE_VOICE_CALL_END";

                    if (!CallingActivity.remoteStreamReceived) {
                        if (callMissed) {
                            type = 10;
                            msgText = "MESSAGE_TYPE_VOICE_CALL_MISSED_BY_SENDER";
                        } else {
                            type = 8;
                            msgText = "MESSAGE_TYPE_VOICE_CALL_REJECTED";
                        }
                    }

                }
                message.setMessageType(type);
                message.setMessage(msgText);
                ((CallingActivity) host).sendChatMessage(message);
                CallingActivity.callActive = false;

            }

        }, 150);
    }

    public void updateCallerDetails(String name, String dpUrl) {
        doctorImage.loadImage(dpUrl, name);
        nameText.setText(name);
    }

    /**
     * Puts the clock back to its initial text and hides it, showing the connecting and waiting
     * texts again. Stop message 1 calls this.
     */
    public void showTimer() {
        connectingText.setVisibility(View.VISIBLE);
        timerText.setText(getString2(R.string.init_timer));
        timerText.setVisibility(View.GONE);
        waitingText.setVisibility(View.VISIBLE);

    }

    /**
     * Makes voice, video, camera button and speaker agree with the requested mode. This is the
     * shown method that tags the video button, which toggleVideo needs before it acts.
     */
    public void resetVideoState(boolean videoDisable) {
        resetVoice();
        if (videoDisable) {
            ((CallingActivity) host).setVideoEnabled(false);
            videoButton.setImageResource(R.drawable.ic_video_disabled);
            videoButton.setTag(videoOffTag);
            swapCameraButton.setVisibility(View.GONE);
            turnSpeakerOff();
        } else {
            ((CallingActivity) host).setVideoEnabled(true);
            videoButton.setImageResource(R.drawable.ic_video_enabled);
            videoButton.setTag(videoOnTag);
            swapCameraButton.setVisibility(View.VISIBLE);
        }
    }

    public void showProgress2() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    public void showIncomingCallInfo() {

        incomingCallInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Message 0 starts the timer, enables the video button and begins the once-per-100 ms text
     * refresh.
     */
    public void startTimer() {

        timerHandler.sendEmptyMessage(0);
    }

    /**
     * Exceptions are printed and not rethrown, so showCallEnded and resetVideoState go on even if
     * the button or host cast fails.
     */
    public void turnSpeakerOff() {

        try {
            swapSpeakerButton.setTag(speakerOffTag);
            swapSpeakerButton.setImageResource(R.drawable.ic_volume_off_white);
            ((CallingActivity) host).switchOffSpeaker();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Message 1 is handled later on the handler's looper, not during this call, so duration is not
     * yet updated when this returns.
     */
    public void stopTimer() {
        timerHandler.sendEmptyMessage(1);

    }

    @Override
    protected int getProgressBarId() {
        return R.id.progressBar;
    }

    /**
     * The order matters: views must be bound before controls are disabled and caller info is
     * filled in.
     */
    @Override
    public void onPrepare() {
        this.bindViews();
        this.setControlsEnabled(false);
        this.updateCallerInfo();
    }

    @Override
    protected int getToolbarId() {
        return R.id.includedToolbar;
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar) {
        com.tenpearls.android.components.TextView txtTitle = toolbar.findViewById(R.id.txtTitle);
        AppUtils.setScaledTextSize(getHostActivity(), txtTitle, 20);
        ImageButton btnOptions = toolbar.findViewById(R.id.btnMoreOption);
        PlaceHolderView imageView = toolbar.findViewById(R.id.user_img);
        // The avatar placeholder uses the first name when the display name is blank, and it is
        // skipped entirely when the intent has no connection.
        if (((CallingActivity) host).getConnectionFromIntent() != null) {
            txtTitle.setText(((CallingActivity) host).getConnectionFromIntent().getDisplayName());
            imageView.loadImage(((CallingActivity) host).getConnectionFromIntent().getProfileImage(),
                    StringUtils.isBlank(((CallingActivity) host).getConnectionFromIntent().getDisplayName()) ?
                            ((CallingActivity) host).getConnectionFromIntent().getFirstName() : ((CallingActivity) host).getConnectionFromIntent().getDisplayName());
        }
        btnOptions.setEnabled(toolbarEnabled);
        imageView.setEnabled(toolbarEnabled);
        txtTitle.setEnabled(toolbarEnabled);
        super.onToolbarReady(toolbar);
    }

    @Override
    protected void setNavigationClick(Toolbar toolbar) {

        super.setNavigationClick(toolbar);
    }

    @Override
    public void onLoadContent() {
        // The speaker button is disabled while the keyboard is open
        KeyboardVisibilityEvent.setEventListener(getHostActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    swapSpeakerButton.setEnabled(false);

                } else {
                    swapSpeakerButton.setEnabled(true);
                }
            }
        });
        extraOptionsButton.setOnClickListener(view ->
                extraOptionsLayout.setVisibility(View.VISIBLE));

        extraOptionsLayout.setOnClickListener(view -> extraOptionsLayout.setVisibility(View.GONE));
        hangButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                hangUp();
            }
        });


        // The four call controls ignore taps while CallingActivity.callPaused is set. The hang
        // button is debounced instead of gated.
        videoButton.setOnClickListener(view -> {
            if (CallingActivity.callPaused) return;
            toggleVideo();
        });
        voiceButton.setOnClickListener(view -> {
            if (CallingActivity.callPaused) return;
            toggleVoice();
        });
        swapCameraButton.setOnClickListener(view -> {
            if (CallingActivity.callPaused) return;
            ((CallingActivity) host).switchCamera();
        });

        swapSpeakerButton.setOnClickListener(view -> {
            if (CallingActivity.callPaused) return;
            toggleSpeaker();
        });

        medicalHistoryButton.setOnClickListener(optionClickListener);
        pastAppointmentsButton.setOnClickListener(optionClickListener);
        prescriptionButton.setOnClickListener(optionClickListener);
        notesButton.setOnClickListener(optionClickListener);
        // The chat button maps to tab 0 in both index methods, since neither has a case for it.
        chatButton.setOnClickListener(optionClickListener);



    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_calling_activity;
    }

    // Messages: 0 starts the call timer, 1 stops it, 2 refreshes the timer text
    private class CallTimerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {


                case 0: {
                    callTimer.start();
                    videoButton.setEnabled(true);
                    timerHandler.sendEmptyMessage(2);
                }
                break;

                // A stop that reads "00:00:00" does not overwrite duration. Removing pending
                // message 2 ends the refresh loop before the timer stops.
                case 1: {
                    if (!callTimer.formatElapsed().equals("00:00:00")) {
                        duration = callTimer.formatElapsed();
                    }
                    timerHandler.removeMessages(2);
                    showTimer();
                    callTimer.stop();
                }
                break;

                case 2: {
                    timerText.setVisibility(View.VISIBLE);
                    waitingText.setVisibility(View.GONE);
                    timerText.setText(callTimer.formatShort());

                    connectingText.setVisibility(View.GONE);


                    // Re-posting itself every 100 ms keeps the clock text updated until message 1
                    // removes the pending message.
                    timerHandler.sendEmptyMessageDelayed(2, 100);
                }
            }
        }

    }
}
