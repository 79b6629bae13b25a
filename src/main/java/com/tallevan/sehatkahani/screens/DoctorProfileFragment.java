/*
 * Shows a doctor's profile inside one of two host fragments, either the search-side
 * ProfileDetailFragment or the schedule-side fragments.DoctorProfileFragment, filling in license,
 * personal details, fee, career rows, live status and a weekly schedule. getSearchFragment and
 * getScheduleFragment return the host only when it has the matching type, so schedule loading,
 * saving, favourites and scheduling are forwarded to whichever of the two is non-null. Roster data
 * comes back through setRoasterData, which turns UTC minute times into local ones, splits slots
 * that run past midnight, groups them by start and end time, and rebuilds the rows with
 * renderSchedule. A local "actionRefreshSchedule" broadcast clears the rows and reloads them.
 * Views are found in setupContent, so it must run before refreshContent, onLoadContent and the
 * status or schedule methods.
 */
package com.tallevan.sehatkahani.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallevan.sehatkahani.activities.BookAppointmentActivity;
import com.tallevan.sehatkahani.activities.EditProfileActivity;
import com.tallevan.sehatkahani.activities.SetScheduleActivity;
import com.tallevan.sehatkahani.entities.RoasterData;
import com.tallevan.sehatkahani.entities.RoasterTimeGroupedData;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.entities.models.DoctorStatusData;
import com.tallevan.sehatkahani.entities.models.SearchDoctorData;
import com.tallevan.sehatkahani.fragments.ProfileDetailFragment;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.DateTimeUtils;
import com.tallevan.sehatkahani.viewholders.RoasterTimeGroupedViewHolder;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

