/*
 * Patient home dashboard. It shows the profile, an image slider, navigation tiles and specialty
 * shortcuts that route through MainActivity, plus a timer label for the next appointment. The
 * host, cast to UpcomingAppointmentsFragment, loads lookups and appointments, and the lookups come
 * back through setLookupData. showNextAppointment picks the earliest upcoming appointment.
 * showAppointmentTimer then shows a day count, a countdown to the start, or a blinking "time
 * arrived" label. The three lookup lists are static, so every instance shares them.
 */
package com.tallevan.sehatkahani.screens;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tallevan.sehatkahani.activities.MainActivity;
import com.tallevan.sehatkahani.activities.base.BaseActivity;
import com.tallevan.sehatkahani.adapters.ImageSliderAdapter;
import com.tallevan.sehatkahani.components.PlaceHolderView;
import com.tallevan.sehatkahani.components.SquareGridBox;
import com.tallevan.sehatkahani.search.MentalHealthDialog;
import com.tallevan.sehatkahani.search.DoctorSearchFragment;
import com.tallevan.sehatkahani.entities.PastAppointment;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.fragments.UpcomingAppointmentsFragment;
import com.tallevan.sehatkahani.listeners.BundleListener;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.google.android.material.snackbar.Snackbar;
import com.sehatkahani.corp.app.R;
import com.smarteist.autoimageslider.SliderView;
import com.tenpearls.android.components.TextView;

import app.util.NetworkUtils;
import app.view.BaseView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.base.AbstractDateTime;

public class HomeDashboardFragment extends BaseFragment {
    PlaceHolderView patientImage;
    private TextView nameText, emailText;
    private android.widget.TextView timerText;
    private View generalView,gyneoView,mentalView,nutritionView;
    private SquareGridBox appointmentBox, findDoctorBox, subscriptionBox, settingsBox, medicalHistoryBox,supportBox;
    private View consultNowView;
    /**
     * The single timer driving timerText. Each new timer replaces this reference, and cancelTimer
     * stops whichever one is current.
     */
    private CountDownTimer countDownTimer = null;
    private PastAppointment nextAppointment = null;
    private BundleListener bundleListener;
    private Snackbar snackbar;
    private SliderView sliderView;
    private ImageSliderAdapter sliderAdapter;
    /**
     * Static, so loaded lookups are shared across instances. setLookupData puts a "Select ..."
     * placeholder first in each list, and null means that type has not loaded yet.
     */
    private static ArrayList<LookupData> specialityLookups;
    private static ArrayList<LookupData> symptomLookups;
    private static ArrayList<LookupData> expertiseLookups;


    public HomeDashboardFragment(BaseView host) {
        super(host);
    }

    /**
     * An appointment counts as past when it falls in an earlier year, on an earlier day this year,
     * or today but ended more than 30 minutes ago. Times are compared as UTC minutes of day.
     * Example: end 600 and now 640 gives diff 40, so it is past; now 620 gives 20, so it is not.
     */
    private boolean isPastAppointment(PastAppointment availableTimes) {
        AbstractDateTime date = new DateTime(availableTimes.getAppointmentDate());
        AbstractDateTime currentDate = new DateTime();
        if (date.getYear() == currentDate.getYear()) {
            if (date.getDayOfYear() < currentDate.getDayOfYear()) {
                // past date
                return true;
            } else if (date.getDayOfYear() == currentDate.getDayOfYear()) {
                // today
                if (availableTimes.getStartTime() > DateTimeUtils.toUtcMinuteOfDay(currentDate.getMinuteOfDay())) {
                    // appointment not yet reached
                    return false;
                }
                // appointment reached
                if (availableTimes.getEndTime() > DateTimeUtils.toUtcMinuteOfDayFromZone(currentDate.getMinuteOfDay())) {
                    // appointment not yet expired
                    return false;
                }

                final long diff = DateTimeUtils.toUtcMinuteOfDay(currentDate.getMinuteOfDay()) - availableTimes.getEndTime();
                return diff > 30;
            } else {
                // future date
                return date.getDayOfYear() <= currentDate.getDayOfYear();
            }
        } else {
            // In a different year, only an earlier year is past; any later year is upcoming.
            return date.getYear() < currentDate.getYear();
        }
    }

