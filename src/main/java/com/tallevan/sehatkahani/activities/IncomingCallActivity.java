package com.tallevan.sehatkahani.activities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevan.sehatkahani.activities.base.SessionActivity;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.constants.CallType;
import com.tallevan.sehatkahani.entities.NotificationEntity;
import com.tallevan.sehatkahani.entities.chat.CallSessionEntiity;
import com.tallevan.sehatkahani.entities.chat.Connection;
import com.tallevan.sehatkahani.entities.chat.OpenTokSession;
import com.tallevan.sehatkahani.entities.chat.TextChatMessage;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.screens.IncomingCallActivityView;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.input.SendChatMessageInput;
import com.tallevan.sehatkahani.service.response.TextChatMessageResponseSK;
import com.tallevan.sehatkahani.session.CallSessionManager;
import com.tallevan.sehatkahani.tasks.Logger;
import com.tallevan.sehatkahani.tasks.UserIdPayload;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.NotificationHelper;
import com.tallevan.sehatkahani.utils.PermissionHelper;
import app.ui.base.BaseScreen;
import app.view.BaseView;
import app.util.StringUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import org.apache.commons.lang3.StringEscapeUtils;

public class IncomingCallActivity extends SessionActivity {

	private final BroadcastReceiver hangUpReceiver;
	TextChatMessage chatMessage;
	Runnable showNotificationRunnable = new Runnable() {
		@Override
		public void run() {
			if (!NotificationHelper.isAppInBackground(IncomingCallActivity.this))
				return;
			showIncomingNotification();
		}
	};
	Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			stopRingtone();
			finish();
		}
	};
	Runnable missedCallRunnable = new Runnable() {
		@Override
		public void run() {
			hangMissedCall();
		}
	};
	private final String tag = "IncomingCallActivity";
	private Handler missedCallHandler, backgroundCheckHandler, finishHandler;
	private boolean appInBackground;

	/**
	 * Manages the ringtone
	 */
	private Ringtone ringtone;

	public IncomingCallActivity() {
		appInBackground = false;
		hangUpReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				stopRingtone();
				if (shouldMoveToBackground(9)) {
					moveTaskToBack(true);
				}
				finish();
			}
		};
	}

	/**
	 * Shows the activity over the lock screen
	 */
	private void showOverLockScreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	/**
	 * Hides the incoming notification and cancels the missed call handler
	 */
	private void cancelIncomingNotification() {
		missedCallHandler.removeCallbacks(missedCallRunnable);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(101);

	}

	@Override
	public BaseScreen createPresenter(BaseView view) {
		return new IncomingCallActivityView(view);
	}

	private void checkCallStatus() {
		((ServiceFactory) initializer).getChatService()
				.getCallStatusInCalling(SessionPreferences.getInstance().getSession().getConsultationId(),
						SessionPreferences.getInstance().getSession().getChatSessionId())
				.enqueue(new ServiceCallback<NotificationEntity>(this, null) {
					@Override
					protected void onSuccess(NotificationEntity data, int httpStatusCode) {
						switch (data.getMessageTypeId()) {
						case 6:
						case 7:
							Logger.getInstance().logInfo(tag, "incoming call: " + data.getMessage());
							break;
						default:
							finishIf(true);
						}

					}

					@Override
					protected void onFailure(ErrorResponse errorResponse, int httpStatusCode) {
						showError(errorResponse.getMessage(), httpStatusCode);
						finishIf(true);
					}
				});

	}

	@Override
	public void onBackPressed() {
	}

	private void disconnectSession() {
		CallSessionEntiity entiity = CallSessionManager.getInstance().getCallSession(String.valueOf(chatMessage.getTokboxSessionId()));
		if (entiity != null && entiity.getSession() != null) {
			entiity.getSession().disconnect();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.getInstance().logInfo(tag + "/onCreate", "  ");
		super.onCreate(savedInstanceState);
		sendHangUpBroadcast();
		Uri chatSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		ringtone = RingtoneManager.getRingtone(getApplicationContext(), chatSoundUri);
		registerPushReceivers();
		callActivityVisible = true;
		showOverLockScreen();
		playRingtone();
		finishIf(getIntent() == null);
		chatMessage = getIntent().getExtras().getParcelable("message");
		appInBackground = getIntent().getExtras().getBoolean("appInBg");

		storeSessionDetails(chatMessage);
		checkCallStatus();
		((IncomingCallActivityView) presenter).showCallerInfo(chatMessage);
		missedCallHandler = new Handler();
		backgroundCheckHandler = new Handler();
		missedCallHandler.postDelayed(missedCallRunnable, 45 * 1000);
		finishHandler = new Handler();
		finishHandler.postDelayed(finishRunnable, 50 * 1000);
		LocalBroadcastManager.getInstance(this).registerReceiver(hangUpReceiver, new IntentFilter("hangCallInBg"));
	}

	private void sendHangUpBroadcast() {
		if (NotificationHelper.isCallingActivityOnTop(getApplicationContext())) {
			Intent in = new Intent("onCallHangUpFromChat");
			LocalBroadcastManager.getInstance(this).sendBroadcast(in);
		}

	}

	/**
	 * Shows the notification for incoming call
	 */
	private void showIncomingNotification() {
		// open the activity, if the pending intent was clicked
		Intent call = new Intent(this, IncomingCallActivity.class);
		PendingIntent pendingCall = PendingIntent.getActivity(this, 0, call, PendingIntent.FLAG_ONE_SHOT);

		// respond to an incoming call
		Intent answer = new Intent(this, IncomingCallActivity.class);
		answer.putExtra("action", true);
		PendingIntent pendingAnswer = PendingIntent.getActivity(this, 1, answer, PendingIntent.FLAG_CANCEL_CURRENT);

		// decline the incoming call
		Intent decline = new Intent(this, IncomingCallActivity.class);
		decline.putExtra("action", false);
		PendingIntent pendingDecline = PendingIntent.getActivity(this, 2, decline, PendingIntent.FLAG_CANCEL_CURRENT);

		String message = getString(R.string.incoming_video_call);
		String title = getString(R.string.app_name);

		if (chatMessage != null && !TextUtils.isEmpty(chatMessage.getDisplayName())) {
			title = chatMessage.getDisplayName();

			if (chatMessage.isAudioCall()) {
				message = getString(R.string.incoming_voice_call);
			}
		}

		NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
		notification.addAction(R.drawable.ic_phone_black, getString(R.string.answer_caps), pendingAnswer);
		notification.addAction(R.drawable.ic_clear_black, getString(R.string.dismiss_caps), pendingDecline);
		notification.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, });
		notification.setPriority(NotificationCompat.PRIORITY_MAX);
		notification.setChannelId(getString(R.string.channel_id));
		notification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		notification.setAutoCancel(true);
		notification.setContentIntent(pendingCall);
		notification.setSmallIcon(R.mipmap.ic_launcher);
		notification.setContentTitle(title);
		notification.setContentText(message);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(101, notification.build());
	}

	/**
	 * Stores the session details
	 *
	 * @param textChatMessage The chat message
	 */
	private void storeSessionDetails(TextChatMessage textChatMessage) {
		if (SessionPreferences.getInstance().getSession() == null) {
			SessionPreferences.getInstance().setSession(new OpenTokSession());
		}

		// Finish if the activity is already destroyed
		if (isDestroyed()) {
			finishIf(true);
		}

		SessionPreferences.getInstance().getSession().setChatSessionId(textChatMessage.getChatSessionId());
		SessionPreferences.getInstance().getSession().setConsultationId(textChatMessage.getConsultationId());
		SessionPreferences.getInstance().getSession().setSessionId(textChatMessage.getTokboxSessionId());
		SessionPreferences.getInstance().getSession().setToken(textChatMessage.getToken());
	}

	@Override
	public void onDestroy() {
		Logger.getInstance().logInfo(tag + "/onDestroy", "  ");
		unregisterPushReceivers();
		stopRingtone();
		callActivityVisible = false;
		cancelIncomingNotification();

		// unregister the broadcast receiver
		LocalBroadcastManager.getInstance(this).unregisterReceiver(hangUpReceiver);
		backgroundCheckHandler.removeCallbacks(showNotificationRunnable);
		finishHandler.removeCallbacks(finishRunnable);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		cancelIncomingNotification();

		// do not respond, if the activity was opened by clicking on the
		// notification
		if (intent.getExtras() == null) {
			return;
		}

		// choose to answer/decline the call
		if (intent.getExtras().getBoolean("action", false)) {
			answerCall();
		} else {
			declineCall();
		}
	}

	@Override
	protected void onPause() {
		Logger.getInstance().logInfo(tag + "/onPause", "  ");
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// If the request doesn't come from the answer call button, do not respond
		if (requestCode == 102) {
			if (PermissionHelper.arePermissionsGranted(this)) {
				acceptVideoCall();
			}
		} else if (requestCode == 101) {
			if (PermissionHelper.arePermissionsGranted(this)) {
				acceptVoiceCall();
			}
		}
	}

	@Override
	protected void onResume() {
		Logger.getInstance().logInfo(tag + "/onResume", "  ");
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(101);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		backgroundCheckHandler.postDelayed(showNotificationRunnable, 600);
	}

	@Override
	public boolean isAutoRefresh() {
		return true;
	}

	public void answerCall() {
		Logger.getInstance().logInfo(tag + "/answerCall", "  ");
		if (isVoiceOnlyCall()) {
			// if incoming call is audio only
			UserIdPayload.addUserId(this, "Voice Calls > Accept incoming call");
			if (PermissionHelper.arePermissionsGranted(this)) {
				acceptVoiceCall();
			} else {
				PermissionHelper.checkAndRequestPermissions(this, 101);
			}
		} else {
			UserIdPayload.addUserId(this, "Video Calls > Accept incoming call");
			if (PermissionHelper.arePermissionsGranted(this)) {
				acceptVideoCall();
			} else {
				PermissionHelper.checkAndRequestPermissions(this, 102);
			}

		}
	}

	public void sendChatMessage(String message, int messageType) {
		String msgType = String.valueOf(messageType);
		Logger.getInstance().logInfo("IncomingCall", "messagetype" + msgType);
		final SendChatMessageInput input = new SendChatMessageInput();
		input.setMessage(StringEscapeUtils.escapeJava(msgType));
		input.setUserId(AppPreferences.getProfileData().getId());
		input.setConsultationId(SessionPreferences.getInstance().getSession().getConsultationId());
		input.setChatSessionId(SessionPreferences.getInstance().getSession().getChatSessionId());
		input.setUserId(AppPreferences.getProfileData().getId());
		input.setMessageType(messageType);

		((ServiceFactory) initializer).getChatService()
				.sendMessage(SessionPreferences.getInstance().getSession().getChatSessionId(), input)
				.enqueue(new ServiceCallback<TextChatMessageResponseSK>(this, null) {
					@Override
					protected void onSuccess(TextChatMessageResponseSK data, int httpStatusCode) {
						stopRingtone();
						if (shouldMoveToBackground(messageType)) {
							moveTaskToBack(true);
						}
						finish();
					}

					@Override
					protected void onFailure(ErrorResponse errorResponse, int httpStatusCode) {
						Logger.getInstance().logInfo("IncomingCallActivity/sendMessage", "SEND MESSAGE API FAILED ERROR " + errorResponse.getMessage());
						stopRingtone();
						showError(errorResponse.getMessage(), httpStatusCode);
						if (shouldMoveToBackground(messageType)) {
							moveTaskToBack(true);
						}
						finish();

					}
				});
	}

	public void silenceRingtone() {
		stopRingtone();
	}

	public void declineCall() {
		stopRingtone();
		disconnectSession();
		if (isVoiceOnlyCall()) {
			sendVoiceDeclineStatus();
		} else {
			sendDeclineStatus();
		}
	}

	public void hangMissedCall() {
		Logger.getInstance().logInfo(tag + "/hangMissedCall", "  ");
		stopRingtone();
		if (isVoiceOnlyCall()) {
			sendVoiceMissedCallStatus();
		} else {
			sendMissedCallStatus();
		}
	}

	/**
	 * Send missed call message to server and finish
	 */
	private void sendMissedCallStatus() {
		sendChatMessage("", 13);
	}

	private void sendVoiceMissedCallStatus() {
		sendChatMessage("", 12);
	}

	/**
	 * Send decline message to server and finish
	 */
	private void sendDeclineStatus() {
		sendChatMessage("", 9);
	}

	private void sendVoiceDeclineStatus() {
		sendChatMessage("", 8);
	}

	private void acceptVideoCall() {
		sendChatMessage("", 4);
		startCallingActivity();
	}

	private void acceptVoiceCall() {
		// on voice call accept send accepted message and start voice calling
		sendChatMessage("", 2);
		startCallingActivity();
	}

	/**
	 * Play ringtone to let the user know of an incoming call
	 */
	private void playRingtone() {
		if (ringtone != null) {
			ringtone.play();
		}
	}

	private boolean shouldMoveToBackground(int messageType) {
		return (messageType == 9 || messageType == 13
				|| messageType == 8 || messageType == 12)
				&& appInBackground;
	}

	/**
	 * Starts the calling activity
	 */
	private void startCallingActivity() {
		// silence the ringtone, so that the phone does not ring in the call activity
		stopRingtone();

		// generate the connection object
		ProfileData connection = new Connection();
		connection.setFirstName(chatMessage.getUserFirstName());
		connection.setLastName(chatMessage.getUserLastName());
		connection.setDisplayName(chatMessage.getDisplayName());
		connection.setProfileImage(chatMessage.getUserPhoto());
		connection.setId(chatMessage.getUserId());

		Intent callingActivity = getIntent();
		callingActivity.putExtra("isComingFromIncomingView", true);
		callingActivity.putExtra("message", chatMessage);
		callingActivity.putExtra("keyExtraConnection", connection);
		callingActivity.setClass(IncomingCallActivity.this, CallingActivity.class);

		startActivity(callingActivity);
	}

	/**
	 * Stops the ringtone
	 */
	private void stopRingtone() {
		if (ringtone != null) {
			// if the player is active, simply stop it
			ringtone.stop();
		} else {
			try {
				// initialize the player & stop it
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
				ringtone.stop();
			} catch (Exception e) {
				Logger.getInstance().logInfo(tag + "/Stop media player", e.getMessage());
			}
		}
	}

	private boolean isVoiceOnlyCall() {
		Logger.getInstance().logInfo(tag + "/isVoiceOnlySession", "   ");
		return getIntent().getExtras() != null && !StringUtils.isBlank(getIntent().getExtras().getString("keyChatSessionFor"))
				&& getIntent().getExtras().getString("keyChatSessionFor").equals(CallType.VOICE.toString());
	}

	private void finishIf(boolean b) {
		if (b) {
			finish();
		}
	}

	public static boolean callActivityVisible = false;
}
