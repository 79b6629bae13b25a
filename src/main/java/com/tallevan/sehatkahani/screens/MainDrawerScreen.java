/*
 * Runs the main screen's navigation drawer: it binds the header and menu views, fills them from
 * the stored profile, and turns menu choices into fragment changes, new activities, dialogs or a
 * phone dial. navigateTo is the single routing point, reached from drawer taps, header taps, the
 * local broadcast "actionOpenDrawerPage" and the launching intent's "notificationType" extra.
 * onPrepare registers the receiver, binds the views and picks the start page, and onLoadContent
 * relies on views bound there. The toolbar filter box is shared state: navigateTo removes the
 * current one on every route, only the forum and doctor-search routes attach a new one, and
 * getFilterBox hands it out.
 */
package com.tallevan.sehatkahani.screens;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevan.sehatkahani.activities.DoctorProfileInPagerActivity;
import com.tallevan.sehatkahani.activities.FeedbackActivity;
import com.tallevan.sehatkahani.activities.FragmentContainerActivity;
import com.tallevan.sehatkahani.activities.MainActivity;
import com.tallevan.sehatkahani.activities.PastFamilyHistoryActivity;
import com.tallevan.sehatkahani.activities.SetScheduleActivity;
import com.tallevan.sehatkahani.activities.TermAndConditionActivity;
import com.tallevan.sehatkahani.activities.base.SessionActivity;
import com.tallevan.sehatkahani.callbacks.FilterBoxProvider;
import com.tallevan.sehatkahani.components.FilterBoxView;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.entities.models.PatientData;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.fragments.CaseListFragment;
import com.tallevan.sehatkahani.fragments.CovidAssessmentFragment;
import com.tallevan.sehatkahani.fragments.ForumFragment;
import com.tallevan.sehatkahani.fragments.NotificationsFragment;
import com.tallevan.sehatkahani.fragments.PendingConsultationsFragment;
import com.tallevan.sehatkahani.fragments.ProfileDetailFragment;
import com.tallevan.sehatkahani.fragments.SettingsFragment;
import com.tallevan.sehatkahani.fragments.UpcomingAppointmentsFragment;
import com.tallevan.sehatkahani.fragments.UpcomingConsultationFragment;
import com.tallevan.sehatkahani.fragments.DoctorSearchFragment;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.utils.AppLogger;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.CircleTransform;
import com.tallevan.sehatkahani.utils.NotificationHelper;
import com.google.android.material.navigation.NavigationView;
import com.sehatkahani.corp.app.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.tenpearls.android.components.TextView;

import app.util.NetworkUtils;
import app.util.StringUtils;
import app.view.BaseView;

public class MainDrawerScreen extends BaseFragment implements FilterBoxProvider {
    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ImageView profileImageView;
    private TextView profileNameView;
    private TextView profileEmailView;
    private TextView employeeIdView;
    private TextView companyView;
    private TextView presenceTextView;
    /**
     * Filter box currently attached to the toolbar, or null when the current route has none.
     */
    private FilterBoxView filterBoxView;
    private android.widget.TextView pendingCounterView;
    private Switch presenceSwitch;
    /**
     * Taken from the launching intent in onPrepare to pick a page for a notification.
     */
    private String notificationType;
    /**
     * Last notification alert built by showNotificationAlert; dismissAlert closes it.
     */
    Dialog alertDialog;
    /**
     * Registered in onPrepare for the "actionOpenDrawerPage" action, so other code can switch
     * drawer pages by local broadcast.
     */
    private BroadcastReceiver drawerPageReceiver = new DrawerPageReceiver();
    /**
     * Last checkable item selected, kept so navigateTo can uncheck it; set to null when an id has
     * no menu item.
     */
    private MenuItem checkedMenuItem = null;

    public MainDrawerScreen(BaseView host) {
        super(host);
    }

    /**
     * Drawer listener added in onLoadContent; each time the drawer closes it refreshes the pending
     * consultations on the host and hides the keyboard.
     */
    private class DrawerToggle extends ActionBarDrawerToggle {
        DrawerToggle() {
            super(MainDrawerScreen.this.getHostActivity(), MainDrawerScreen.this.drawerLayout, R.string.open, R.string.close);
        }

        @Override
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);

