/*
 * Shows a doctor's career details as a column of rows: an experience line, five rows of lookup
 * tags, and two plain text rows. onPrepare takes the doctor from the hosting ProfileFragment3 or
 * from the activity intent, and swaps in the stored profile when the ids match. It then finds the
 * row views once and fills them through populateViews. populateViews reads only the shared doctor
 * field, so onActivityResult can call it again after an edit. bindViews must run before any
 * populateViews call, because the row fields stay null until then.
 */
package com.tallevan.sehatkahani.screens;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevan.sehatkahani.activities.EditProfileActivity;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.fragments.ProfileFragment3;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

import java.util.List;

public class CareerInformationFragment2 extends BaseFragment {
    public CareerInformationFragment2(BaseView host) {
        super(host);
    }


    /**
     * Every row reads from this field. onPrepare sets it, and onActivityResult may replace it
     * later.
     */
    public DoctorData doctor;

    /**
     * Each row is a layout holding the same child ids, such as ivIcon and tvTitle. The bind
     * methods therefore look children up with row.findViewById, so an id resolves inside its own
     * row.
     */
    private View experienceRow;
    private View specialitiesRow;
    private View expertiseRow;
    private View hospitalsRow;
    private View qualificationsRow;
    private View awardsRow;
    private View workAddressRow;
    private View workNumberRow;


    /**
     * Null when both parts are missing, so the row shows the N/A text; when only one part is
     * given, only that unit is formatted.
     */
    private String formatExperience(Integer years, Integer months) {
        if (years == null && months == null) {
            return null;
        }

        // Only months is missing here, so just the year unit is formatted. For example, years 2
        // gives the s_year text with 2. A years value of 0 is still formatted, because only null
        // counts as missing.
        if (months == null){
            return String.format(getString2(R.string.s_year), years);
        }

        if (years == null){
            return String.format(getString2(R.string.s_month), months); // s months
        }

        // Both parts are present, so years is passed first and months second, for example 3 and 4.
        // The placeholders in s_year_s_month must take the arguments in that order.
        return String.format(
                getString2(R.string.s_year_s_month), // Years & Month
                years, months
        );
    }

    private void bindViews() {
        experienceRow = findView(R.id.iExperience);
        specialitiesRow = findView(R.id.iSpecialities);
        expertiseRow = findView(R.id.iExpertise);
        hospitalsRow = findView(R.id.iHospitals);
        qualificationsRow = findView(R.id.iQualifications);
        awardsRow = findView(R.id.iAwards);
        workAddressRow = findView(R.id.iWorkAddress);
        workNumberRow = findView(R.id.iWorkNumber);
    }

    /**
     * Request code 29 is the one onActivityResult checks to reload the edited profile.
     */
    private void bindCareerRow(View row, int iconRes, int titleRes, String value, boolean showEdit) {
        ImageView icon = row.findViewById(R.id.ivIcon);
        TextView title = row.findViewById(R.id.tvTitle);
        TextView valueView = row.findViewById(R.id.tvValue);
        ImageView edit = row.findViewById(R.id.ivEditCareerDetail);

        icon.setImageResource(iconRes);
        title.setText(titleRes);
        // A null value from formatExperience and an empty string both fall back to the N/A text.
        valueView.setText(TextUtils.isEmpty(value) ? getString2(R.string.na) : value);
        // INVISIBLE keeps the hidden icon's layout space, unlike GONE.
        edit.setVisibility(showEdit ? View.VISIBLE : View.INVISIBLE);
        // When the row is not editable, the listener is set to null, so a later rebind clears any
        // listener left from an earlier bind.
        edit.setOnClickListener(showEdit ? v -> {
            Intent intent = new Intent(getHostActivity(), EditProfileActivity.class);
            intent.putExtra("extraProfileEditType", "extraProfileEditTypeCareer");
            if (getHostActivity() != null) {
                getHostActivity().startActivityForResult(intent, 29);
            }
        } : null);

    }

    private void bindInfoRow(View row, int iconRes, int titleRes, String value) {
        bindCareerRow(row, iconRes, titleRes, value, false);
    }

