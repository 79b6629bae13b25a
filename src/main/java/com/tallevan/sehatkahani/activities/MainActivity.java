/*
 * Main drawer screen for both patients and doctors: it hosts the content fragments, reacts to
 * local broadcasts and PubNub events, and drives the consultation flow. onCreate shows the
 * progress overlay, sets up the toolbar from the MainDrawerScreen presenter, opens a chat from
 * launch extras and fetches the pending count. Each onResume re-registers three local receivers,
 * replays any fragment deferred while stopped, and re-fetches the active consultation; when that
 * consultation has a chat session, the session is stored in SessionPreferences and
 * ChatMessageActivity is started. For patients, a reroute broadcast leads to rerouteToDoctor, then
 * startConsultation, then openConsultationRequests. reroutingDialog and consultationRequest guard
 * that chain against duplicate requests.
 */
package com.tallevan.sehatkahani.activities;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.network.ServiceCall;
import app.ui.base.BaseScreen;
import app.util.NetworkUtils;
import app.view.BaseView;
import app.view.LoadingView;

import com.tallevan.sehatkahani.activities.base.SessionActivity;
import com.tallevan.sehatkahani.device.SessionPreferences;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.entities.chat.Connection;
import com.tallevan.sehatkahani.entities.chat.OpenTokSession;
import com.tallevan.sehatkahani.entities.chat.TextChatMessage;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.entities.responses.ReRouteResponse;
import com.tallevan.sehatkahani.fragments.PendingConsultationsFragment;
import com.tallevan.sehatkahani.fragments.UpcomingAppointmentsFragment;
import com.tallevan.sehatkahani.fragments.UpcomingConsultationFragment;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.listeners.PubNubEventListener;
import com.tallevan.sehatkahani.screens.MainDrawerScreen;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tallevan.sehatkahani.service.response.ConsultationListResponse;
import com.tallevan.sehatkahani.service.response.ConsultationResponseSK;
import com.tallevan.sehatkahani.service.response.SuccessEmptyResponseSK;
import com.tallevan.sehatkahani.session.PubNubManager;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.tasks.Logger;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DrawerNavigator;
import com.tallevan.sehatkahani.utils.PowerSaveHelper;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pubnub.api.PubNub;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.push.PNPushAddChannelResult;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.entities.ErrorResponse;

