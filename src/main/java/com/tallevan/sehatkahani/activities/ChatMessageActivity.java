/*
 * Runs the consultation screen, with a ConsultationFragment as its presenter; most UI work is done
 * by casting presenter to that type. onCreate restores the session from the stored preferences, or
 * rebuilds it from a "message" extra. It then polls the call status and schedules a reminder
 * shortly before the appointment ends. Ending a consultation goes through
 * updateConsultationStatus2("Consulted"), whose success shows the rating dialog. The rating dialog
 * is also shown by a "consultationConsulted" broadcast, and both of its buttons call
 * finishConsultation. The comingFromCall and promptBlocked flags gate back navigation, and the
 * pending timeout and reminder tasks are cancelled in onDestroy.
 */
package com.tallevan.sehatkahani.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevan.sehatkahani.SehatKahaniApplication;
import com.tallevan.sehatkahani.activities.base.AppointmentReminderActivity;
import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.constants.CallType;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.entities.NotificationEntity;
import com.tallevan.sehatkahani.entities.chat.Connection;
import com.tallevan.sehatkahani.entities.chat.OpenTokSession;
import com.tallevan.sehatkahani.entities.chat.TextChatMessage;
import com.tallevan.sehatkahani.entities.models.CompanyData;
import com.tallevan.sehatkahani.entities.models.PatientData;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.entities.models.SearchDoctorData;
import com.tallevan.sehatkahani.entities.responses.CompanyResponse;
import com.tallevan.sehatkahani.tasks.Logger;
import com.tallevan.sehatkahani.fragments.CaseListFragment;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.screens.ConsultationFragment;
import com.tallevan.sehatkahani.listeners.GenericActionListener;
import com.tallevan.sehatkahani.listeners.ConsultationResponseListener;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.response.ConsultationResponseSK;
import com.tallevan.sehatkahani.service.input.SendChatMessageInput;
import com.tallevan.sehatkahani.service.response.SuccessResponse;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.tallevan.sehatkahani.utils.AppLogger;
import com.tallevan.sehatkahani.utils.NotificationHelper;
import com.tallevan.sehatkahani.utils.PermissionHelper;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