    /**
     * Returns the comma-joined ids of every speciality lookup except those whose value contains
     * any given word, ignoring case. Example: values General and Gynae with the word "general"
     * leave the Gynae id plus the placeholder's id. With no lookups loaded it returns an empty
     * string.
     */
    private String joinLookupIds(String... exceptions) {
        ArrayList<String> ids = new ArrayList<>();
        if (specialityLookups != null && !specialityLookups.isEmpty()) {
            for (LookupData data : specialityLookups) {
                ids.add(String.valueOf(data.getId()));
            }
            for (String exception : exceptions) {
                for (LookupData data : specialityLookups) {
                    if (StringUtils.containsIgnoreCase(data.getValue(), exception)) {
                        ids.remove(String.valueOf(data.getId()));
                    }
                }
            }
        }
        return StringUtils.join(ids, ",");
    }

    /**
     * The reverse of joinLookupIds: it collects the ids of values that contain any given word,
     * ignoring case. A lookup that matches two words is added twice, and an empty result means no
     * match or no lookups loaded.
     */
    private String matchLookupIds(String... exceptions) {
        ArrayList<String> ids = new ArrayList<>();
        if (specialityLookups != null && !specialityLookups.isEmpty()) {
            for (String exception : exceptions) {
                for (LookupData data : specialityLookups) {
                    if (StringUtils.containsIgnoreCase(data.getValue(), exception)) {
                        ids.add(String.valueOf(data.getId()));
                    }
                }
            }
        }
        return StringUtils.join(ids, ",");
    }

    /**
     * Sets the "time arrived" text and toggles its visibility every 600 ms for |minutes| minutes,
     * then hides it through cancelTimer. A zero length finishes, and so hides the label, almost at
     * once.
     */
    private void startBlinkTimer(final long minutes, final PastAppointment pastAppointment) {
        timerText.setText(R.string.appoint_time_arrived);
        timerText.setVisibility(View.VISIBLE);

        // starting the timer
        countDownTimer = new CountDownTimer(TimeUnit.MINUTES.toMillis(Math.abs(minutes)), 600) {

            // Flipped on every tick so that successive ticks alternate between visible and
            // invisible.
            boolean visible = true;

            public void onTick(long millisUntilFinished) {
                timerText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                visible = !visible;
            }

            public void onFinish() {
                cancelTimer();
            }
        }.start();
    }

    private void loadSliderImages() {
        // The items are the drawable ids themselves. The slider click listener compares each
        // view's tag against these same ids to choose an action.
        ArrayList<Integer> images = new ArrayList<Integer>() {{
            add(R.drawable.slider_1);
            add(R.drawable.slider_2);
            add(R.drawable.slider_3);
            add(R.drawable.slider_4);
        }};
        sliderAdapter.setItems(images);
    }

    /**
     * Navigates through the host's activity cast to MainActivity, and does nothing when the host
     * has no activity; args may be null.
     */
    private void navigateTo(int navItemId, Bundle args) {
        if (((UpcomingAppointmentsFragment) host).getBaseActivity() != null) {
            ((MainActivity) Objects.requireNonNull(((UpcomingAppointmentsFragment) host).getBaseActivity())).navigateTo(navItemId, args);
        }
    }

    /**
     * Fills in name, email and photo from the stored profile. It then asks the host to load all
     * three lookup types with showDialog false, so their arrival only caches the lists.
     */
    private void showProfile() {
        nameText.setText(AppPreferences.getProfileData().getFullName());
        emailText.setText(AppPreferences.getProfileData().getEmail());
        patientImage.loadImage(AppPreferences.getProfileData().getProfileImage(), AppPreferences.getProfileData().getFullName());

        ((UpcomingAppointmentsFragment) host).loadLookups("speciality", false);
        ((UpcomingAppointmentsFragment) host).loadLookups("symptom", false);
        ((UpcomingAppointmentsFragment) host).loadLookups("areaOfExpertise", false);
    }

    /**
     * Works even when no timer has been made. The label is hidden in every case, and the cancelled
     * timer's reference is kept.
     */
    public void cancelTimer() {
        // stop and hide timer if applicable
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        timerText.setVisibility(View.GONE);
    }

