/*
 * Binds one doctor search result: picture, favourite mark, name, online state, fee, experience,
 * speciality tags and appointment availability. Its buttons report actions to a
 * DoctorSearchListener or open the public profile screen. setupViews finds the views once and
 * records the status text's original colours. bind then fills every view from SearchDoctorData and
 * calls bindOnlineStatus and bindAppointmentSlot for the two state-driven parts. The listener's
 * current search query decides which speciality tag comes first, and the freeConsult flag, fixed
 * at construction, replaces the fee with free-session text.
 */
package com.tallevan.sehatkahani.viewholders;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallevan.sehatkahani.activities.PublicProfileActivity;
import com.tallevan.sehatkahani.components.WeekDayRowView;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.entities.models.SearchDoctorData;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.listeners.DoctorSearchListener;
import com.tallevan.sehatkahani.screens.DoctorSearchScreen;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.CircleTransform;
import com.sehatkahani.corp.app.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.ui.holder.BindableViewHolder;
import app.view.BaseView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchDoctorViewHolder extends BindableViewHolder<SearchDoctorData> {
    private ImageView profileImage;
    private ImageView statusIcon;
    private TextView nameText;
    private TextView statusText;
    private TextView rateText;
    private TextView rateTypeText;
    private ViewGroup specialitiesContainer;
    private Button consultMeButton;
    private Button bookAppointmentButton;
    private View profileLayout;
    private DoctorSearchListener listener;
    private LinearLayout rateLayout;
    private ImageView favouriteIcon;

    SearchDoctorData doctor;
    private TextView appointmentStatusText;
    private ColorStateList defaultStatusColors;
    private TextView timingText;
    private WeekDayRowView weekDayRow;

    private TextView experienceText;

    private boolean freeConsult=false;

    public SearchDoctorViewHolder(ViewGroup parent, DoctorSearchListener listener,boolean freeConsult) {
        super(parent, R.layout.vh_search_doctor);
        this.listener = listener;
        this.freeConsult=freeConsult;
    }

    /**
     * Returns the first entry whose toString equals the text, or null when the text is null, the
     * list is empty or nothing matches.
     */
    private LookupData findLookupData(String text, List<LookupData> data) {
        if (text == null) return null;

        for (LookupData entry : data) {
            if (entry.toString() != null && entry.toString().equals(text)) return entry;
        }

        return null;
    }

    /**
     * A null schedule shows a disabled grey booking button, hides the timing and clears the
     * weekdays. The status text goes back to the colours captured in setupViews, since a recycled
     * row may still carry a colour from an earlier doctor.
     */
    private void bindAppointmentSlot(SearchDoctorData doctor) {
        if (doctor.getDoctorSchedule() == null) {
            bookAppointmentButton.setBackgroundResource(R.drawable.s_round_gray);
            bookAppointmentButton.setEnabled(false);
            appointmentStatusText.setText(R.string.unavailable_slots);
            appointmentStatusText.setTextColor(defaultStatusColors);
            timingText.setVisibility(View.GONE);
            weekDayRow.clearSelection();
        } else {
            bookAppointmentButton.setEnabled(true);
            bookAppointmentButton.setBackgroundResource(R.drawable.s_round_green);
            // Booking passes only the doctor id to onSpecialitySelected. On the null-schedule path
            // the button keeps any earlier listener, but a disabled button does not receive
            // clicks.
            bookAppointmentButton.setOnClickListener(v -> {
                listener.onSpecialitySelected(doctor.getId());
            });
            // A fully booked doctor gets the fully-booked text in the accent colour; otherwise the
            // slot-available text uses the primary colour.
            appointmentStatusText.setText(doctor.isFullyBooked() ? R.string.slot_fully_booked : R.string.slot_available);
            appointmentStatusText.setTextColor(AppUtils.color(doctor.isFullyBooked() ? R.color.colorAccent : R.color.colorPrimary));
            timingText.setVisibility(View.INVISIBLE);
            weekDayRow.setSelectedDays(doctor.getSchedules());
        }
    }

    /**
     * Online and available gives a green Online, online but unavailable gives a yellow Busy, and
     * offline gives red whatever the availability.
     */
    private void bindOnlineStatus(SearchDoctorData doctor) {
        if (doctor.isUserOnline()) {
            if (doctor.isUserAvailable()) {
                statusIcon.setImageResource(R.drawable.s_circle_green);
                statusText.setText(R.string.online);
            } else {
                statusIcon.setImageResource(R.drawable.s_circle_yellow);
                statusText.setText(R.string.busy);
            }
        } else {
            statusIcon.setImageResource(R.drawable.s_circle_red);
            statusText.setText(R.string.offline);
        }
    }

    @Override
    protected void setupViews(View v) {
        profileImage = v.findViewById(R.id.ivProfilePic);
        statusIcon = v.findViewById(R.id.ivStatus);
        nameText = v.findViewById(R.id.tvProfileName);
        statusText = v.findViewById(R.id.tvStatus);
        rateText = v.findViewById(R.id.tvRate);
        rateTypeText = v.findViewById(R.id.tvRateType);
        specialitiesContainer = v.findViewById(R.id.flSpecialities);
        consultMeButton = v.findViewById(R.id.btnConsultMe);
        bookAppointmentButton = v.findViewById(R.id.btnBookAppointment);
        profileLayout = v.findViewById(R.id.llProfile);
        favouriteIcon = v.findViewById(R.id.ivFav);

        rateLayout = v.findViewById(R.id.llRate);
        // Hidden for patient sessions; this is decided once when the views are set up, not on each
        // bind.
        rateLayout.setVisibility(SessionManager.getInstance().isPatient() ? View.GONE : View.VISIBLE);

        LinearLayout mScheduleLayout = v.findViewById(R.id.appointment_details);
        appointmentStatusText = v.findViewById(R.id.doc_appoint_status);
        // Captured before any bind recolours the text, so bindAppointmentSlot can restore it.
        defaultStatusColors = appointmentStatusText.getTextColors();
        timingText = v.findViewById(R.id.doc_timing);
        weekDayRow = v.findViewById(R.id.vWeekDayRow);

        experienceText = v.findViewById(R.id.experience);
    }

    @Override
    public void bind(SearchDoctorData data) {

        // When the doctor field already holds a different doctor, the row is left untouched. With
        // the field null, every bind proceeds.
        if (doctor != null && !data.getId().equals(doctor.getId())) {
            return;
        }

        // Picasso crops the image to a circle and shows the placeholder until loading finishes.
        RequestCreator profileTarget = Picasso.get().load(data.getProfileImage());
        profileTarget.transform(new CircleTransform());
        profileTarget.placeholder(R.drawable.ic_placeholder);
        profileTarget.into(profileImage);

        favouriteIcon.setImageResource(data.isDoctorFavourite() ? R.drawable.ic_fav_selected_18 : R.drawable.ic_fav_unselected_18);

        nameText.setText(String.format("%s %s", data.getFirstName(), data.getLastName()));
        bindOnlineStatus(data);
        // The consult button is green only when instant consultation is on and the doctor is both
        // available and online; the click handler below applies the same test.
        consultMeButton.setBackgroundResource(data.getDoctorSettings().getInstantConsultation() && data.isUserAvailable() && data.isUserOnline() ? R.drawable.s_round_green : R.drawable.s_round_gray);

        if (freeConsult){
            rateText.setText(AppUtils.getString(R.string.rs_free));
            rateTypeText.setText(AppUtils.getString(R.string.free_session));
        }
        else {
            rateText.setText(AppUtils.getString(R.string.rs_free));

            // The fee text replaces the free label just set. A feeMethod of "consultation" labels
            // it per session, and null, empty or any other value labels it per minute.
            rateText.setText(data.getFee());
            rateTypeText.setText(AppUtils.getString(!TextUtils.isEmpty(data.getFeeMethod()) && data.getFeeMethod().equals("consultation")? R.string.per_session :R.string.per_minute));
        }
        // Cleared first because tags are appended below and a recycled row still holds the
        // previous doctor's tags.
        specialitiesContainer.removeAllViews();

        // Experience Years / Months
        String expText = "";
        // Years take priority over months, and the text must parse as an int. Only values above 1
        // get the plural. Because the unit carries its own leading space, "5" becomes "5  Years
        // Experience" with double spaces.
        if (StringUtils.isNotBlank(data.getExperienceYears())) {

            int exp = Integer.parseInt(data.getExperienceYears());
            String exp_type = exp > 1 ? " Years" : " Year"; // YEARS OR YEAR
            expText = data.getExperienceYears() + " " + exp_type + " ";

        } else if (StringUtils.isNotBlank(data.getExperienceMonths())) {

            int exp = Integer.parseInt(data.getExperienceMonths());
            String exp_type = exp > 1 ? " Months" : " Month";
            // This text is replaced by the shared block below, which formats expText.
            experienceText.setText(String.format("%s %s Experience", data.getExperienceMonths(), exp_type));

            expText = data.getExperienceMonths() + " " + exp_type;
        }

        if (!expText.isEmpty()) {
            experienceText.setText(String.format("%s Experience", expText));

            experienceText.setVisibility(View.VISIBLE);
        } else {

            // INVISIBLE keeps the experience line's space in the layout when neither years nor
            // months are given.
            experienceText.setVisibility(View.INVISIBLE);
        }
        bindAppointmentSlot(data);
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        LookupData mainSpeciality = null;
        if (listener != null) {
            mainSpeciality = findLookupData(listener.getSearchQuery(), data.getDoctorSpecialities());
        }

        // Moves the matched speciality to the front of the doctor's own list, so the new order
        // persists on the data. Example: [Cardiology, Dermatology, ENT] with query "ENT" becomes
        // [ENT, Cardiology, Dermatology].
        if (mainSpeciality != null) {
            data.getDoctorSpecialities().remove(mainSpeciality);
            data.getDoctorSpecialities().add(0, mainSpeciality);
        }

        for (int i = 0; i < data.getDoctorSpecialities().size(); i++) {
            LookupData mSpeciality = data.getDoctorSpecialities().get(i);
            // Each tag is inflated against the container for its layout parameters without
            // attaching, then added explicitly in list order.
            TextView item = (TextView) inflater.inflate(R.layout.tv_tag, specialitiesContainer, false);
            item.setText(mSpeciality.toString());
            specialitiesContainer.addView(item);
        }

        // Tapping the favourite icon reports the whole result through onDoctorSelected.
        favouriteIcon.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDoctorSelected(data);
            }
        });

        // Clicks only reach onSearchQueryChanged when the same three conditions that turned the
        // button green still hold.
        consultMeButton.setOnClickListener(v -> {
            if (data.getDoctorSettings().getInstantConsultation() && data.isUserAvailable() && data.isUserOnline())
                listener.onSearchQueryChanged(data.getId());
        });



        // Opens PublicProfileActivity with the whole result under "extraSearchDoctorData". When
        // the listener is a DoctorSearchScreen with a host, that host, cast to BaseFragment,
        // starts it for a result with request code 29. Otherwise the item's context starts it with
        // no result.
        profileLayout.setOnClickListener(v -> {
            Intent i = new Intent(itemView.getContext(), PublicProfileActivity.class);
            i.putExtra("extraSearchDoctorData", data);
            if(listener instanceof DoctorSearchScreen) {
                BaseView host = ((DoctorSearchScreen) listener).host;
                if(host != null) {
                    ((BaseFragment)host).startActivityForResult(i, 29);
                }
                else{
                    itemView.getContext().startActivity(i);
                }
            }
            else {
                itemView.getContext().startActivity(i);
            }
        });
    }
}