import app.view.BaseView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DoctorProfileFragment extends BaseProfileFragment {
    private TextView pmdcLicenseText, otherInfoText;
    private TextView emailText;
    private TextView  emailTitleText;
    private TextView rateText,rateTypeText,statusText;
    private TextView phoneLabelText;
    private Button setScheduleButton;
    private Button bookButton;
    private Button consultButton;
    private View statusLayout;
    private View rateLayout;
    private View patientLayout;
    private ImageView statusIcon;
    ImageView favouriteIcon;
    /**
     * Set only in setupPatientView, from the host's "extraSearchDoctorData" argument, so it stays
     * null on the doctor's own profile; the book and consult listeners check for that.
     */
    SearchDoctorData doctor;
    /**
     * Holds one group per distinct start and end time pair; the list index is the position passed
     * to each row's view holder and later to removeRoasterAt.
     */
    private List<RoasterTimeGroupedData> groupedRoasters = new ArrayList<>();
    private LinearLayout scheduleContainer;

    public DoctorProfileFragment(BaseView host) {
        super(host);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_view_profile_doctor_fragment;
    }

    /**
     * Unregisters the schedule refresh receiver that setupContent registered, so broadcasts stop
     * reaching this fragment after the host event.
     */
    @Override
    public void onHostLifecycleEvent() {
        super.onHostLifecycleEvent();
        LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(refreshReceiver);
    }

    /**
     * All four checks must pass: the first reads the loaded profile's active flag, and the other
     * three read the freshly received status.
     */
    private boolean canConsultNow(DoctorStatusData doctorData) {
        return getDoctorProfile().isUserActive() &&
                doctorData.getDoctorSettings().getInstantConsultation() &&
                doctorData.getIsUserAvailable() &&
                doctorData.getIsUserOnline();
    }

    @Override
    protected void setupContent() {
        pmdcLicenseText = (TextView) findView(R.id.tvPMDCLicense);
        otherInfoText = (TextView) findView(R.id.tvOtherInfo);
        setScheduleButton = (Button) findView(R.id.btnSetSchedule);
        emailTitleText = (TextView) findView(R.id.tvTitleEmail);
        emailText = (TextView) findView(R.id.tvEmail);
        statusText = (TextView) findView(R.id.tvStatus);
        rateText = (TextView) findView(R.id.tvRate);
        rateTypeText = (TextView) findView(R.id.tvRateType);
        rateLayout = findView(R.id.llRate);
        statusLayout = findView(R.id.llStatus);
        patientLayout = findView(R.id.llForPatient);
        bookButton = (Button) findView(R.id.btnBookAppointment);
        consultButton = (Button) findView(R.id.btnConsultMe);
        statusIcon = (ImageView) findView(R.id.ivStatus);
        favouriteIcon = (ImageView) findView(R.id.ivFav);
        scheduleContainer = (LinearLayout) findView(R.id.llViewSchedule);
        phoneLabelText = (TextView)findView(R.id.tvLabelPhoneNumber);
        workAddressLayout = findView(R.id.iWorkAddress);
        workNumberLayout = findView(R.id.iWorkNumber);
        // Registered with getHostActivity(), and onHostLifecycleEvent unregisters it the same way, so a fragment
        // that is set up must stay attached until it is destroyed.
        LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(refreshReceiver, new IntentFilter("actionRefreshSchedule"));
    }

    /**
     * Visibility is reset first because setupPatientView hides some of these views, and this
     * method runs again after a profile edit returns.
     */
    @Override
    protected void refreshContent() {
        pmdcLicenseText.setVisibility(View.VISIBLE);
        setScheduleButton.setVisibility(View.VISIBLE);
        emailTitleText.setVisibility(View.VISIBLE);
        emailText.setVisibility(View.VISIBLE);
        otherInfoText.setVisibility(View.VISIBLE);

        DoctorData data = getDoctorProfile();
        pmdcLicenseText.setText(
                String.format(
                        getString2(R.string.pmdc_license_s),
                        data.getPmdcLicense()));
        // Missing gender or marital status becomes an empty string, so the text still has three
        // comma-separated parts, for example "34 yrs, , ".
        otherInfoText.setText(String.format(
                Locale.getDefault(),
                "%d yrs, %s, %s",
                data.getAge(),
                data.getGender() !=null? data.getGender().toString():"",
                data.getMaritalStatus() !=null? data.getMaritalStatus().toString():""));
        emailText.setText(getString2(R.string.support_mail));


        // The fee row is filled only when both fee and fee method are present, and it is hidden
        // for patients.
        if (!TextUtils.isEmpty(data.getFee()) && !TextUtils.isEmpty(data.getFeeMethod())) {
            rateLayout.setVisibility(View.VISIBLE);
            rateLayout.setVisibility(SessionManager.getInstance().isPatient()? View.GONE:View.VISIBLE);

            rateText.setText(
                    String.format(
                            getString2(R.string.rs_s),
                            data.getFee()
                    )
            );

            // Only the exact method "consultation" picks the per-session label; any other
            // non-empty method, such as "minute", shows the per-minute label.
            rateTypeText.setText(
                    String.format(
                            getString2(
                                    data.getFeeMethod().equals("consultation")?
                                            R.string.per_session:
                                            R.string.per_minute
                            )
                    )
            );
        }

        // Load Schedule
        if (getSearchFragment() != null){
            // Asks the host to load this doctor's roster; setRoasterData later rebuilds the
            // schedule, and only the first host type that matches is used.
            getSearchFragment().loadRoasterSchedule(getDoctorProfile().getId());
        }else if (getScheduleFragment()!=null){
            getScheduleFragment().loadRoster(getDoctorProfile().getId());
        }

        // Extra settings for visitors run only when the profile id differs from the stored
        // logged-in profile id.
        if (!isCurrentUser()){
            setupPatientView();
        }

        // Booking is enabled only when the doctor has a schedule and the account is active;
        // otherwise the button is disabled and gray.
        setBookEnabled((data.getDoctorSchedule()!=null), data.isUserActive());
        // The edit icon on each career row is shown only when this profile belongs to the
        // logged-in user.
        bindCareerRow(workAddressLayout, R.drawable.ic_cd_work_address, R.string.work_address, data.getWorkAddress(), data.getId().equals(AppPreferences.getProfileData().getId()));
        bindCareerRow(workNumberLayout, R.drawable.ic_cd_phone, R.string.work_phone, "00000000000", data.getId().equals(AppPreferences.getProfileData().getId()));
    }

    /**
     * Both branches read the visitor's doctor record from the host arguments and apply the host's
     * own favourite-icon flag; ensureCallController or ensurePresenter is called on the host
     * before it is used.
     */
    private void setupPatientView(){
        otherInfoText.setVisibility(View.GONE);
        phoneView.setVisibility(View.GONE);
        phoneLabelText.setVisibility(View.GONE);

        if (host instanceof ProfileDetailFragment) {
            getSearchFragment().ensureCallController();
            doctor = getSearchFragment().getArguments().getParcelable("extraSearchDoctorData");
            setScheduleButton.setVisibility(View.GONE);
            favouriteIcon.setVisibility(View.VISIBLE);
            if (!getSearchFragment().getShowFavIcon()){
                favouriteIcon.setVisibility(View.GONE);
            }
            favouriteIcon.setImageResource(doctor.isDoctorFavourite()? R.drawable.ic_fav_selected_27:R.drawable.ic_fav_unselected_27);
        } else if (host instanceof com.tallevan.sehatkahani.fragments.DoctorProfileFragment){
            getScheduleFragment().ensurePresenter();
            doctor = getScheduleFragment().getArguments().getParcelable("extraSearchDoctorData");
            setScheduleButton.setVisibility(View.GONE);
            favouriteIcon.setVisibility(View.VISIBLE);
            if (!getScheduleFragment().shouldShowFavIcon()){
                favouriteIcon.setVisibility(View.GONE);
            }
            favouriteIcon.setImageResource(doctor.isDoctorFavourite()? R.drawable.ic_fav_selected_27:R.drawable.ic_fav_unselected_27);
        }


        patientLayout.setVisibility(View.VISIBLE);
        // The consult button is green only when instant consultation is on and the doctor is both
        // available and online; later status updates recolour it through updateDoctorStatus.
        consultButton.setBackgroundResource(doctor.getDoctorSettings().getInstantConsultation() &&
                doctor.isUserAvailable() && doctor.isUserOnline()? R.drawable.s_round_green:R.drawable.s_round_gray);

        // Users who are not patients see neither consult nor booking.
        if (!SessionManager.getInstance().isPatient()){
            consultButton.setVisibility(View.GONE);
            bookButton.setVisibility(View.GONE);
        }

        addressView.setText("");
    }
    private View workAddressLayout, workNumberLayout;

    /**
     * Fills one career row; an empty or null value shows the "na" string instead.
     */
    private void bindCareerRow(View row, int iconRes, int titleRes, String value, boolean showEdit) {
        ((ImageView) row.findViewById(R.id.ivIcon)).setImageResource(iconRes);
        ((android.widget.TextView) row.findViewById(R.id.tvTitle)).setText(titleRes);
        ((android.widget.TextView) row.findViewById(R.id.tvValue)).setText(TextUtils.isEmpty(value) ? getString2(R.string.na) : value);

        ImageView editIcon = row.findViewById(R.id.ivEditCareerDetail);
        // INVISIBLE keeps the icon's space so rows line up whether or not editing is allowed.
        editIcon.setVisibility(showEdit ? View.VISIBLE : View.INVISIBLE);
        // When editing is not allowed the listener is set to null, so a listener from an earlier
        // bind cannot stay on the row; request code 29 is the one onActivityResult checks.
        editIcon.setOnClickListener(showEdit ? v -> {
            Intent intent = new Intent(getHostActivity(), EditProfileActivity.class);
            intent.putExtra("extraProfileEditType", "extraProfileEditTypeCareer");
            if (getHostActivity() != null) {
                getHostActivity().startActivityForResult(intent, 29);
            }
        } : null);
    }

    /**
     * Both flags must be true to enable booking; the background matches the enabled state.
     */
    private void setBookEnabled(boolean condition, boolean userActive){
        if (condition && (userActive)) {
            bookButton.setEnabled(true);
            bookButton.setBackgroundResource(R.drawable.s_round_green);
        }else {
            bookButton.setEnabled(false);
            bookButton.setBackgroundResource(R.drawable.s_round_gray);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 29 with data is handled: the returned profile
        // replaces the current one and refreshContent redraws it without running setupContent
        // again.
        if (requestCode == 29){
            if (resultCode == Activity.RESULT_OK){
                if (data != null) {
                    DoctorData doctorProfile = data.getParcelableExtra("extraProfileData");
                    setDoctorProfile(doctorProfile);
                    refreshContent();
                }
            }
        }
    }

    @Override
    protected void onLoadContent() {
        // Booking starts only for a visitor whose record is loaded and whose profile has a
        // schedule; the visited doctor's id is passed as "doctorId".
        bookButton.setOnClickListener((view)->{
            if (host != null && doctor!=null){
                if (getDoctorProfile().getDoctorSchedule()!=null) {
                    Intent intent = new Intent(getHostActivity(), BookAppointmentActivity.class);
                    intent.putExtra("doctorId", doctor.getId());
                    getHostActivity().startActivity(intent);
                }
            }
        });

        consultButton.setOnClickListener((view)->{
            if (doctor != null){
                // Rechecks the same three conditions used for the button colour, because
                // setupPatientView only colours the button and does not disable it.
                if (doctor.getDoctorSettings().getInstantConsultation() &&
                        doctor.isUserAvailable() && doctor.isUserOnline()) {
                    if (host instanceof ProfileDetailFragment){
                        ((ProfileDetailFragment) host).createConsultation2(doctor.getId());
                    }else {
                        ((com.tallevan.sehatkahani.fragments.DoctorProfileFragment) host).createConsultation4(doctor.getId());
                    }
                }
            }
        });

        favouriteIcon.setOnClickListener((view)->{
            if (host instanceof ProfileDetailFragment){
                // Sends the opposite of the current favourite flag, for example true when the
                // doctor is not yet a favourite; the listener object gets this fragment.
                getSearchFragment().toggleFavorite(doctor.getId(), !doctor.isDoctorFavourite(), new FavouriteCallListener(this));
            }else if(host instanceof com.tallevan.sehatkahani.fragments.DoctorProfileFragment){
                getScheduleFragment().toggleFavorite(doctor.getId(), !doctor.isDoctorFavourite(), new DoctorFavouriteListener(this));
            }
        });

        // Opens the schedule editor through whichever host type is present.
        setScheduleButton.setOnClickListener((view)->{
            if (host instanceof ProfileDetailFragment){
                getSearchFragment().openActivity(SetScheduleActivity.class);
            }else if(host instanceof com.tallevan.sehatkahani.fragments.DoctorProfileFragment){
                getScheduleFragment().openActivity(SetScheduleActivity.class);
            }
        });
    }

    /**
     * Rebuilds every row from groupedRoasters; each view holder gets its list index and whether
     * this is the user's own profile, and an empty list hides the container.
     */
    private void renderSchedule() {
        scheduleContainer.removeAllViews();
        for (int i = 0; i < groupedRoasters.size(); i++) {
            RoasterTimeGroupedData groupedRoaster = groupedRoasters.get(i);
            View row = LayoutInflater.from(getHostActivity()).inflate(R.layout.view_doctor_schedule_row, scheduleContainer, false);
            new RoasterTimeGroupedViewHolder(row, this, isCurrentUser(), i).bind(groupedRoaster);
            scheduleContainer.addView(row, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        scheduleContainer.setVisibility(groupedRoasters.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private RefreshReceiver refreshReceiver = new RefreshReceiver();

    /**
     * Clears and redraws the rows at once so old slots disappear while the host reloads the roster
     * for this doctor.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            groupedRoasters.clear();
            renderSchedule();
            // Load Schedule
            if (getSearchFragment() != null){
                getSearchFragment().loadRoasterSchedule(getDoctorProfile().getId());
            }else if (getScheduleFragment()!=null){
                getScheduleFragment().loadRoster(getDoctorProfile().getId());
            }
        }
    }

    /**
     * Called with a roster list and its row position; the search host saves it and the schedule
     * host posts it.
     */
    public void showRoasterSlot(ArrayList<RoasterData> roasterData, int position) {
        if (getSearchFragment()!=null){
            getSearchFragment().saveRoasterSchedule(roasterData, position);
        }else if (getScheduleFragment()!=null){
            getScheduleFragment().postRoster(roasterData, position);
        }
    }

    /**
     * Adds one calendar day in the device's default time zone, so across a daylight-saving change
     * the result can differ from the input by 23 or 25 hours rather than 24.
     */
    public long nextDayMillis(long timeMillis) {
        Date currentDate = new Date(timeMillis);

        // Calendar instance to manipulate the date
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);

        // Add one day to the current date
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        // Get the timestamp for the next day
        long nextDayTimestamp = calendar.getTimeInMillis();

        return nextDayTimestamp;
    }

    /**
     * Returns null unless the host is the schedule-side fragment; callers check for null or for
     * the host type first.
     */
    public com.tallevan.sehatkahani.fragments.DoctorProfileFragment getScheduleFragment() {
        if (host instanceof com.tallevan.sehatkahani.fragments.DoctorProfileFragment) {
            return (com.tallevan.sehatkahani.fragments.DoctorProfileFragment) host;
        }
        return null;
    }


    /**
     * Returns null unless the host is ProfileDetailFragment, which lets the search and schedule
     * branches be chosen by a null check.
     */
    public ProfileDetailFragment getSearchFragment() {
        if (host instanceof ProfileDetailFragment) {
            return (ProfileDetailFragment) host;
        }
        return null;
    }

    public boolean isNotCurrentUser(){
        return !(getDoctorProfile().getId().equals(AppPreferences.getProfileData().getId()));
    }

    public boolean isCurrentUser(){
        return (getDoctorProfile().getId().equals(AppPreferences.getProfileData().getId()));
    }


    /**
     * Converts each roster entry in place, splits entries that run past local midnight into two
     * parts, keeps parts with at least one consultation, then groups the kept parts by start and
     * end time.
     */
    public void setRoasterData(List<RoasterData> roaster) {
            groupedRoasters.clear();
            List<RoasterData> consult = new ArrayList<>();

            for (RoasterData roasterData : roaster){
                // The day is adjusted from the raw UTC start, so this must run before setTimeStart
                // replaces that start with the local value.
                roasterData.setDay(
                        DateTimeUtils.adjustDayOfWeekToLocal(roasterData.getTimeStart(), roasterData.getDay())
                );

                boolean isExceed = DateTimeUtils.exceedsDay(
                        DateTimeUtils.utcMinutesToLocal(roasterData.getTimeStart()),
                        roasterData.getDuration(),
                        roasterData.getConsultationCount()
                );

                roasterData.setTimeStart(
                        DateTimeUtils.utcMinutesToLocal(roasterData.getTimeStart())
                );

                // The local end is taken from the raw end before any change, because the next-day
                // part ends at this time.
                int localTimeEnd = DateTimeUtils.utcMinutesToLocal(roasterData.getTimeEnd());
                // 1439 is the last minute of a day counted in minutes (23 * 60 + 59); computeSlots
                // may set another end below.
                roasterData.setTimeEnd(
                        isExceed ? 1439: localTimeEnd
                );

                // Create another roaster with next day's timing
                if (isExceed){
                    // The next-day part gets the negated id, for example 12 becomes -12, with the
                    // original local end and the same day, count, duration and dates, which are
                    // changed below.
                    RoasterData nextDayRoaster = new RoasterData(
                            -roasterData.getId(),
                            roasterData.getTimeStart(),
                            localTimeEnd,
                            roasterData.getDay(),
                            roasterData.getConsultationCount(),
                            roasterData.getDuration(),
                            roasterData.getDateStart(),
                            roasterData.getDateEnd()
                    );

                    nextDayRoaster.setTimeStart(0);
                    // Days wrap after 6, so day 6 becomes 0 and day 3 becomes 4.
                    nextDayRoaster.setDay(
                            roasterData.getDay()+1 <= 6 ? roasterData.getDay()+1:0
                    );

                    HashMap<String, Integer> dayValues = DateTimeUtils.computeSlots(
                            roasterData.getTimeStart(),
                            roasterData.getDuration(),
                            roasterData.getConsultationCount()
                    );

                    // computeSlots gives the first part's end time and count, and the next-day
                    // part's start time and total count.
                    roasterData.setTimeEnd(dayValues.get("timeEnd"));
                    roasterData.setConsultationCount(dayValues.get("consultationCount"));

                    nextDayRoaster.setTimeStart(dayValues.get("timeStart"));
                    // Both dates of the next-day part move forward one calendar day using
                    // nextDayMillis.
                    nextDayRoaster.setDateStart(nextDayMillis(nextDayRoaster.getDateStart()));
                    nextDayRoaster.setDateEnd(nextDayMillis(nextDayRoaster.getDateEnd()));
                    nextDayRoaster.setConsultationCount(dayValues.get("totalConsultationCount"));

                    // A next-day part with no consultations is dropped.
                    if (nextDayRoaster.getConsultationCount() > 0)
                        consult.add(nextDayRoaster);
                }

                // Add roaster to consult list, if consultationCount is more than 0

                if (roasterData.getConsultationCount()>0){
                    consult.add(roasterData);
                }
            }

            // Each unique start and end pair becomes one group holding every kept entry with that
            // pair.
            for (Pair<Integer, Integer> pair : RoasterTimeGroupedData.getUniqueStartAndEndTime(consult)){
                RoasterTimeGroupedData roasterGroup = new RoasterTimeGroupedData(
                        pair.first, pair.second,
                        RoasterTimeGroupedData.getRoasterData(
                                pair.first, pair.second,
                                consult
                        )
                );
                groupedRoasters.add(roasterGroup);
            }
            renderSchedule();
    }

    /**
     * The position is the index given to the row's view holder; redrawing gives the remaining rows
     * new indexes.
     */
    public void removeRoasterAt(int position){
        groupedRoasters.remove(position);
        renderSchedule();
    }

    /**
     * The stored visitor record is updated only when the status is for the same doctor id, but the
     * button and status views below always use the incoming data.
     */
    public void updateDoctorStatus(DoctorStatusData data){
        if (doctor.getId().equals(data.getId())){
            doctor.setUserAvailable(data.getIsUserAvailable());
            doctor.getDoctorSettings().setInstantConsultation(data.getDoctorSettings().getInstantConsultation());
            doctor.setUserOnline(data.getIsUserOnline());
        }

        consultButton.setEnabled(canConsultNow(data));
        consultButton.setBackgroundResource(canConsultNow(data) ? R.drawable.s_round_green:R.drawable.s_round_gray);

        // The status row is hidden on the user's own profile but keeps its space.
        statusLayout.setVisibility(isNotCurrentUser() ? View.VISIBLE:View.INVISIBLE);

        // Online and active shows green "online" when available and yellow "busy" otherwise; in
        // all other cases the icon is red and reads "offline".
        if (data.getIsUserOnline() && getDoctorProfile().isUserActive()){

            if (data.getIsUserAvailable()){
                statusIcon.setImageResource(R.drawable.s_circle_green);
                statusText.setText(R.string.online);
            }else{
               statusIcon.setImageResource(R.drawable.s_circle_yellow);
               statusText.setText(R.string.busy);
            }

        }else {
            statusIcon.setImageResource(R.drawable.s_circle_red);
            statusText.setText(R.string.offline);
        }
    }
}