public class MainActivity extends SessionActivity implements LoadingView, PubNubEventListener {
    private ProfileUpdateReceiver profileReceiver = new ProfileUpdateReceiver();
    /**
     * Registered for "consultationCreated"; it ignores the intent's contents and re-fetches the
     * pending count.
     */
    private BroadcastReceiver consultationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshPendingConsultations();
        }
    };
    /**
     * Registered for "updateConsultationToActive". The "message" extra is read as a number, a
     * comma, then a boolean flag. For a patient, "42,true" reroutes with id 42. "42,false", "42"
     * or a doctor session all go to refreshConsultationState instead.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("message");
            // Index 1 is read only when the message has a comma;
            // the length test below always passes for a non-null message.
            boolean isReRoute = message == null || message.split(",").length < 2 ? false : AppUtils.firstNonNull(Boolean.valueOf(message.split(",")[1]), false);
            if (SessionManager.getInstance().isPatient() && message != null && message.split(",").length >= 1 && isReRoute) {
                String idFromNotification = message.split(",")[0];
                rerouteToDoctor(Integer.valueOf(idFromNotification));
            } else {
                boolean isFailure = isReRoute && SessionManager.getInstance().isPatient();
                refreshConsultationState(isFailure);
            }

        }
    };
    /**
     * Set by each committed showFragment. Network-restore and view-destroyed callbacks cast it to
     * BaseFragment, so fragments shown here need to extend it.
     */
    private Fragment contentFragment;
    private View progressView;
    private Fragment activeFragment;
    /**
     * Holds a fragment and its arguments requested while the activity was stopped. onResume
     * replays them, and a commit clears both.
     */
    private Fragment pendingFragment = null;
    private Bundle pendingArguments = null;
    /**
     * Non-null from the moment a reroute starts until a callback closes it. rerouteToDoctor uses
     * this to ignore further reroute requests meanwhile.
     */
    private Dialog reroutingDialog;
    /**
     * The create-consultation call in flight. startConsultation ignores new calls while it is set,
     * and both callbacks reset it.
     */
    private ServiceCall<SuccessEmptyResponseSK> consultationRequest = null;
    private AlertDialog permissionDialog;
    private PubNubManager chatManager;
    /**
     * True between onStop and onResume. While it is true, showFragment defers commits, because
     * committing a fragment transaction after state is saved throws.
     */
    private boolean isInBackground;

    private void showProgress() {
        // Looks the overlay up if it is not cached yet, then shows it.
        if (progressView == null)
            progressView = findViewById(R.id.flFullScreenProgresbar);
        progressView.setVisibility(View.VISIBLE);
    }

    private void showPermissionDialog() {
        // Returns early so that repeated resumes do not stack several dialogs.
        if (permissionDialog != null && permissionDialog.isShowing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        // Not cancelable: the only way out is the Settings button, which dismisses the dialog and
        // opens notification settings.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.permission_requried));
        builder.setMessage(getString(R.string.desc_error_permission_required));
        builder.setPositiveButton(getString(R.string.settings), (dialogInterface, i) -> {
            permissionDialog.dismiss();
            AppUtils.openNotificationSettings(MainActivity.this);
        });
        permissionDialog = builder.show();
    }

    /**
     * Runs on every onResume, so the prompt comes back each time until notifications are enabled.
     */
    private void checkNotificationPermission() {
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled())
            showPermissionDialog();
    }

    private Connection toConnection(final Consultation consultation) {
        ProfileData profileData;
        // The connection is the other party: the doctor in a patient session, the patient
        // otherwise.
        if (SessionManager.getInstance().isPatient())
            profileData = consultation.getDoctorData();
        else
            profileData = consultation.getPatientData();
        Connection connection = new Connection();
        connection.setFirstName(profileData.getFirstName());
        connection.setLastName(profileData.getLastName());
        connection.setDisplayName(profileData.getDisplayName());
        connection.setProfileImage(profileData.getProfileImage());
        connection.setId(profileData.getId());
        return connection;
    }

    private void initChatDelayed() {
        // Runs on every onStart, so the shared manager's listener is set back to this activity
        // each time it becomes visible.
        new Handler().postDelayed(() -> {
            chatManager = PubNubManager.getInstance();
            chatManager.setListener(MainActivity.this);
        }, 500);

    }

    private void openConsultationRequests() {
        hideLoading();
        DrawerNavigator.openDrawerPage(MainActivity.this, R.id.nav_consultations_request);
        // Records a pending consultation after navigating to the requests page.
        SessionPreferences.getInstance().setPendingConsultation(true);

    }

    private void refreshConsultationState(boolean isFailure) {
        // Doctors get the presenter's alert dismissed. Patients see a dialog offering to dial
        // support only when isFailure is true.
        if (!SessionManager.getInstance().isPatient())
            ((MainDrawerScreen) presenter).dismissAlert();
        else if (isFailure)
            AppUtils.showConfirmDialog(MainActivity.this, "", getString(R.string.consultation_connecting_fail), getString(R.string.Contact_call_center), getString(R.string.cancel), () -> AppUtils.dialSupportNumber(MainActivity.this), null);
        // Reloads the list fragment that matches the user's role. The active consultation is then
        // re-fetched whatever the role.
        if (!SessionManager.getInstance().isPatient() && (activeFragment instanceof PendingConsultationsFragment)) {
            PendingConsultationsFragment pendingConsultationsFragment = (PendingConsultationsFragment) activeFragment;
            pendingConsultationsFragment.reloadList();
            ((MainDrawerScreen) presenter).dismissAlert();
        } else if (SessionManager.getInstance().isPatient() && (activeFragment instanceof UpcomingConsultationFragment)) {
            ((UpcomingConsultationFragment) activeFragment).refresh();
        }
        refreshActiveConsultation();
    }

    private void resetCallTimestamps() {
        // After one second, zeroes both the last-poll and last-sync timestamps.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SessionPreferences.getInstance().setLastPoll(0L);
                SessionPreferences.getInstance().setLastSync(0L);
            }
        }, 1000);
    }

    private void showPowerWarning() {
        // Only informs the user; no buttons or actions are passed to the dialog.
        if (PowerSaveHelper.isPowerSaveModeOn(this))
            AppUtils.showConfirmDialog(this, getString(R.string.warning), getString(R.string.power_warning), null, null, null, null);
    }

    @Override
    public void onConnected() {
        // Calls the base version directly, skipping this class's override, so the PubNub
        // unsubscribe and push unregistration are not run here.
        super.goOfflineIfLoggedIn();
    }

    @Override
    public void onNetworkRestored() {
        super.onNetworkRestored();
        // Re-initialises the visible fragment's views once connectivity returns.
        if (contentFragment != null) {
            ((BaseFragment) contentFragment).initViews();
        }

    }

    public void showNoNetworkMessage() {
        Snackbar.make(getRootView(), getString(R.string.no_network_available), Snackbar.LENGTH_LONG).show();
    }

    public void navigateTo(int itemId, Bundle extras) {
        ((MainDrawerScreen) presenter).navigateTo(itemId, extras);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        if (contentFragment != null)
            ((BaseFragment) contentFragment).refreshData();
    }

    void clearLockScreenFlags() {
        // Reverses showOnLockScreen: it uses the API 27+ activity methods, or clears the window
        // flags on older versions. onDestroy calls it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(false);
            setTurnScreenOn(false);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    /**
     * Doctor sessions call this from onCreate so the screen can wake and show over the lock
     * screen. On API 26+ it also asks the keyguard to dismiss.
     */
    public void showOnLockScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && keyguardManager != null) {
            keyguardManager.requestDismissKeyguard(MainActivity.this, null);
        }
    }

    public void setBackNavigation(boolean visible) {
        super.updateOnlineStatus(visible, false);
    }

    @Override
    public void onMessage(PubNub pubnub, final PNMessageResult message) {
        Logger.getInstance().logInfo("MainActivity", "pubnub channel message: " + message.getMessage().getAsJsonObject().toString());
    }

    @Override
    public void goOfflineIfLoggedIn() {
        // PubNub subscription and push registration are always dropped. The base offline logic
        // runs only when no profile is stored.
        chatManager.unsubscribe();
        chatManager.unregisterPush();
        if (AppPreferences.getProfileData() == null)
            super.goOfflineIfLoggedIn();

    }

    @Override
    public void onTokenRefreshed() {
        super.onTokenRefreshed();
        // After the base token handling, push is registered again with PubNub.
        chatManager.registerPush();
    }

    @Override
    public void onStatus(PubNub pubnub, PNStatus status) {
        // Only the disconnect and reconnect categories are handled, and both are logged.
        if (status.getCategory() == PNStatusCategory.PNUnexpectedDisconnectCategory) {
            Logger.getInstance().logInfo("MainActivity", "Pubnub Status Code:PNUnexpectedDisconnectCategory");
        }
        if (status.getCategory() == PNStatusCategory.PNReconnectedCategory) {
            Logger.getInstance().logInfo("MainActivity", "Pubnub Status Code:PNReconnectedCategory");
            resetCallTimestamps();
            // This last-sync value is set now, but the reset scheduled just above zeroes it again
            // one second later.
            SessionPreferences.getInstance().setLastSync(System.currentTimeMillis());

        }
    }

    @Override
    public void onPresence(PubNub pubnub, PNPresenceEventResult presence) {
        Logger.getInstance().logInfo("MainActivity", "pubnub channel presence: " + presence.getEvent().toString());
    }

    public void startConsultation(final String symptom, final String contactNumber) {
        // Duplicate calls are ignored while a request is in flight.
        if (consultationRequest == null) {
            consultationRequest = ((ServiceFactory) initializer).getConsultationService().createConsultation(symptom, contactNumber);
            consultationRequest.enqueue(new ServiceCallback<SuccessEmptyResponseSK>(this) {
                @Override
                protected void onSuccess(final SuccessEmptyResponseSK data, int statusCode) {
                    // The field is cleared in both outcomes so another consultation can be
                    // requested later.
                    consultationRequest = null;
                    // Closes the dialog that rerouteToDoctor opened for this flow, then shows the
                    // requests page.
                    reroutingDialog.dismiss();
                    reroutingDialog = null;
                    openConsultationRequests();
                }

                @Override
                protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                    consultationRequest = null;
                    showError(errorResponse.getMessage(), statusCode);
                    reroutingDialog.dismiss();
                    reroutingDialog = null;
                }
            });
        }
    }

    public void refreshActiveConsultation() {
        ((ServiceFactory) initializer).getConsultationService().fetchActiveConsultation().setRetryable(true)
                .enqueue(new ServiceCallback<ConsultationResponseSK>(this) {
                    @Override
                    protected void onSuccess(final ConsultationResponseSK data, int statusCode) {
                        // An id of 0 with no profile data is treated as no active consultation, so
                        // only the overlay is hidden.
                        if (data.getConsultation().getId() == 0 && data.getConsultation().getProfileData() == null) {
                            progressView.setVisibility(View.GONE);
                            Logger.getInstance().logInfo("MainActivity", "no active consultation");
                        } else {
                            // The consultation is stored first. If it has a chat session, that
                            // session's ids are stored and chat opens with the stored
                            // consultation; if not, the overlay is hidden.
                            SessionPreferences.getInstance().setConsultation(data.getConsultation());
                            if (data.getConsultation().getChatSession() != null) {
                                showProgress();
                                OpenTokSession session = new OpenTokSession();
                                session.setConsultationId(data.getConsultation().getId());
                                session.setChatSessionId(data.getConsultation().getChatSession().getId());
                                session.setSessionId(data.getConsultation().getChatSession().getSessionId());
                                SessionPreferences.getInstance().setSession(session);
                                startChat(SessionPreferences.getInstance().getConsultation());
                            } else {
                                progressView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {
                        progressView.setVisibility(View.GONE);
                        showError(errorResponse.getMessage(), statusCode);
                    }
                });
    }

    @Override
    public void onPushChannelAdded(PNPushAddChannelResult result, PNStatus status) {
        Logger.getInstance().logInfo("MainActivity", "FCM Register Status: " + status.getStatusCode());
    }

    public void refreshPendingConsultations() {
        hideLoading();
        // When offline, a snackbar is shown and no request is made.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNoNetworkMessage();
            return;
        }
        ((ServiceFactory) initializer).getConsultationService().fetchPendingConsultations("Pending", 20, 0)
                .enqueue(new ServiceCallback<ConsultationListResponse>(this) {
                    @Override
                    protected void onSuccess(ConsultationListResponse result, int statusCode) {
                        if (presenter != null) {
                            ((MainDrawerScreen) presenter).setPendingCount(result.getTotalCount());
                            SessionPreferences.getInstance().setPendingConsultation(result.getTotalCount() > 0);

                        }
                    }

                    // A failure leaves the previous count and flag as they were.
                    @Override
                    protected void onFailure(ErrorResponse errorResponse, int statusCode) {

                    }
                });
    }

    public void showFragment(Fragment fragment, Bundle arguments) {
        // A null fragment is ignored. When no arguments are passed, the fragment keeps whatever
        // arguments it already had.
        if (fragment != null && !isInBackground) {
            if (arguments != null)
                fragment.setArguments(arguments);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            contentFragment = fragment;
            fragmentTransaction.commit();
            pendingFragment = null;
            pendingArguments = null;
        } else if (fragment != null) {
            pendingFragment = fragment;
            pendingArguments = arguments;
        }
    }

    protected Intent buildChatIntent(final TextChatMessage message) {
        // A null message yields an empty Intent with no target component.
        if (message != null) {
            ProfileData connection;
            connection = new Connection();
            // If the current user sent the message, the recipient becomes the connection, and the
            // message's sender name, place and photo are overwritten with the recipient's.
            // Otherwise the sender is the connection.
            if (message.getUserId().equals(AppPreferences.getProfileData().getId())) {
                connection.setFirstName(message.getRecipientFirstName());
                connection.setLastName(message.getRecipientLastName());
                connection.setId(message.getRecipientUserId());
                connection.setDisplayName(message.getRecipientDisplayName());
                connection.setProfileImage(message.getRecipienPhoto());
                message.setUserFirstName(message.getRecipientFirstName());
                message.setDisplayName(message.getRecipientDisplayName());
                message.setPlaceName(message.getRecipientPlaceName());
                message.setUserPhoto(message.getRecipienPhoto());

            } else {
                connection.setFirstName(message.getUserFirstName());
                connection.setLastName(message.getUserLastName());
                connection.setId(message.getUserId());
                connection.setDisplayName(message.getDisplayName());
                connection.setProfileImage(message.getUserPhoto());
            }

            Intent intent = new Intent(this, ChatMessageActivity.class);
            intent.putExtra("message", message);
            intent.putExtra("keyExtraConnection", connection);
            return intent;
        } else {
            return new Intent();
        }
    }

    @Override
    public void onBackPressed() {
        // Patients on any page other than appointments go to the home page instead of leaving.
        // Doctors, and patients already on appointments, get the default behaviour.
        if (SessionManager.getInstance().isPatient() && !(contentFragment instanceof UpcomingAppointmentsFragment))
            navigateTo(R.id.nav_home, null);
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressView = findViewById(R.id.flFullScreenProgresbar);
        findViewById(R.id.flFullScreenNoInternetDialog);
        showProgress();
        if (!SessionManager.getInstance().isPatient())
            showOnLockScreen();

        //Initialize ToolBar

        Toolbar toolbar = ((MainDrawerScreen) presenter).toolbar;
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The up button shows a menu icon, and onOptionsItemSelected opens the drawer when it
            // is tapped.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        }
        FirebaseApp.initializeApp(this);
        FirebaseInstanceId.getInstance().getToken();
        // A launch carrying a parcelable "message" extra opens that chat straight away.
        if (getIntent().getExtras() != null) {
            openChatFromExtras();
        }
        registerAllReceivers();
        refreshPendingConsultations();
        showPowerWarning();
    }

    @Override
    public void onDestroy() {
        // Local receivers are registered in onResume, replacing any earlier registration, and
        // removed here.
        unregisterAllReceivers();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profileReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(consultationReceiver);
        super.onDestroy();
        clearLockScreenFlags();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because openChatFromIntent reads getIntent() rather than the
        // parameter.
        setIntent(intent);
        if (intent.getExtras() != null) {
            openChatFromIntent();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ((MainDrawerScreen) presenter).drawerLayout.openDrawer(GravityCompat.START);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInBackground = false;
        // Replays a fragment deferred while stopped, now that isInBackground is false.
        if (pendingFragment != null)
            showFragment(pendingFragment, pendingArguments);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profileReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(consultationReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(profileReceiver, new IntentFilter("actionProfileUpdated"));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("updateConsultationToActive"));
        LocalBroadcastManager.getInstance(this).registerReceiver(consultationReceiver, new IntentFilter("consultationCreated"));
        // Every resume re-fetches the active consultation, which may start the chat screen.
        refreshActiveConsultation();
        checkNotificationPermission();

    }

    @Override
    protected void onStart() {
        super.onStart();
        initChatDelayed();

    }

    @Override
    protected void onStop() {
        super.onStop();
        isInBackground = true;
    }

    @Override
    protected BaseScreen createPresenter(BaseView baseView) {
        return new MainDrawerScreen(baseView);
    }

    void openChatFromExtras() {
        if (getIntent().getExtras().getParcelable("message") != null) {
            startActivity(
                    buildChatIntent(getIntent().getExtras().getParcelable("message"))
            );
        }
    }

    void openChatFromIntent() {
        // Checks hasExtra first so that intents with other extras but no message are skipped.
        if (getIntent().hasExtra("message") && getIntent().getExtras().getParcelable("message") != null) {
            startActivity(
                    buildChatIntent(getIntent().getExtras().getParcelable("message"))
            );
        }

    }

    @Override
    protected void onForeground() {
        super.onForeground();
        // Returning to the foreground refreshes the pending count.
        refreshPendingConsultations();
    }

    public void startChat(final Consultation consultation) {
        Connection connection = toConnection(consultation);
        Intent intent = new Intent(this, ChatMessageActivity.class);
        intent.putExtra("keyExtraConnection", connection);
        intent.putExtra("consultation", consultation);
        startActivity(intent);
    }

    private void rerouteToDoctor(final int id) {
        // Success passes the reroute data's doctor id, and its parent id as a string, as the two
        // arguments of startConsultation, whose callbacks then close the dialog.
        if (reroutingDialog == null) {
            reroutingDialog = AppUtils.createDialog(MainActivity.this, R.layout.view_redireting_toast, null);
            reroutingDialog.show();
            createInitializer().getDoctorService().getDataForRerouting(id).enqueue(new ServiceCallback<ReRouteResponse>(this) {
                @Override
                protected void onSuccess(ReRouteResponse result, int statusCode) {
                    startConsultation(result.getData().getDoctorId(), String.valueOf(result.getData().getParentId()));
                }

                @Override
                protected void onFailure(final ErrorResponse errorResponse, int statusCode) {
                    showError(errorResponse.getMessage(), statusCode);
                    reroutingDialog.dismiss();
                    reroutingDialog = null;
                    // Closes the dialog here, then refreshes with isFailure true, so a patient is
                    // offered the support-call dialog.
                    refreshConsultationState(true);
                }
            });
        }
    }

    @Override
    public boolean isAutoRefresh() {
        return true;
    }

    /**
     * Rebinds the drawer presenter's profile from the "extraProfileData" parcelable. Intents
     * without it, or a presenter of another type, are ignored.
     */
    private class ProfileUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("extraProfileData"))
                if (presenter instanceof MainDrawerScreen)
                    ((MainDrawerScreen) presenter).bindProfile((ProfileData) intent.getParcelableExtra("extraProfileData"));
        }
    }
}