            // The drawer can finish closing after the screen has lost its host activity, so the
            // refresh and keyboard calls are skipped then.
            if (getHostActivity() != null) {
                refreshMainActivity();
                AppUtils.hideKeyboardFromActivity(getHostActivity());
            }
        }
    }

    /**
     * Closes the drawer first so the newly routed page is not left under an open drawer.
     */
    private void handleMenuItem(MenuItem item) {
        drawerLayout.closeDrawers();
        int itemId = item.getItemId();
        navigateTo(itemId, null);
    }

    /**
     * Casts the host directly, so the host must be a MainActivity.
     */
    private void refreshMainActivity() {
        ((MainActivity) host).refreshPendingConsultations();
    }

    /**
     * Writes the forum's title, filter type and overflow flag into args and attaches a fresh
     * filter box; navigateTo has already removed any earlier box before this runs.
     */
    private Fragment createForumFragment(Bundle args) {
        args.putString("title", getString2(R.string.menu_forum));
        args.putString("extraFilterType", "typeTitle");
        args.putBoolean("extraShowOverFlow", false);

        // Inflated with attachToRoot false so it gets the toolbar's layout params, then added
        // explicitly.
        FilterBoxView filterBoxView = (FilterBoxView) LayoutInflater.from(getHostActivity())
                .inflate(R.layout.include_filterbox, toolbar, false);
        this.filterBoxView = filterBoxView;
        toolbar.addView(filterBoxView);

        return new ForumFragment();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_main_activity;
    }

    /**
     * Returns null when the host is not a MainActivity.
     */
    private MainActivity getMainActivity() {
        return host instanceof MainActivity ? (MainActivity) host : null;
    }

    /**
     * Every header view comes from header view 0 of the navigation view; role-based visibility is
     * set here before the start page is routed.
     */
    private void bindViews() {
        toolbar = (Toolbar) findView(R.id.toolbar);
        drawerLayout = (DrawerLayout) findView(R.id.drawer_layout);
        navigationView = (NavigationView) findView(R.id.nav_view);

        profileImageView = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivProfilePic);
        profileNameView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvProfileName);
        profileEmailView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvProfileEmail);

        employeeIdView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvEmployeeId);
        companyView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvCompany);

        presenceSwitch = (Switch) navigationView.getHeaderView(0).findViewById(R.id.presenceSwitch);
        // The presence switch and its label are for non-patients only; patients never see them.
        presenceSwitch.setVisibility(SessionManager.getInstance().isPatient() ? View.GONE : View.VISIBLE);

        presenceTextView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txtPresence);
        presenceTextView.setVisibility(SessionManager.getInstance().isPatient() ? View.GONE : View.VISIBLE);

        updateMenuVisibility();

        // The pending counter sits inside the action view of the pending-request menu item, which
        // must be a LinearLayout holding txtCounter.
        LinearLayout linearLayout = (LinearLayout) MenuItemCompat
                .getActionView(navigationView.getMenu().findItem(R.id.nav_pending_request));
        pendingCounterView = (android.widget.TextView) linearLayout.findViewById(R.id.txtCounter);

        tintPresenceSwitch(presenceSwitch);
        setVersionText();
    }

    /**
     * String.format runs without a Locale, hence the suppressed lint warning.
     */
    @SuppressLint("DefaultLocale")
    private void setVersionText() {
        // Version label lives in the action view of the versionLayout menu item; the format gives
        // "v 3.41 (39)".
        RelativeLayout relativeLayout = (RelativeLayout) MenuItemCompat
                .getActionView(navigationView.getMenu().findItem(R.id.versionLayout));
        TextView txtVersion = (TextView) relativeLayout.findViewById(R.id.txtVersion);
        txtVersion.setText(String.format("v %s (%d)", "3.41", 39));
    }

    /**
     * One role flag drives all toggles: patients see home, get appointments, consultation
     * requests, past family history and the covid section; others see pending requests and set
     * schedule. Items not named here keep their layout visibility.
     */
    private void updateMenuVisibility() {
        boolean whetherToShowMenuForPatientsOrDoctors = SessionManager.getInstance().isPatient();

        Menu drawerMenu = navigationView.getMenu();

        drawerMenu.findItem(R.id.nav_home).setVisible(whetherToShowMenuForPatientsOrDoctors);
        drawerMenu.findItem(R.id.nav_get_appointments).setVisible(whetherToShowMenuForPatientsOrDoctors);
        drawerMenu.findItem(R.id.nav_consultations_request).setVisible(whetherToShowMenuForPatientsOrDoctors);

        drawerMenu.findItem(R.id.nav_pending_request).setVisible(!whetherToShowMenuForPatientsOrDoctors);
        drawerMenu.findItem(R.id.nav_past_family_history).setVisible(whetherToShowMenuForPatientsOrDoctors);

        drawerMenu.findItem(R.id.nav_covid_section).setVisible(whetherToShowMenuForPatientsOrDoctors);
        
        drawerMenu.findItem(R.id.nav_set_schedule).setVisible(!whetherToShowMenuForPatientsOrDoctors);

        // The customer care title is wrapped in font and bold markup and parsed by Html.fromHtml
        // so the menu shows it styled.
        drawerMenu.findItem(R.id.nav_call_center).setTitle(Html.fromHtml("<font color='#ff000000'><b>" + getString2(R.string.menu_customer_care) + "</b></font>"));
    }

    /**
     * Thumb and track both get accent when unchecked and primary when checked, built from the same
     * two-state list.
     */
    private void tintPresenceSwitch(Switch presenceSwitch) {
        // Unchecked spec comes first; ColorStateList uses the first spec that matches the view's
        // state.
        final int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked },
                new int[] { android.R.attr.state_checked }
        };

        {
            final int[] colors = new int[] {
                    AppUtils.firstNonNull(getMainActivity().getResources().getColor(R.color.colorAccent), Color.RED),
                    AppUtils.firstNonNull(getMainActivity().getResources().getColor(R.color.colorPrimary), Color.GREEN),
            };

            DrawableCompat.setTintList(DrawableCompat.wrap(presenceSwitch.getThumbDrawable()),
                    new ColorStateList(states, colors));
        }

        {
            final int[] colors = new int[] {
                    AppUtils.firstNonNull(getMainActivity().getResources().getColor(R.color.colorAccent), Color.RED),
                    AppUtils.firstNonNull(getMainActivity().getResources().getColor(R.color.colorPrimary), Color.GREEN)
            };

            DrawableCompat.setTintList(DrawableCompat.wrap(presenceSwitch.getTrackDrawable()),
                    new ColorStateList(states, colors));
        }
    }

    /**
     * Builds a custom dialog whose background pulses, keeps the screen on while it shows, and on
     * dismiss clears the notifications stored in preferences; any failure while building it is
     * logged instead of thrown.
     */
    private void showNotificationAlert(int notificationId) {
        try {
            alertDialog = new Dialog(getMainActivity());
            alertDialog.setContentView(R.layout.layout_notification);
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.findViewById(R.id.icon).getLayoutParams().height = NetworkUtils.dpToPx(50, getMainActivity());
            alertDialog.findViewById(R.id.subtitle).setVisibility(View.GONE);
            ((android.widget.TextView) alertDialog.findViewById(R.id.main_title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            ((Button) alertDialog.findViewById(R.id.btn)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            ((Button) alertDialog.findViewById(R.id.btn)).setText("OK");
            // Animates white to a highlight color and back; ArgbEvaluator blends the colors per
            // channel, which plain int interpolation would not.
            ObjectAnimator colorAnim = ObjectAnimator.ofInt(alertDialog.findViewById(R.id.main),
                    "backgroundColor", Color.WHITE, Color.parseColor("#D2004D"), Color.WHITE);
            // One second per cycle, reversing and repeating until the dialog is gone.
            colorAnim.setDuration(1000);
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.setRepeatMode(ValueAnimator.REVERSE);
            colorAnim.setRepeatCount(ValueAnimator.INFINITE);
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            alertDialog.findViewById(R.id.btn).setOnClickListener(v -> alertDialog.dismiss());
            // Every stored notification id is cancelled and the list cleared, so the tray drops
            // the alerts the user has just acknowledged.
            alertDialog.setOnDismissListener(dialog -> {
                try {
                    for (Integer blockNo : AppPreferences.getNotificationIds()) {
                        NotificationHelper.cancelNotification(blockNo);
                    }

                    AppPreferences.clearNotificationIds();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            alertDialog.show();
            // Started after show() so the animated background view belongs to a visible window.
            colorAnim.start();
        } catch (Exception exp) {
            AppLogger.logError(MainDrawerScreen.class.getName(), "in showAlert", exp);
        }
    }

    @Override
    public FilterBoxView getFilterBox() {
        return filterBoxView;
    }

    /**
     * Does nothing when no alert was built or it is already closed.
     */
    public void dismissAlert() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Only intents carrying extraDrawerPageId navigate; the fallback page is used if that extra is
     * not an int.
     */
    private class DrawerPageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("extraDrawerPageId")) {
                navigateTo(intent.getIntExtra("extraDrawerPageId", R.id.nav_my_appointments),
                        null);
            }
        }
    }

    /**
     * Yes takes the main activity offline if logged in; No only dismisses. Nothing happens on Yes
     * when the host is not a MainActivity.
     */
    private void confirmSignOut() {
        String message = getHostActivity().getString(R.string.msg_signout);
        AppUtils.showTwoButtonDialog(getHostActivity().getString(R.string.title_signout),
                message,
                getHostActivity().getString(R.string.yes_button_title),
                getHostActivity().getString(R.string.no_button_title),
                (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            if (getMainActivity() != null) {
                                SessionActivity activity = getMainActivity();
                                activity.self();
                                activity.goOfflineIfLoggedIn();
                            }
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }, getHostActivity());
    }

    /**
     * Needs bindViews to have run, since the counter view is bound there.
     */
    public void setPendingCount(int count) {
        pendingCounterView.setText(String.valueOf(count));
    }

    /**
     * A null profile falls back to the stored one; if that is also null the header is left
     * unchanged.
     */
    public void bindProfile(ProfileData profile) {
        if (profile == null) {
            profile = AppPreferences.getProfileData();
        }

        if (profile != null) {
            // With no image URL the placeholder itself is loaded, so both branches show a
            // circle-cropped image.
            if (!TextUtils.isEmpty(profile.getProfileImage())) {
                RequestCreator requestCreator = Picasso.get().load(profile.getProfileImage());
                requestCreator.transform(new CircleTransform());
                requestCreator.placeholder(R.drawable.ic_profile_placeholder_93);
                requestCreator.into(profileImageView);
            } else {
                RequestCreator requestCreator = Picasso.get()
                        .load(R.drawable.ic_profile_placeholder_93);
                requestCreator.transform(new CircleTransform());
                requestCreator.placeholder(R.drawable.ic_profile_placeholder_93);
                requestCreator.into(profileImageView);
            }

            profileNameView.setText(profile.getFullName());
            profileEmailView.setText(profile.getEmail());

            // Employee id and company come from the stored profile, not the argument; they are
            // shown only when the argument is PatientData and the stored value is present.
            ProfileData patientProfile = AppPreferences.getProfileData();
            if (profile instanceof PatientData) {
                PatientData patient = (PatientData) patientProfile;
                if (patient != null && patient.getEmployeeId() != null && !patient.getEmployeeId().isEmpty()) {
                    employeeIdView.setText(getString2(R.string.employee_id_aa) + patient.getEmployeeId());
                    employeeIdView.setVisibility(View.VISIBLE);
                }

                if (patient != null && patient.getCompany() != null && patient.getCompany().getName() != null) {
                    companyView.setText(getString2(R.string.company_name_aa) + patient.getCompany().getName());
                    companyView.setVisibility(View.VISIBLE);
                }
            }

            profileEmailView.setText(profile.getEmail());

            // Presence is read from preferences one second later; new Handler() binds to the
            // calling thread's looper, so this must be called on a thread that has one, such as
            // the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenceSwitch.setChecked(AppPreferences.isUserPresent());
                    setPresenceText(AppPreferences.isUserPresent());
                }
            }, 1000);
        }
    }

    /**
     * Updates the drawer's checked item, then routes by id. Example: with A checked, choosing a
     * non-checkable item leaves A checked and remembered; an id with no menu item unchecks A and
     * clears checkedMenuItem.
     */
    public void navigateTo(int menuItemId, Bundle extras) {
        MenuItem menuItem = navigationView.getMenu().findItem(menuItemId);

        if (checkedMenuItem != null && (menuItem == null || menuItem.isCheckable())) {
            checkedMenuItem.setChecked(false);
        }

        if (menuItem != null) {
            if (menuItem.isCheckable()) {
                menuItem.setChecked(true);
            }
        }

        if (menuItem == null || menuItem.isCheckable()) {
            checkedMenuItem = menuItem;
        }

        Fragment fragment = null;

        // The old filter box is removed on every route, including ones that only launch an
        // activity, so only forum and doctor search leave one attached.
        if (this.filterBoxView != null) {
            toolbar.removeView(this.filterBoxView);
            this.filterBoxView = null;
        }

        // A caller's extras bundle is reused, so the title and other keys are written into it.
        Bundle args = extras == null ? new Bundle() : extras;

        // Cases that set fragment replace the page; the rest launch an activity, dial, open a link
        // or show a dialog and leave the current page as is.
        switch (menuItemId) {
            case R.id.nav_home:
                args.putString("title", getString2(R.string.nav_home));
                fragment = new UpcomingAppointmentsFragment();
                break;

            case R.id.nav_my_appointments:
                args.putString("title", getString2(R.string.menu_my_appointments));
                fragment = new NotificationsFragment();
                break;

            case R.id.nav_appointments:
                args.putString("title", getString2(R.string.menu_appointments));
                fragment = new CaseListFragment();
                break;

            case R.id.nav_pending_request:
                args.putString("title", getString2(R.string.pending_requests));
                fragment = new PendingConsultationsFragment();
                break;

            case R.id.nav_consultations_request:
                args.putString("title", getString2(R.string.consultation_request));
                fragment = new UpcomingConsultationFragment();
                break;

            // Doctor search gets its own filter box, which getFilterBox then returns to the search
            // fragment's side.
            case R.id.nav_get_appointments:
                args.putString("title", getString2(R.string.menu_get_appointment));
                fragment = new DoctorSearchFragment();

                FilterBoxView filterBoxView = (FilterBoxView) LayoutInflater.from(getHostActivity())
                        .inflate(R.layout.include_filterbox, toolbar, false);
                this.filterBoxView = filterBoxView;
                toolbar.addView(filterBoxView);
                break;

            case R.id.nav_forum:
                fragment = createForumFragment(args);
                break;

            case R.id.nav_covid_section:
                args.putString("title", getString2(R.string.covid_section));
                fragment = new CovidAssessmentFragment();
                break;

            case R.id.nav_help:
                Intent termsCondition = new Intent(getHostActivity(), TermAndConditionActivity.class);
                getHostActivity().startActivity(termsCondition);
                break;

            case R.id.nav_feedback:
                getHostActivity().startActivity(new Intent(getHostActivity(), FeedbackActivity.class));
                break;

            case R.id.nav_lab_pharmacy:
                getHostActivity().startActivity(new Intent(getHostActivity(), FragmentContainerActivity.class));
                break;

            case R.id.nav_call_center:
                AppUtils.dialSupportNumber(getMainActivity());
                break;

            case R.id.nav_sign_out:
                confirmSignOut();
                break;

            // The stored profile goes in as a parcelable; doctors get a separate activity with
            // these args as extras, everyone else a profile fragment.
            case R.id.nav_profile:
                args.putString("title", getString2(R.string.menu_profile));

                args.putParcelable("extraProfileData", AppPreferences.getProfileData());

                if (AppPreferences.getProfileData() instanceof DoctorData) {
                    Intent intent = new Intent(getHostActivity(), DoctorProfileInPagerActivity.class);
                    intent.putExtras(args);
                    getHostActivity().startActivity(intent);
                } else {
                    fragment = new ProfileDetailFragment();
                }
                break;

            case R.id.nav_set_schedule:
                Intent intent = new Intent(getHostActivity(), SetScheduleActivity.class);
                getHostActivity().startActivity(intent);
                break;
            
            case R.id.nav_past_family_history:
                Intent pastHistoryIntent = new Intent(getHostActivity(), PastFamilyHistoryActivity.class);
                getHostActivity().startActivity(pastHistoryIntent);
                break;

            case R.id.nav_settings:
                args.putString("title", getString2(R.string.menu_settings));
                fragment = new SettingsFragment();
                break;

            case R.id.nav_blogs:
                AppUtils.openUrl(getHostActivity(), "https://www.blog-site.example/");
                break;

            default:
                break;
        }

        // Only fragment routes reach the host, which must be a MainActivity for the cast.
        if (fragment != null) {
            ((MainActivity) host).showFragment(fragment, args);
        }
    }

    /**
     * When the bound label is null it tries the header lookup; any failure is swallowed and the
     * text stays as it was.
     */
    private void setPresenceText(boolean onlineStatus) {
        if (presenceTextView != null) {
            presenceTextView.setText((onlineStatus) ? getString2(R.string.online) : getString2(R.string.offline));
        } else {
            try {
                TextView textView = AppUtils.firstNonNull(presenceTextView,
                        AppUtils.firstNonNull(navigationView, findView(R.id.nav_view)).getHeaderView(0)
                                .findViewById(R.id.txtPresence));
                textView.setText((onlineStatus) ? getString2(R.string.online) : getString2(R.string.offline));
            } catch (Exception exp) {
                // the presence view is not available
            }
        }
    }

    @Override
    public void onScreenDestroyed() {
        super.onScreenDestroyed();
        // Without a host activity there is no context for the broadcast manager, so unregistering
        // is skipped.
        if (getHostActivity() != null) {
            LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(drawerPageReceiver);
        }
    }

    @Override
    protected void onPrepare() {
        // Registered here and unregistered in onScreenDestroyed. The unregister is skipped if the host
        // activity is already gone by then.
        LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(drawerPageReceiver,
                new IntentFilter("actionOpenDrawerPage"));

        // Views must be bound before bindProfile writes into them and before routing touches the
        // menu.
        bindViews();
        bindProfile(null);

        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener((MenuItem item) -> {
                handleMenuItem(item);
                return true;
            });

            // The start page goes through handleMenuItem, so the drawer is also closed: home for
            // patients, my appointments for others.
            if (SessionManager.getInstance().isPatient()) {
                handleMenuItem(navigationView.getMenu().findItem(R.id.nav_home));
            } else {
                handleMenuItem(navigationView.getMenu().findItem(R.id.nav_my_appointments));
            }

            // Tapping the header closes the drawer and opens the profile route.
            navigationView.getHeaderView(0).setOnClickListener(v -> {
                drawerLayout.closeDrawers();
                navigateTo(R.id.nav_profile, null);
            });
        }


        // Veryfying that there is a notification type passed into the activity
        Intent intent = getHostActivity().getIntent();
        // Blank or missing notificationType stops here; unknown types fall through the switch with
        // no action.
        if (intent != null) {
            notificationType = intent.getStringExtra("notificationType");

            if (StringUtils.isBlank(notificationType)) {
                return;
            }

            switch (notificationType) {
                case "consultationUpdated":
                case "consultationRejected":
                    // An open alert is closed before showing the appointment list for an updated
                    // or rejected consultation.
                    dismissAlert();
                    navigateTo(R.id.nav_appointments, null);
                    break;

                // Patients go to consultation requests; others get the lock-screen display, the
                // pending list, and the alert when displayAlert is true.
                case "consultationCreated":
                    if (SessionManager.getInstance().isPatient()) {
                        navigateTo(R.id.nav_consultations_request, null);
                        break;
                    } else {
                        getMainActivity().showOnLockScreen();
                        navigateTo(R.id.nav_pending_request, null);
                        if (intent.getBooleanExtra("displayAlert", false)) {
                            showNotificationAlert(intent.getIntExtra("notificationId", -1));
                            // Flag reset on the intent so a later onPrepare with the same intent
                            // does not raise the alert again.
                            intent.putExtra("displayAlert", false);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the drawer on return, for example after one of the launched activities finishes.
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    protected void onLoadContent() {
        // Added here rather than in onPrepare; drawerLayout must already be bound.
        drawerLayout.addDrawerListener(new DrawerToggle());

        // A tap passes the switch's new state to the host and updates the presence label to match.
        presenceSwitch.setOnClickListener(v -> {
            ((MainActivity) host).setBackNavigation(presenceSwitch.isChecked());
            presenceSwitch.setChecked(presenceSwitch.isChecked());
            setPresenceText(presenceSwitch.isChecked());
        });
    }

    /**
     * The drawer screen shows no Up arrow.
     */
    @Override
    protected boolean shouldShowHomeUp() {
        return false;
    }
}