    /**
     * Counts down mDifference minutes to the start, showing hh:mm:ss each second. When it finishes
     * it re-runs showAppointmentTimer, which then finds the start reached. Example: 125 minutes
     * gives 2 h plus 5 min, which is 7,500,000 ms.
     */
    private void startCountdown(final PastAppointment pastAppointment, final long mDifference) {
        final long mDiff = TimeUnit.HOURS.toMillis(Math.abs(mDifference / 60)) + TimeUnit.MINUTES.toMillis(Math.abs(mDifference % 60));
        try {
            countDownTimer = new CountDownTimer(Math.abs(mDiff), 1000) {

                public void onTick(long millisUntilFinished) {
                    // Example: 3,725,000 ms left is 3725 s, giving 05 seconds, 02 minutes and 1
                    // hour, displayed as 01:02:05.
                    long seconds = millisUntilFinished / 1000;
                    // find seconds
                    long second = seconds % 60;

                    // find minutes
                    seconds /= 60;
                    long minute = seconds % 60;

                    // find hours
                    seconds /= 60;
                    long hour = seconds;

                    String timeFormat = "%02d:%02d:%02d";
                    @SuppressLint("DefaultLocale") String mDateTime = String.format(timeFormat, hour, minute, second);


                    timerText.setText(mDateTime);
                }

                public void onFinish() {
                    showAppointmentTimer(pastAppointment);
                }
            }.start();
            timerText.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compares the appointment date with today. An earlier day or year hides the timer. A later
     * day this year shows a day count, and a later year shows whole days from a Joda Duration.
     * Today either counts down to the start or blinks once the start is reached.
     */
    private void showAppointmentTimer(final PastAppointment pastAppointment) {
        // check if appointment is not in past
        AbstractDateTime date = new DateTime(pastAppointment.getAppointmentDate());
        AbstractDateTime currentDate = new DateTime();

        if (date.getYear() == currentDate.getYear()) {
            if (date.getDayOfYear() < currentDate.getDayOfYear()) {
                // past date
                cancelTimer();
            } else if (date.getDayOfYear() == currentDate.getDayOfYear()) {
                // today
                if (pastAppointment.getStartTime() > DateTimeUtils.toUtcMinuteOfDay(currentDate.getMinuteOfDay())) {
                    // appointment not yet reached
                    final long mDifference = pastAppointment.getStartTime() - DateTimeUtils.toUtcMinuteOfDay(currentDate.getMinuteOfDay());
                    startCountdown(pastAppointment, mDifference);
                } else {
                    // appointment reached
                    final long diff = DateTimeUtils.toUtcMinuteOfDay(currentDate.getMinuteOfDay()) - pastAppointment.getEndTime();
                    // Only the minutes part of diff feeds the first blink, capped at 30. Before
                    // the end diff is negative, and Math.abs in startBlinkTimer turns it into a
                    // length. Example: end 600 and now 570 give -30, so the blink lasts 30
                    // minutes.
                    final long minutes = diff % 60;
                    startBlinkTimer(minutes >= 30 ? 30 : minutes, pastAppointment);

                    // After the end time the first blink timer is cancelled and replaced, so only
                    // one timer runs.
                    if (pastAppointment.getEndTime() <= DateTimeUtils.toUtcMinuteOfDayFromZone(currentDate.getMinuteOfDay())) {
                        // appointment end time passed
                        final boolean expired = (diff > 30);
                        // Example: end 600 and now 620 gives diff 20, so a fresh 20-minute blink
                        // starts. Now 640 gives 40, so the timer is just hidden.
                        if (!expired) {
                            cancelTimer();
                            startBlinkTimer(diff, pastAppointment);
                        } else {
                            cancelTimer();
                        }
                    }
                }
            } else {
                // future date
                if (date.getDayOfYear() > currentDate.getDayOfYear()) {
                    // Example: appointment on day 45 and today day 42 gives 3, shown with the
                    // plural days string; exactly 1 uses the singular string.
                    int diff = date.getDayOfYear() - currentDate.getDayOfYear();
                    final String dayString = String.format(diff > 1 ? AppUtils.getString(R.string.days_format) : AppUtils.getString(R.string.day_format), diff);
                    timerText.setText(dayString);
                    timerText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (date.getYear() < currentDate.getYear()) {
                // past year
                cancelTimer();
            } else {
                // future year
                final Duration dif = new Duration(currentDate, date);
                // getStandardDays counts whole 24-hour days. So a gap under one day across the new
                // year shows 0 with the singular string.
                long days = Math.abs(dif.getStandardDays());
                final String dayString = String.format(days > 1 ? AppUtils.getString(R.string.days_format) : AppUtils.getString(R.string.day_format), days);
                timerText.setText(dayString);
                timerText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps the clicked slide's tag, which is a drawable id, to a click on the matching tile or
     * specialty view, so slides reuse those listeners. A missing tag becomes -1, and it and any
     * unknown tag do nothing.
     */
    private View.OnClickListener createSliderClickListener() {
        return v -> {
            int tag = v.getTag() != null ? (int) v.getTag() : -1;
            switch (tag) {
                case R.drawable.slider_1:
                    generalView.callOnClick();
                    break;
                case R.drawable.slider_2:
                    supportBox.callOnClick();
                    break;
                case R.drawable.slider_3:
                    gyneoView.callOnClick();
                    break;
                case R.drawable.slider_4:
                    consultNowView.callOnClick();
                    break;
            }
        };
    }

    /**
     * One listener shared by the four specialty views. General matches values containing
     * "general", gyneo takes every speciality except those, and nutrition matches "nutri"; mental
     * opens a dialog instead. A non-empty id list is sent in a search bundle to bundleListener. An
     * empty list, as before lookups load, shows the unavailable toast.
     */
    @SuppressLint("NonConstantResourceId")
    private View.OnClickListener createSpecialtyClickListener() {
        return v -> {
            String specialty = "";
            switch (v.getId()) {
                case R.id.general:
                    specialty =  matchLookupIds("general");
                    break;
                case R.id.gyneo:
                    specialty = joinLookupIds("general");
                    break;
                case R.id.mental:
                    MentalHealthDialog.show((BaseActivity) getHostActivity());
                    return;
                case R.id.nutrition:
                    specialty = matchLookupIds("nutri");
                    break;
            }

            if (!specialty.isEmpty()) {
                Bundle bundle = new Bundle();
                // Symptom and expertise go out as empty strings; only the specialty ids are filled
                // in.
                bundle.putBoolean("ENABLE SEARCH", true);
                bundle.putBoolean("INSTANT", true);
                bundle.putBoolean("APPOINTMENT", true);
                bundle.putString("SPECIALTY", specialty);
                bundle.putString("SYMPTOM", "");
                bundle.putString("EXPERTISE", "");
                bundleListener.onBundleReceived(bundle);
            } else {
                showShortToast(getString2(R.string.unavailable));
            }
        };

    }

    /**
     * Replaces the static list for the given type with a placeholder followed by the fetched
     * items; any other type changes nothing. The search dialog opens only when showDialog is set
     * and all three lists exist. So after findDoctorBox reloads them, the last callback to arrive
     * is the one that opens it.
     */
    public void setLookupData(ArrayList<LookupData> lookups, String lookupType, boolean showDialog) {
        if (lookupType == "speciality") {
            specialityLookups = new ArrayList<>();
            specialityLookups.add(new LookupData(0L, -1L, "", "Select Speciality", "Select Speciality"));
            specialityLookups.addAll(lookups);

        } else if (lookupType == "symptom") {
            symptomLookups = new ArrayList<>();
            symptomLookups.add(new LookupData(0L, -1L, "", "Select Symptoms", "Select Symptoms"));
            symptomLookups.addAll(lookups);

        } else if (lookupType == "areaOfExpertise") {
            expertiseLookups = new ArrayList<>();
            expertiseLookups.add(new LookupData(0L, -1L, "", "Select Expertise", "Select Symptoms"));
            expertiseLookups.addAll(lookups);
        }

        // if all data is loaded then show dialog
        if (showDialog && specialityLookups != null && symptomLookups != null && expertiseLookups != null) {
            DoctorSearchFragment dialog = new DoctorSearchFragment();
            dialog.setSearchData(specialityLookups, symptomLookups, expertiseLookups, bundleListener);
            FragmentTransaction transaction = getHostActivity().getSupportFragmentManager().beginTransaction();
            // Any dialog already under the "dialog" tag is removed in the same transaction, so one
            // search dialog shows at a time; the back stack entry lets Back close it.
            Fragment prev = getHostActivity().getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                transaction.remove(prev);
            }
            transaction.addToBackStack(null);
            dialog.show(transaction, "dialog");
        }

    }


    /**
     * Sorts the caller's list in place by date, then walks it from latest to earliest and keeps
     * the last non-past entry seen, which is the earliest upcoming one. Example: D1 past with D2
     * and D3 upcoming picks D2. The timer is cancelled first, so an empty or all-past list leaves
     * the label hidden.
     */
    public void showNextAppointment(ArrayList<PastAppointment> pastAppointments) {
        cancelTimer();

        Collections.sort(pastAppointments, (o1, o2) -> Long.compare(o1.getAppointmentDate(), o2.getAppointmentDate()));
        nextAppointment = null;
        for (int i = pastAppointments.size() - 1; i >= 0; i--) {
            boolean isPastAppointment = isPastAppointment(pastAppointments.get(i));
            // nextAppointment is reset first, so it stays null when every appointment is now
            // past.
            if (!isPastAppointment) {
                nextAppointment = pastAppointments.get(i);
            }
        }

        if (nextAppointment != null) {
            showAppointmentTimer(nextAppointment);
        }
    }

    public void showNoNetwork() {
        snackbar = Snackbar.make(getRootView2(), this.getString2(R.string.no_network_available), Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Binds the views, then shows the profile, which starts lookup loading. bundleListener is set
     * afterwards; that order works because those loads pass showDialog false and never open the
     * dialog that needs it.
     */
    @Override
    protected void onPrepare() {
        sliderAdapter = new ImageSliderAdapter(getHostActivity(),createSliderClickListener());
        timerText = (android.widget.TextView) findView(R.id.timer);
        nameText = (com.tenpearls.android.components.TextView) findView(R.id.txtName);
        emailText = (com.tenpearls.android.components.TextView) findView(R.id.txtEmail);
        appointmentBox = findView(R.id.btnAppointment);
        findDoctorBox = findView(R.id.btnFindMyDoctor);
        subscriptionBox = findView(R.id.btnViewSubscription);
        settingsBox = findView(R.id.btnSettings);
        medicalHistoryBox = findView(R.id.btnMedicalHistory);
        consultNowView = findView(R.id.btnConsultNow);
        supportBox = findView(R.id.btnSupportTeam);
        patientImage = findView(R.id.imgPatient);
        generalView = findView(R.id.general);
        gyneoView = findView(R.id.gyneo);
        mentalView= findView(R.id.mental);
        nutritionView = findView(R.id.nutrition);
        sliderView = findView(R.id.imageSlider);

        showProfile();

        bundleListener = args -> navigateTo(R.id.nav_get_appointments, args);

    }

    @Override
    public void onResume() {
        //  for checking next appointment
        ((UpcomingAppointmentsFragment) host).fetchUpcomingAppointments();
    }

    @Override
    protected void onLoadContent() {
        View []specialityViews = {generalView,gyneoView,mentalView,nutritionView};
        View.OnClickListener specialtyListener = createSpecialtyClickListener();

        for (View view: specialityViews) {
            view.setOnClickListener(specialtyListener);
        }

        // Tapping the timer label opens the appointments list.
        timerText.setOnClickListener(v -> navigateTo(R.id.nav_my_appointments, null));

        // The appointment, settings, medical history and consult tiles check the network first;
        // when offline they show the snackbar instead of navigating. The doctor search,
        // subscription and support tiles do not check.
        appointmentBox.setOnClickListener(v -> {
            if (!NetworkUtils.isNetworkAvailable(getHostActivity())) {
                showNoNetwork();
                return;
            }
            navigateTo(R.id.nav_appointments, null);
        });

        findDoctorBox.setOnClickListener(v -> {
            // When all three lookups are cached, the dialog opens at once. Otherwise all three are
            // reloaded with showDialog true, and setLookupData opens the dialog once the last list
            // arrives.
            if (specialityLookups != null && symptomLookups != null && expertiseLookups != null) {
                DoctorSearchFragment dialog = new DoctorSearchFragment();
                dialog.setSearchData(specialityLookups, symptomLookups, expertiseLookups, bundleListener);
                FragmentTransaction transaction = getHostActivity().getSupportFragmentManager().beginTransaction();
                Fragment prev = getHostActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    transaction.remove(prev);
                }
                transaction.addToBackStack(null);
                dialog.show(transaction, "dialog");
            } else {
                ((UpcomingAppointmentsFragment) host).loadLookups("speciality", true);
                ((UpcomingAppointmentsFragment) host).loadLookups("symptom", true);
                ((UpcomingAppointmentsFragment) host).loadLookups("areaOfExpertise", true);
            }
        });

        // Goes to the same destination as the medical history tile, without a network check.
        subscriptionBox.setOnClickListener(v ->
                navigateTo(R.id.nav_past_family_history, null));

        settingsBox.setOnClickListener(v -> {
            if (!NetworkUtils.isNetworkAvailable(getHostActivity())) {
                showNoNetwork();
                return;
            }
            navigateTo(R.id.nav_settings, null);
        });

        medicalHistoryBox.setOnClickListener(v -> {
            if (!NetworkUtils.isNetworkAvailable(getHostActivity())) {
                showNoNetwork();
                return;
            }
            navigateTo(R.id.nav_past_family_history, null);
        });


        consultNowView.setOnClickListener(v -> {
            if (!NetworkUtils.isNetworkAvailable(getHostActivity())) {
                showNoNetwork();
                return;
            }
            navigateTo(R.id.nav_covid_section, null);
        });

        supportBox.setOnClickListener(v -> {
            AppUtils.dialSupportNumber(getHostActivity());
        });

        // The adapter is attached first and its items are set right after.
        sliderView.setSliderAdapter(sliderAdapter);
        loadSliderImages();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_patient_dashboard_fragment;
    }
}