    /**
     * Null and empty lists both show the N/A label; removeAllViews keeps a repeated bind from
     * stacking duplicate tags.
     */
    private void bindTagRow(View row, int iconRes, int titleRes, List<LookupData> values) {
        ImageView icon = row.findViewById(R.id.ivIcon);
        TextView title = row.findViewById(R.id.tvTitle);
        TextView na = row.findViewById(R.id.tvNa);
        ViewGroup flexBox = row.findViewById(R.id.flexBox);

        icon.setImageResource(iconRes);
        title.setText(titleRes);

        // The null check comes first, so size() is never called on a null list.
        if (values == null || values.size() == 0) {
            na.setVisibility(View.VISIBLE);
            flexBox.setVisibility(View.GONE);
            return;
        }

        na.setVisibility(View.GONE);
        flexBox.setVisibility(View.VISIBLE);
        flexBox.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        for (LookupData value : values) {
            // The root of tv_tag must be a TextView for this cast to work. Passing false inflates
            // the tag without attaching it, so addView can add it explicitly.
            TextView tag = (TextView) inflater.inflate(R.layout.tv_tag, flexBox, false);
            // The tag shows LookupData.toString().
            tag.setText(value.toString());
            flexBox.addView(tag);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_career_information;
    }

    @Override
    public void onResume() {

    }

    @Override
    protected void onLoadContent() {

    }

    /**
     * Loads the doctor from the hosting profile fragment or from the activity intent. When it is
     * the logged-in user, the stored profile takes its place, so the user's own latest edits show.
     */
    @Override
    protected void onPrepare() {
        if (host instanceof ProfileFragment3) {
            // The profile from the host must be a DoctorData, or this cast throws.
            doctor = (DoctorData) ((ProfileFragment3) host).getProfileData();
        } else {
            doctor = getHostActivity().getIntent().getParcelableExtra("extraProfileData");
        }

        ProfileData userProfile = AppPreferences.getProfileData();
        // The doctor must have been set by one of the two sources above, because its id is read
        // here.
        if (doctor.getId().equals(userProfile.getId())) {
            // The stored profile must be a DoctorData whenever its id matches the doctor's.
            doctor = (DoctorData) userProfile;
        }

        // The rows are found before they are filled, because populateViews writes into these
        // fields.
        bindViews();
        populateViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Takes the profile that the edit activity returns and rebinds every row with it.
        if (requestCode == 29){
            if (resultCode == Activity.RESULT_OK){
                if (data != null) {
                    // The returned profile replaces the doctor as it is. The stored-profile check
                    // from onPrepare is not repeated here.
                    doctor = data.getParcelableExtra("extraProfileData");
                    populateViews();
                }
            }
        }
    }

    public void populateViews() {

        // Only the owner sees edit icons, and only on the experience row; bindInfoRow always hides
        // them.
        boolean showEdit = doctor.getId().equals(AppPreferences.getProfileData().getId());

        bindCareerRow(
                experienceRow,
                R.drawable.ic_cd_experience,
                R.string.experience,
                formatExperience(doctor.getExperienceYears(), doctor.getExperienceMonths()),
                showEdit
        );

        // Specialities and expertise use the same icon and differ only in title and data.
        bindTagRow(specialitiesRow,
                R.drawable.ic_cd_specialities,
                R.string.specialities,
                doctor.getDoctorSpecialities()
        );

        bindTagRow(expertiseRow,
                R.drawable.ic_cd_specialities,
                R.string.expertise,
                doctor.getAreaOfExpertise()
        );

        bindTagRow(
                hospitalsRow,
                R.drawable.ic_cd_hospital,
                R.string.hospital,
                doctor.getDoctorHospitals()
        );

        bindTagRow(
                qualificationsRow, R.drawable.ic_cd_qualification,
                R.string.qualification,
                doctor.getDoctorQualifications()
        );

        bindTagRow(
                awardsRow,
                R.drawable.ic_cd_awards,
                R.string.awards_and_achievements,
                doctor.getDoctorAwards()
        );

        // bindInfoRow always passes false for edit, so the work address row never shows the edit
        // icon.
        bindInfoRow(
                workAddressRow,
                R.drawable.ic_cd_work_address,
                R.string.work_address,
                doctor.getWorkAddress()
        );

        bindInfoRow(
                workNumberRow,
                R.drawable.ic_cd_phone,
                R.string.work_phone,
                "00000000000"
        );
    }
}