import app.ui.base.BaseScreen;
import app.util.NetworkUtils;
import app.view.BaseView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ChatMessageActivity extends AppointmentReminderActivity implements GenericActionListener {

    private static final String TAG2 = ChatMessageActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every instance; loadCompanyName overwrites it whenever a company
     * id matches, and it keeps this default until then.
     */
    public static String companyName = "DEMO COMPANY";

    /**
     * Set by onNewIntent when the "isComingFromCall" extra is present; cleared by openCallScreen,
     * by call-type chat messages and by intents without "tabId". While true, onBackPressed does
     * nothing.
     */
    private boolean comingFromCall   = false;
    /**
     * True for the first 5 seconds after onCreate (see unblockPromptAfterDelay); during that
     * window back presses are ignored.
     */
    private boolean promptBlocked    = false;
    private Connection connection;
    private TextChatMessage callMessage;
    Dialog ratingDialog;
    private Consultation consultation;

    String companyId="";
    String doctorIdValue;
    /**
     * Static value filled from the active consultation's doctor data in loadActiveConsultation.
     */
    public  static String doctorId;

    /**
     * Handler/Runnable pairs are kept as fields so onDestroy can remove the pending callbacks.
     */
    private Handler timeoutHandler;
    private Runnable timeoutTask;
    private Handler reminderHandler;
    private Runnable reminderTask;
    private ArrayList<CompanyData> companies;
    public String companyTitle;

    /**
     * Always returns true, regardless of permissions or call state.
     */
    public boolean isCallingAllowed() {
        return true;
    }

    /**
     * Checks call permissions
     * @return boolean whether call permission is granted or not
     */
    public boolean hasCallPermissions(){
        getBaseActivity();
        return PermissionHelper.arePermissionsGranted(this);

    }

    public boolean isComingFromCall() {
        return comingFromCall;
    }

    //region Listeners for chat

    public void openCallScreen() {
        // Resets the flag so back navigation works again once the user leaves the call screen.
        comingFromCall = false;
        Intent callIntent = new Intent(this, CallingActivity.class);
        callIntent.putExtra("keyExtraConnection", getConnection());
        callIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(callIntent);
        // markCallConnected is posted 200 ms later on a new Handler, so it runs after
        // startActivity has returned rather than inside this call.
        new Handler().postDelayed(() -> ((ConsultationFragment) presenter).markCallConnected(), 200);
    }

    public void openPublicProfile(){
        Intent intent;

        // A user who is not a patient sees the other party wrapped as PatientData in the patient
        // profile screen; a patient gets SearchDoctorData in PublicProfileActivity. Both read the
        // id from the connection field, so getConnection must already have loaded it.
        if (!SessionManager.getInstance().isPatient()) {
            ProfileData profileData = new PatientData();
            profileData.setId(connection.getId());
            intent = new Intent(this, PatientPublicProfileActivity.class);
            intent.putExtra("extraSearchPatientData", profileData);
        } else {
            SearchDoctorData profileData = new SearchDoctorData();
            profileData.setId(connection.getId());
            intent = new Intent(this, PublicProfileActivity.class);
            intent.putExtra("extraSearchDoctorData", profileData);
            intent.putExtra("shouldShowFavIcon", true);
        }
        startActivity(intent);
    }

    @Override
    public void onStart2(){
        // Marks the consultation "Consulted" on the server; a success shows the rating dialog and
        // a failure finishes the screen.
        updateConsultationStatus2("Consulted");
    }

    public void onAddPrescriptionClicked(){
        showPrescriptionDialog();
    }

    @Override
    public void onStop2(){
        // Any button other than the negative one selects tab 1; the negative button calls onStart2
        // and so ends the consultation.
        DialogUtils.showDialog("","Do you want to close the case?","Yes","No",this, (dialog, which) -> {
            if(which != DialogInterface.BUTTON_NEGATIVE)
                ((ConsultationFragment) presenter).selectTab(1);
            else
                onStart2();
        },false);
    }
    //endregion

    //region Consultation end related methods

    private void openSplashAndFinish(){
        // Navigation and finish run after a 100 ms delay, not during the onCreate call that
        // triggered them.
        new Handler()
                .postDelayed(() -> {
                    navigateTo(SplashActivity.class);
                    finish();
                }, 100);
    }

    private void finishConsultation(){
        // Brings MainActivity forward only when NotificationHelper reports that it is not already
        // on top. It then announces the end locally and closes this screen.
        getBaseActivity();
        AppUtils.hideKeyboardFromActivity(this);
        if (!NotificationHelper.isMainActivityOnTop(this)){
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // On the rating dialog path, listeners get "onConsultationEnd" twice: once when the dialog
        // is shown and once here.
        sendLocalBroadcast("onConsultationEnd");
        finish();
    }

    /**
     * Used only for doctors (see onReminderReceived). Five minutes after the call, the
     * consultation is marked "Consulted" automatically. Each call replaces the stored handler and
     * task, and onDestroy removes only the latest pair.
     */
    private void startConsultationTimeout() {
        timeoutHandler = new Handler();
        timeoutTask = () -> {
          updateConsultationStatus2("Consulted");
        };
        timeoutHandler.postDelayed(timeoutTask, TimeUnit.MINUTES.toMillis(5));
    }

    private ConsultationFragment getChatPresenter(){
        // Returns null instead of throwing when the presenter is of another type;
        // updateCompanyTitle relies on this guard.
        return presenter instanceof ConsultationFragment ? (ConsultationFragment) presenter : null;
    }

    private void scheduleEndingReminder() {
        // Every getConsultation call here also starts a company-name request, so this check starts
        // it twice.
        if (getConsultation() != null && getConsultation().getAppointmentDetail() != null) {

            // Minutes until the appointment ends, in the local time of day. Example: the end time
            // converts to 600 (10:00) and the current minute is 570, so delayMins = 30.
            long delayMins = DateTimeUtils.utcMinutesToLocal((int) getConsultation().getAppointmentDetail().getEndTime()) - AppUtils.currentMinuteOfDay();

            // Aims the reminder 5 minutes before the end. Example: 30 becomes 25. A value of 2 to
            // 5 becomes 1. A value of 1 or less, including negatives once the end has passed,
            // becomes 0.
            if (delayMins > 5)
                delayMins -= 5;
            else if (delayMins <= 1)
                delayMins = 0;
            else
                delayMins = 1;

            //Consultation ending reminder for doctor and patient
            reminderHandler = new Handler();
            reminderTask = this::sendEndingSoonBroadcast;
            Logger.getInstance().logSuccess("consulation reminder time remaining mins : " + delayMins);
            // A zero delay skips the reminder and ends the consultation immediately through
            // updateConsultationStatus2.
            if (delayMins > 0)
                reminderHandler.postDelayed(reminderTask, TimeUnit.MINUTES.toMillis(delayMins));
            else
                updateConsultationStatus2("Consulted");
        }
    }

    @Override
    protected void onReminderReceived() {
        // The base class handling runs first; only a user who is not a patient then starts the
        // 5-minute automatic end.
        super.onReminderReceived();
        if (!SessionManager.getInstance().isPatient()) {
            startConsultationTimeout();
        }
    }

    private void showPrescriptionDialog() {
        String content = getString(R.string.message_add_prescription);
        String positiveText = getString(R.string.yes_button_title);
        String negativeText = getString(R.string.no_button_title);

        // Reads the consultation field directly, so getConsultation must have loaded it before
        // this dialog is requested.
        if (consultation.getPrescription() != null) {
            content = getString(R.string.message_review_prescription);
            positiveText = getString(R.string.review);
            negativeText = getString(R.string.end_now);
        }
        // The listener is told which button was pressed. Negative (No or "end now") refreshes the
        // protocol; positive (Yes or "review") selects tab 3.
        DialogUtils.showDialog("", content, positiveText, negativeText,
                this,
                (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        ((ConsultationFragment) presenter).refreshProtocol();
                        dialog.dismiss();
                    }
             else {
                        dialog.dismiss();
                        ((ConsultationFragment) presenter).selectTab(3);
                    }
                }, false
        );

    }

    private void sendEndingSoonBroadcast(){
        // The action string is the contract with the receivers; the warning text travels in the
        // "message" extra.
        Intent intent = new Intent("appointmentEndingin5Mins");
        intent.putExtra("message", getString(R.string.waring_consultation_ending));
        // Sent through LocalBroadcastManager with the application instance, unlike sendLocalBroadcast, which
        // passes this activity.
        LocalBroadcastManager.getInstance(SehatKahaniApplication.getInstance()).sendBroadcast(intent);
    }

    private void showRatingDialog(){

        // Both a successful status update and the "consultationConsulted" broadcast call this
        // method; the guard stops a second dialog from stacking on a visible one.
        if (ratingDialog != null && ratingDialog.isShowing())
            return;

        ratingDialog = new Dialog(this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the user can only leave through OK or close, and both lead to
        // finishConsultation.
        ratingDialog.setCancelable(false);
        ratingDialog.setContentView(R.layout.dialog_chat_rating);
        // Called every time the dialog is built, before the user answers it.
        AppPreferences.saveNewCase("newcase");

        Button ok = ratingDialog.findViewById(R.id.btnOk);
        TextView lblTitle = ratingDialog.findViewById(R.id.lblTitle);
        ImageButton btncancel = ratingDialog.findViewById(R.id.imgBtn_close);
        // Patients and doctors get different title text.
        lblTitle.setText(SessionManager.getInstance().isPatient() ? R.string.msg_rate_your_consultation : R.string.msg_patient_rate_your_consultation);

        ok.setOnClickListener( v -> {
            ratingDialog.dismiss();
            finishConsultation();
        });

        btncancel.setOnClickListener( v -> {
            ratingDialog.cancel();
            finishConsultation();
        });

        ratingDialog.show();
        // Sent as soon as the dialog appears, before the user chooses anything.
        sendLocalBroadcast("onConsultationEnd");
    }

    private void checkCallStatus(){
        // Skipped when there is no service initializer or no stored session, because both ids come
        // from the session.
        if (initializer == null || SessionPreferences.getInstance().getSession() == null)
            return;

        ((ServiceFactory) initializer).getChatService().getCallStatusInCalling(SessionPreferences.getInstance().getSession().getConsultationId(),
                SessionPreferences.getInstance().getSession().getChatSessionId())
                .enqueue(new ServiceCallback<NotificationEntity>(this, null) {
                    @Override
                    protected void onSuccess(NotificationEntity object, int responseCode) {
                        // Only message types 6 and 7 open the incoming-call screen, and only when
                        // CallingActivity.callActive is false. Other types are ignored.
                        if ((object.getMessageTypeId() == 6
                                || object.getMessageTypeId() == 7)
                        && !CallingActivity.callActive){
                            //show incoming call screen
                            openIncomingCall(object);


                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int responseCode) {
                        // Failures only surface an error and leave the screen open.
                        showError(errorResponse.getMessage(), responseCode);
                    }
                });
    }

    private void openIncomingCall(NotificationEntity notificationEntity){
        // The notification payload is parsed into a TextChatMessage and kept in callMessage; the
        // same object goes to IncomingCallActivity as the "message" extra.
        Intent intent = new Intent(this, IncomingCallActivity.class);
        TextChatMessage message = new TextChatMessage();
        message.loadJsonForPush(notificationEntity.getPayload());
        this.callMessage = message;
        intent.putExtra("message", callMessage);
        startActivity(intent);
    }

    /**
     * Runs on a new Handler 5000 ms after it is called; onCreate calls it right after setting
     * promptBlocked to true.
     */
    private void unblockPromptAfterDelay(){
        // unblock prompt after 5 secs.
        new Handler().postDelayed(() -> promptBlocked = false, 5000);
    }

    // show the return-to-call option while a call is active
    private void resumeCallIfAllowed(){
        // CallingActivity.callActive is a static flag read at the moment onResume calls this
        // method.
        if (CallingActivity.callActive) {
            ((ConsultationFragment) presenter).showReturnCall();
        }
    }

    private boolean isCallMessageType (TextChatMessage message){
        // Messages with these type ids count as call-related; any other id is handled as plain
        // chat only.
        return message.getMessageTypeId() == 5
                || message.getMessageTypeId() == 3
                || message.getMessageTypeId() == 13
                || message.getMessageTypeId() == 12
                || message.getMessageTypeId() == 11
                || message.getMessageTypeId() == 10;
    }

    /**
     * Synchronized, so messages delivered concurrently are added one at a time. The message is
     * dropped from the UI if the chat view does not exist yet. The call-state update still runs
     * for call-type messages.
     */
    public synchronized void onChatMessageReceived(TextChatMessage message) {
        if (((ConsultationFragment) presenter).getChatFragment() != null) {
            ((ConsultationFragment) presenter).getChatFragment().addMessage(message);
        }
        if (isCallMessageType(message)) {
            comingFromCall = false;
            ((ConsultationFragment) presenter).markCallConnected();
        }
    }
    //endregion

    //region Lifecycle and UI handling methods

    public void addFragment(Fragment fragment, Bundle params, String tag) {
        // A null fragment is ignored. tag must be non-null because equals is called on it.
        if (fragment != null) {
            if (params != null) {
                fragment.setArguments(params);
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            // The tag "haha" puts the fragment into completeScreen and makes that container
            // visible; every other tag uses fragmentContainer. onBackPressed hides completeScreen
            // again.
            fragmentTransaction.add(tag.equals("haha") ? R.id.completeScreen : R.id.fragmentContainer, fragment);

            if(tag.equals("haha"))
                findViewById(R.id.completeScreen).setVisibility(View.VISIBLE);

            //Fade transition
            fragmentTransaction.setTransition(4099);
            if (tag != null) {
                fragmentTransaction.addToBackStack(tag);

            } else
                fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while coming from a call or during the 5-second block after onCreate.
        // super.onBackPressed is never called, so back never closes this screen by itself.
        if(!isComingFromCall() && !promptBlocked){

            // When the back stack is not empty, it is popped and the toolbar, the two buttons and
            // completeScreen are returned to the state showCaseFragment changed. Otherwise the
            // presenter returns to its first tab.
            if(getSupportFragmentManager().getBackStackEntryCount() > 0) {

                getSupportFragmentManager().popBackStack();
                ((Toolbar) findViewById(R.id.toolbar)).setVisibility(View.GONE);
                Button showProtocol= findViewById(R.id.showProtocol);
                Button showCompany= findViewById(R.id.showCompany);
                showProtocol.setVisibility(View.VISIBLE);
                showCompany.setVisibility(View.VISIBLE);

                findViewById(R.id.completeScreen).setVisibility(View.GONE);
            }

            else {
                ((ConsultationFragment) presenter).goToFirstTab();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar comes from the presenter, so the presenter must exist once super.onCreate
        // returns.
        setSupportActionBar(((ConsultationFragment) presenter).toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Blocks back presses for the 5 seconds set in unblockPromptAfterDelay.
        promptBlocked = true;
        unblockPromptAfterDelay();
        //clearing any remaining notification
        NotificationHelper.cancelAllNotifications();
        registerPushReceivers();
        // endCallReceiver stays registered until onDestroy unregisters the same instance. Every
        // "consultationConsulted" broadcast shows the rating dialog.
        LocalBroadcastManager.getInstance(this).registerReceiver(endCallReceiver, new IntentFilter("consultationConsulted"));

        // A "message" extra is present when a call notification opens this screen; it is used
        // below to rebuild a missing session.
        if (getIntent().hasExtra("message")) {
             callMessage = (TextChatMessage) getIntent().getExtras().getParcelable("message");
        }

        // There are three cases. With no session but a call message, a session is built from the
        // message's token, chat session id and consultation id, then saved and polled. With
        // neither, the app goes back to the splash screen. With a stored session, its consultation
        // id is reused.
        if (SessionPreferences.getInstance().getSession() == null && callMessage != null) {
             SessionPreferences.getInstance().setStatus(callMessage.getConsultationId());
            //set the session
            OpenTokSession session = new OpenTokSession();
            session.setToken(callMessage.getToken());
            session.setChatSessionId(callMessage.getChatSessionId());
            session.setConsultationId(callMessage.getConsultationId());
            SessionPreferences.getInstance().setSession(session);
            SessionPreferences.getInstance().setStatus(callMessage.getConsultationId());
            checkCallStatus();
        } else if (SessionPreferences.getInstance().getSession() == null) {
            openSplashAndFinish();
            // Returning here skips the ending reminder, which needs a session. The receivers
            // registered above are still unregistered in onDestroy.
            return;
        }else{
            SessionPreferences.getInstance().setStatus(SessionPreferences.getInstance().getSession().getConsultationId());
            checkCallStatus();
        }

        // schedule consultation ending reminder for the patient and doctor
        scheduleEndingReminder();

    }

    @Override
    public void onDestroy() {

        // Removes any pending timeout or reminder so they cannot update the status or broadcast
        // after the activity is destroyed.
        if (timeoutHandler != null && timeoutTask != null)
            timeoutHandler.removeCallbacks(timeoutTask);

        if (reminderHandler != null && reminderTask != null)
            reminderHandler.removeCallbacks(reminderTask);

        Logger.getInstance().logInfo(TAG2 + "/onDestroy", "");
        // Undoes the two registrations made in onCreate.
        unregisterPushReceivers();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(endCallReceiver);
        ((ConsultationFragment) presenter).stopTimer();
        AppLogger.logDebug("HERE!", "sds");

        super.onDestroy();

    }
    /**
     * Any "consultationConsulted" broadcast opens the rating dialog; the visibility guard in
     * showRatingDialog stops duplicates.
     */
    private BroadcastReceiver endCallReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            showRatingDialog();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger.getInstance().logInfo(TAG2, "tab switch");

        // With "tabId", that tab is selected (default 0). An added "isComingFromCall" extra blocks
        // back presses and shows the return-to-call option. Without "tabId", the call state is
        // reset and marked connected.
        if (intent.hasExtra("tabId")){
            ((ConsultationFragment) presenter).selectTab(intent.getIntExtra("tabId", 0));
            if (intent.hasExtra("isComingFromCall")){
                comingFromCall = true;
                ((ConsultationFragment) presenter).showReturnCall();
            }
        }
        else {
            comingFromCall = false;
            ((ConsultationFragment) presenter).markCallConnected();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        //check response for call permissions
        if (requestCode == 102){
            // Request 102 leads to a video call and 101 to a voice call, each only when
            // permissions are granted and the phone is idle.
            if (PermissionHelper.arePermissionsGranted(this)){
                // start calling activity
                if (AppUtils.isPhoneIdle(this))
                    startCallActivity(CallType.VIDEO.toString());
                else {
                    setScreenTitle(getString(R.string.error_initiate_call));
                    // A busy phone shows an error title and returns early, so
                    // super.onRequestPermissionsResult is skipped. Denied permissions fall through
                    // to super.
                    return;
                }
            }
        }else if (requestCode == 101){
            if (PermissionHelper.arePermissionsGranted(this)){
                // start calling activity
                if (AppUtils.isPhoneIdle(this))
                    startCallActivity(CallType.VOICE.toString());
                else {
                    setScreenTitle(getString(R.string.error_initiate_call));
                    return;
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses the reminder dialog left open by the base class, then offers to return to an
        // active call.
        dismissReminderDialog();
        resumeCallIfAllowed();
    }

    public void startCallActivity(String chatSessionType) {
        // chatSessionType is the CallType name; CallingActivity receives it with the connection
        // loaded by getConnection.
        Logger.getInstance().logInfo(TAG2, "start calling activity, chat session type: " + chatSessionType);
        Intent callIntent = new Intent(this, CallingActivity.class);
        callIntent.putExtra("keyExtraConnection", getConnection());
        callIntent.putExtra("keyChatSessionFor", chatSessionType);
        startActivity(callIntent);
    }

    //region Update Consultation Status

    public void updateConsultationStatus2(String status){
        ((ServiceFactory) initializer).getConsultationService().updateConsultationStatus(SessionPreferences.getInstance().getSession().getConsultationId(), status)
                .enqueue(new ServiceCallback<SuccessResponse>(this) {
                    // Requires a stored session, whose consultation id is read directly. Success
                    // shows the rating dialog; failure shows the error and finishes the screen, so
                    // either way the consultation UI closes.
                    @Override
                    protected void onSuccess(SuccessResponse object, int responseCode) {
                        showRatingDialog();
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int responseCode) {
                        showError(errorResponse.getMessage(), responseCode);
                        finishConsultation();
                    }

                });
    }


    // sends a local broadcast with the given action
    public void sendLocalBroadcast(String Action){
        // Carries only the action, with no extras, for local receivers such as
        // "onConsultationEnd".
        Intent intent = new Intent(Action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void showCaseFragment(String msg){

        // The fixed title "hhh" and the case text go to CaseListFragment as arguments; the "haha"
        // tag sends it to completeScreen.
        Bundle data = new Bundle();
        data.putString("title", "hhh");
        data.putString("case", msg);

        Fragment dialog = new CaseListFragment();
        addFragment(dialog, data, "haha");

         ((Toolbar) findViewById(R.id.toolbar)).setVisibility(View.VISIBLE);

        Button showProtocol= findViewById(R.id.showProtocol);
        Button showCompany= findViewById(R.id.showCompany);
        // INVISIBLE keeps the buttons' layout space; onBackPressed makes them VISIBLE again.
        showProtocol.setVisibility(View.INVISIBLE);
        showCompany.setVisibility(View.INVISIBLE);

    }

    //endregion

    public void loadActiveConsultation(ConsultationResponseListener apiCallListener) {

        ((ServiceFactory) initializer).getConsultationService().fetchActiveConsultation()
                .enqueue(new ServiceCallback<ConsultationResponseSK>(this) {
                    @Override
                    protected void onSuccess(ConsultationResponseSK object, int responseCode) {
                        // The listener is notified first; the static doctorId is then taken from
                        // the loaded consultation's doctor data.
                        if (apiCallListener != null)
                            apiCallListener.onConsultationLoaded(object);
                        doctorId=object.getConsultation().getDoctorData().getId();

                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int responseCode) {
                        showError(errorResponse.getMessage(), responseCode);
                        // On failure, onRequestStarted is the only listener callback made.
                        if (apiCallListener != null)
                            apiCallListener.onRequestStarted();
                    }

                });
    }

    public void loadCompanyName(String companyId) {

        this.createInitializer()
                .getCompanyService()
                .getCompanies()
                .enqueue(new ServiceCallback<CompanyResponse>(this, this) {
                    @Override
                    protected void onSuccess(CompanyResponse companies, int responseCode) {

                        // Only status 200 is treated as data; any other status shows the server
                        // message as the screen title.
                        if(companies.getStatus() == 200){
                            ChatMessageActivity.this.companies = companies.getCompanies();

                            // Linear scan over all companies; each match updates the static
                            // companyName, companyTitle and the presenter's title. No match leaves
                            // them unchanged.
                            for(int i=0; i<ChatMessageActivity.this.companies.size(); i++)
                            {
                                if(ChatMessageActivity.this.companies.get(i).getId().equals(companyId)){
                                   companyName = ChatMessageActivity.this.companies.get(i).getName();
                                    companyTitle = ChatMessageActivity.this.companies.get(i).getName();
                                    updateCompanyTitle();
                                }

                            }

                        }else {
                            setScreenTitle(companies.getMessage());
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int responseCode) {
                        // A response code of -1 is shown as the internet error text; any other
                        // code goes through showError.
                        if (responseCode == ServiceCallback.CODE_NO_INTERNET)
                            setScreenTitle(getResources().getString(R.string.internet_error));
                        else
                            showError(errorResponse.getMessage(), responseCode);
                    }
                });
    }

    @Override
    public BaseScreen createPresenter(BaseView view) {
        // Every cast of presenter to ConsultationFragment in this class relies on this return
        // type.
        return new ConsultationFragment(view);
    }

    public void updateCompanyTitle() {
        // Does nothing until loadCompanyName has set companyTitle or while the presenter is of
        // another type.
        if (companyTitle != null && getChatPresenter() != null) {
            getChatPresenter().setCompanyName(companyTitle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public Consultation getConsultation() {

        // The "consultation" extra is read only once and cached; it must be present, since its
        // fields are read immediately.
        if (consultation == null)
            consultation = getIntent().getParcelableExtra("consultation");
        // Every call, not just the first, copies the company id and starts a new company request.
        companyId =consultation.companyId;
        loadCompanyName(companyId);

        doctorIdValue=resolveDoctorId(consultation.getDoctorData().getId());
        return consultation;
    }

    private String resolveDoctorId(String id) {

        // Returns the id unchanged.
        return id;
    }

    public Consultation getChatConsultation() {
        return getConsultation();
    }

    /**
     * The other party of the consultation, taken from the connection extra.
     */
    public Connection getParticipant() {
        return getConnection();
    }

    public boolean isCallActive() {
        return CallingActivity.callActive;
    }

    /**
     * Only a consultation already loaded by getConsultation and marked "Active" counts.
     */
    public boolean isConsultationActive() {
        return consultation != null && consultation.isActive();
    }

    public boolean hasGoodConnection() {
        return NetworkUtils.isConnected(this);
    }

    public void setupToolbar() {
        setSupportActionBar(((ConsultationFragment) presenter).toolbar);
    }

    /**
     * Ending starts with the prescription prompt; its answers lead on to the case check and the
     * status update.
     */
    public void endConsultation() {
        onAddPrescriptionClicked();
    }

    /**
     * Sends a plain text message (type 1) to the consultation chat.
     */
    public void sendChatMessage(String message) {
        SendChatMessageInput input = new SendChatMessageInput();
        input.setMessage(message);
        input.setMessageType(1);
        input.setConsultationId(SessionPreferences.getInstance().getSession().getConsultationId());
        ((ConsultationFragment) presenter).getChatFragment().sendMessage2(input);
    }

    /**
     * The listener is told when the active consultation has been loaded.
     */
    public void registerListener(ConsultationResponseListener listener) {
        loadActiveConsultation(listener);
    }

    public Connection getConnection() {
        // The "keyExtraConnection" extra is read once and then cached for openPublicProfile and
        // the call screens.
        if (connection == null)
            connection = getIntent().getParcelableExtra("keyExtraConnection");
        return connection;
    }

}
