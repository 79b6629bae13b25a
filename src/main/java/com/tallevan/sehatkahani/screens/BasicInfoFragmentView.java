/*
 * Drives the basic-information profile form: it binds the fields, fills them first from session
 * attributes and then from the saved profile, and turns the entries into a request map. One layout
 * serves two forms chosen by editMode: when set, the patient fields (height, weight, blood group,
 * company, employee ID, NIC) are shown and the saved profile is read as PatientData; otherwise the
 * PMDC field is shown and the profile is read as DoctorData. Lookup lists are fetched through the
 * hosting BasicInfoFragment and return through the show...Picker methods, which keep the chosen
 * object as the field's tag. The click handlers set in onLoadContent use the views bound in
 * onPrepare.
 */
package com.tallevan.sehatkahani.screens;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallevan.sehatkahani.components.EditTextBoxView;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.callbacks.FormParamsProvider;
import com.tallevan.sehatkahani.entities.models.CompanyData;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.entities.models.PatientData;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.fragments.BasicInfoFragment;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.tasks.Logger;
import com.tallevan.sehatkahani.tasks.PhotoPicker;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.CircleTransform;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.tallevan.sehatkahani.utils.FormValidators;
import com.tallevan.sehatkahani.utils.UnitConverter;
import com.sehatkahani.corp.app.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.view.BaseView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class BasicInfoFragmentView extends AbstractProfileFragment implements PhotoPicker.Listener, FormParamsProvider {

    // View
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout dateOfBirthLayout;
    private ImageView profileImage;
    private EditTextBoxView heightFeetBox;
    private EditTextBoxView heightInchesBox;
    private EditTextBoxView weightBox;
    private EditTextBoxView genderBox;
    private TextInputLayout nicLayout;
    private EditTextBoxView bloodGroupBox;
    private EditTextBoxView maritalStatusBox;
    private TextInputLayout companyLayout;
    private TextInputLayout pmdcLayout;
    private TextInputLayout employeeIdLayout;
    private TextView noteLabel;
    private TextView introTitle;
    private LinearLayout bloodGroupWeightLayout;
    private LinearLayout heightLayout;


    // Misc.
    HashMap<String, String> userAttributes;

    public BasicInfoFragmentView(BaseView host) {
        super(host);
    }

    /**
     * Returns the host as a BasicInfoFragment, or null for any other kind of host; every caller
     * checks for null, so with another host the pickers and option loading simply do nothing.
     */
    private BasicInfoFragment getProfileFragment(){
        if (host instanceof BasicInfoFragment){
            return (BasicInfoFragment)host;
        }else{
            return null;
        }
    }

    /**
     * Combines the two height boxes into centimetres, returning null only when both are empty;
     * otherwise an empty box counts as zero. For 5 ft 7 in: 5 × 30.48 = 152.4, plus 7 × 2.54 =
     * 17.78, giving about 170.18. The boxes are filled by the pickers or populateFields, so they
     * hold whole numbers.
     */
    private Float calculateHeightCm(){
        Long feet = null, inches = null;
        if (!heightFeetBox.getValueForValidator().isEmpty()){
            feet = Long.parseLong(heightFeetBox.getValueForValidator());
        }
        if (!heightInchesBox.getValueForValidator().isEmpty()){
            inches = Long.parseLong(heightInchesBox.getValueForValidator());
        }
        if (feet == null && inches == null){
            return null;
        }else{
            float cm = 0f;
            if (feet != null){
                cm += feet * 30.48f;
            }
            if (inches != null){
                cm += inches * 2.54f;
            }
            return cm;
        }
    }

    private void bindViews(){
        firstNameLayout = findView(R.id.tilFirstName);
        lastNameLayout = findView(R.id.tilLastName);
        dateOfBirthLayout = findView(R.id.tilDateOfBirth);
        introTitle = findView(R.id.tvIntoTitle);
        profileImage = findView(R.id.ivProfilePic);
        heightFeetBox = findView(R.id.etbHeightFeet);
        heightInchesBox = findView(R.id.etbHeightInches);
        weightBox = findView(R.id.etbWeight);
        genderBox = findView(R.id.etbGender);
        nicLayout = findView(R.id.tilNIC);
        bloodGroupBox = findView(R.id.etbBloodGroup);
        maritalStatusBox = findView(R.id.etbMaritalStatus);
        companyLayout = findView(R.id.tilCompanyName);
        pmdcLayout = findView(R.id.tilPMDCNo);
        employeeIdLayout = findView(R.id.tilEmployeeID);
        noteLabel = findView(R.id.lblNoteCompanyPmdc);
        bloodGroupWeightLayout = findView(R.id.llBloodGroupWeight);
        heightLayout = findView(R.id.llHeight);

        // Prefills names, PMDC number and employee ID from the signed-in user's session
        // attributes, which selectSavedCompany also reads later; with no attributes these fields
        // stay empty, and populateFields, which runs afterwards, replaces them from the saved
        // profile when editing.
        userAttributes = SessionManager.getInstance().getUserData();
        if(userAttributes==null){
            return;
        }

        firstNameLayout.getEditText().setText(userAttributes.get("given_name"));
        lastNameLayout.getEditText().setText(userAttributes.get("family_name"));
        pmdcLayout.getEditText().setText(userAttributes.get("custom:PMDCLicenseNo"));
        employeeIdLayout.getEditText().setText(userAttributes.get("custom:employeeId"));
    }

    /**
     * Runs every validator rather than stopping at the first failure, counts the failures in
     * valid, and returns true only when the count is zero. The height-feet box counts as a failure
     * only when editMode is set, and weight is passed to validateMaxAge with a limit of 500.
     */
    private boolean validateForm() {
        int valid = 0;

        if (!FormValidators.validateRequired(firstNameLayout)) {
            valid++;
        }

        if (!FormValidators.validateRequired(lastNameLayout)) {
            valid++;
        }

        if (!FormValidators.validateRequired(dateOfBirthLayout)) {
            valid++;
        }

        if (!FormValidators.validateRequired(heightFeetBox) && editMode) {
            valid++;
        }

        if (!FormValidators.validateRequired(genderBox)) {
            valid++;
        }

        if (!FormValidators.validateRequired(genderBox)) {
            valid++;
        }

        if (!FormValidators.validateRequired(bloodGroupBox)) {
            valid++;
        }

        if (!FormValidators.validateRequired(maritalStatusBox)) {
            valid++;
        }

        if (!FormValidators.validateNic(nicLayout)) {
            valid++;
        }

        // validateRequired skips a hidden field, so each of these is required only in the mode
        // where updateVisibility shows it.
        if (!FormValidators.validateRequired(employeeIdLayout)) {
            valid++;
        }

        if (!FormValidators.validateRequired(pmdcLayout)) {
            valid++;
        }

        if (!FormValidators.validateRequired(companyLayout)) {
            valid++;
        }

        if (!FormValidators.validateMaxAge(weightBox, 500)) {
            valid++;
        }

        return valid == 0;
    }

    /**
     * Only runs for an existing profile. A missing birth date leaves only the date field empty.
     */
    private void populateFields(){
        if (!isEditProfile()){
            return;
        }

        // Reads the profile saved in preferences; with none saved, the form keeps its session
        // prefills.
        ProfileData profileData = AppPreferences.getProfileData();
        if (profileData == null){
            return;
        }

        // Image
        if (!TextUtils.isEmpty(profileData.getProfileImage())){
            // An empty-string tag marks the picture as loaded from the saved profile: the click
            // handler treats any non-null tag as a picture being set, and getParams sends a photo
            // removal only when the tag is null.
            profileImage.setTag("");
            profileImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RequestCreator creator = Picasso.get().load(profileData.getProfileImage());
            creator.transform(new CircleTransform())
                    .placeholder(R.drawable.ic_placeholder)
                    .into(profileImage);
            profileImage.setBackground(null);
        }

        introTitle.setVisibility(View.GONE);

        // First and last name
        firstNameLayout.getEditText().setText(profileData.getFirstName());
        lastNameLayout.getEditText().setText(profileData.getLastName());

        // Date of birth
        if (profileData.getDateOfBirth() != null){
            Date dateOfBirth = profileData.getDateOfBirth();
            Calendar c = Calendar.getInstance();
            c.setTime(dateOfBirth);
            // The plain tag holds the date as year-month-day with a 1-based month and no zero
            // padding, which getParams sends as is; the keyed tags keep Calendar's 0-based month
            // for reopening the date picker. For 5 March 1990 the tag is "1990-3-5" and the month
            // key holds 2.
            dateOfBirthLayout.setTag(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
            dateOfBirthLayout.getEditText().setText(new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(dateOfBirth));
            dateOfBirthLayout.setTag(R.string.year, c.get(Calendar.YEAR));
            dateOfBirthLayout.setTag(R.string.month, c.get(Calendar.MONTH));
            dateOfBirthLayout.setTag(R.string.day, c.get(Calendar.DAY_OF_MONTH));
        }

        // Gender
        if (profileData.getGender() != null) {
            // Each lookup field keeps its display text as the value and the lookup object as the
            // tag; getParams reads the id from the tag, not from the text.
            genderBox.setValue(profileData.getGender().toString());
            genderBox.setTag(profileData.getGender());
        }

        // Marital status
        if (profileData.getMaritalStatus() != null) {
            maritalStatusBox.setValue(profileData.getMaritalStatus().toString());
            maritalStatusBox.setTag(profileData.getMaritalStatus());
        }

        // Patient details
        if (editMode) {
            // In editMode the saved profile is cast to PatientData, otherwise to DoctorData, so
            // the mode has to match the kind of profile that was saved.
            PatientData detail = (PatientData) profileData;

            // Company
            companyLayout.setTag(detail.getCompany());
            // The company object goes into the tag so getParams can send its id; the text is for
            // display only.
            companyLayout.getEditText().setText(detail.getCompany().toString());

            // Employee ID
            employeeIdLayout.getEditText().setText(detail.getEmployeeId());

            // Blood group
            if (detail.getBloodGroup() != null) {
                bloodGroupBox.setValue(detail.getBloodGroup().toString());
                bloodGroupBox.setTag(detail.getBloodGroup());
            }

            // Weight
            weightBox.setValue(detail.getWeight() != null ? String.valueOf(detail.getWeightInt()) : null);

            if (detail.getHeight() != null) {
                // Splits the saved centimetres into whole feet plus leftover inches by subtracting
                // the feet, converted back to inches, from the total inches.
                int heightFeet = UnitConverter.centimetersToFeet(detail.getHeight());
                int heightInches = UnitConverter.centimetersToInches(detail.getHeight()) - UnitConverter.feetToInches(heightFeet);
                heightFeetBox.setValue(String.valueOf(heightFeet));
                heightInchesBox.setValue(String.valueOf(heightInches));
            }

            // The note shown under the form differs by mode and is made visible for both.
            noteLabel.setText(getString2(R.string.notes_employee_id_company_change));
            nicLayout.getEditText().setText(profileData.getNic() != null ? profileData.getNic() : "");
        } else {
            DoctorData detail = (DoctorData) profileData;
            pmdcLayout.getEditText().setText(detail.getPmdcLicense());
            noteLabel.setText(getString2(R.string.notes_pmdc_license_change));
        }
        noteLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the patient-only fields in editMode and the PMDC field otherwise; because
     * validateRequired skips hidden fields, this decides which fields validateForm will require.
     */
    private void updateVisibility(){
        bloodGroupWeightLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        heightLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        pmdcLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);
        employeeIdLayout.setVisibility(editMode? View.VISIBLE : View.GONE);
        bloodGroupBox.setVisibility(editMode? View.VISIBLE : View.GONE);
        companyLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        weightBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        nicLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRemove() {
        // Returns the picture to its empty camera state; with the tag cleared, the click handler
        // reports that no picture is set and getParams sends a photo removal. The parent section's
        // file is cleared as well.
        profileImage.setScaleType(ImageView.ScaleType.CENTER);
        profileImage.setImageResource(R.drawable.ic_camera_20);
        profileImage.setTag(null);
        profileImage.setBackgroundResource(R.drawable.s_oval_gray_transparent);
        if (getParentSection() != null) {
            getParentSection().setFile(null);
        }
    }

    @Override
    public HashMap<String, String> getParams() {
        // Returns null when validation fails, otherwise the map built for the current mode. Gender
        // and marital status tags are cast without a null check; the pickers and populateFields
        // always set them together with their text. Optional patient values (blood group, company,
        // weight, NIC, height) become null when empty.
        if (validateForm()) {
            HashMap<String, String> params;
            if (editMode) {
                params = ProfileData.createBasicInfoPatientMap(
                        firstNameLayout.getValueForValidator(),
                        lastNameLayout.getValueForValidator(),
                        dateOfBirthLayout.getTag().toString(),
                        calculateHeightCm(),
                        ((LookupData) genderBox.getTag()).getId(),
                        bloodGroupBox.getTag() == null ? null : ((LookupData) bloodGroupBox.getTag()).getId(),
                        ((LookupData) maritalStatusBox.getTag()).getId(),
                        employeeIdLayout.getValueForValidator(),
                        companyLayout.getTag() == null ? null : ((CompanyData) companyLayout.getTag()).getId(),
                        weightBox.getValueForValidator().isEmpty() ? null : Long.parseLong(weightBox.getValueForValidator()),
                        nicLayout.getValueForValidator().isEmpty() ? null : nicLayout.getText(),
                        isEditProfile()
                );
            } else {
                params = ProfileData.createBasicInfoDoctorMap(
                        firstNameLayout.getValueForValidator(),
                        lastNameLayout.getValueForValidator(),
                        dateOfBirthLayout.getTag().toString(),
                        ((LookupData) genderBox.getTag()).getId(),
                        ((LookupData) maritalStatusBox.getTag()).getId(),
                        pmdcLayout.getValueForValidator()
                );
            }

            // The string "null" is sent as photo only when editing a profile whose saved copy has
            // an image and the picture tag is null, which is the state onRemove leaves; a newly
            // picked file goes to the parent section instead.
            if(isEditProfile() && AppPreferences.getProfileData().getProfileImage()!=null && profileImage.getTag()==null){
                params.put("photo", "null");
            }

            return params;
        }
        return null;
    }

    public void showBloodGroupPicker(final ArrayList<LookupData> bloodGroups) {
        // Each picker callback receives an index into the same list that was shown, and stores
        // both the item's text and the item itself.
        DialogUtils.showListDialog(getHostActivity(), bloodGroups, R.string.blood_groups, index -> {
            bloodGroupBox.setValue(bloodGroups.get(index).toString());
            bloodGroupBox.setTag(bloodGroups.get(index));
        });
    }

    public void showCompanyPicker(final ArrayList<CompanyData> companies) {
        DialogUtils.showSearchableListDialog(getHostActivity(), companies, R.string.company_names, index -> {
            CompanyData currentCompany=companies.get(index);
            // Picking a company whose name differs from the current text clears the employee ID;
            // picking the same company again keeps it.
            if(!companyLayout.getValueForValidator().equals(currentCompany.toString())){
                employeeIdLayout.getEditText().setText(null);
            }
            companyLayout.getEditText().setText(currentCompany.toString());
            companyLayout.setTag(companies.get(index));
        });
    }

    /**
     * Selects the company whose id, as a string, equals the session attribute custom:companyId;
     * the first match wins, and with no match the field is left as it was. It relies on
     * userAttributes having been set by bindViews.
     */
    public void selectSavedCompany(final ArrayList<CompanyData> companies) {
        for(CompanyData company : companies){
            if(String.valueOf(company.getId()).equals(userAttributes.get("custom:companyId"))){
                companyLayout.getEditText().setText(company.getName());
                companyLayout.setTag(company);
                break;
            }
        }
    }

    public void showGenderPicker(final ArrayList<LookupData> genders) {
        DialogUtils.showListDialog(getHostActivity(), genders, R.string.genders, index -> {
            genderBox.setValue(genders.get(index).toString());
            genderBox.setTag(genders.get(index));
        });
    }

    public void showMaritalStatusPicker(final ArrayList<LookupData> maritalStatus) {
        DialogUtils.showListDialog(getHostActivity(), maritalStatus, R.string.marital_statuses, index -> {
            maritalStatusBox.setValue(maritalStatus.get(index).toString());
            maritalStatusBox.setTag(maritalStatus.get(index));
        });
    }

    @Override
    public void onImageSelected(File croppedFile) {
        // Drops Picasso's cached image for this file before loading it, so a new crop written to
        // the same file is not shown from the cache. The File tag marks a picture as present, and
        // the parent section receives the file for upload.
        Picasso.get().invalidate(croppedFile);
        RequestCreator creator=Picasso.get().load(croppedFile);
        creator.transform(new CircleTransform()).into(profileImage);
        profileImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        profileImage.setTag(croppedFile);
        profileImage.setBackground(null);
        if (getParentSection() != null) {
            getParentSection().setFile(croppedFile);
        }
    }

    @Override
    protected void onPrepare() {
        // Binding comes first because every later step uses the views. Company options load only
        // in editMode, where the company field is shown, and populateFields runs last so the saved
        // profile overrides the session prefills from bindViews.
        bindViews();
        updateVisibility();
        if (editMode && getProfileFragment() != null) {
            getProfileFragment().loadCompanyOptions();
        }
        populateFields();
    }

    @Override
    protected void onAfterToolbar() {
        super.onAfterToolbar();
        // Registers this view as the parent section's FormParamsProvider, so the section gets the
        // request map through getParams.
        if (getParentSection() != null) {
            getParentSection().setFormParams(this);
        }
    }

    @Override
    protected void onLoadContent() {

        profileImage.setOnClickListener(v -> {
            if (getProfileFragment() != null) {
                // Tells the fragment whether a picture is currently set; any tag counts, whether
                // it is the empty string from a saved image or a picked File.
                getProfileFragment().setPickerEnabled(profileImage.getTag() != null);
            }
        });

        maritalStatusBox.setOnClickListener(v -> {
            if (getProfileFragment() != null) {
                getProfileFragment().loadMaritalStatuses();
            }
        });

        bloodGroupBox.setOnClickListener(v -> {
            if (getProfileFragment() != null) {
                getProfileFragment().loadBloodGroups();
            }
        });

        genderBox.setOnClickListener(v -> {
            if (getProfileFragment() != null) {
                getProfileFragment().loadGenders();
            }
        });

        companyLayout.setOnClickListener(v -> {
            if (getProfileFragment() != null) {
                getProfileFragment().loadCompanies();
            }
        });

        dateOfBirthLayout.setOnClickListener(v -> {
            // Opens at the last chosen or loaded date, or at today when none is set; setMaxDate
            // below caps the picker at today, so a future birth date cannot be chosen.
            Calendar cal = Calendar.getInstance();
            if (dateOfBirthLayout.getTag() != null) {
                cal.set(Calendar.YEAR, (int) dateOfBirthLayout.getTag(R.string.year));
                cal.set(Calendar.MONTH, (int) dateOfBirthLayout.getTag(R.string.month));
                cal.set(Calendar.DAY_OF_MONTH, (int) dateOfBirthLayout.getTag(R.string.day));
            }
            DatePickerDialog dialog = new DatePickerDialog(getHostActivity(), (datePicker, year, month, day) -> {
                try {
                    // Stores the same tags as populateFields: the 1-based month string for
                    // getParams, then the keyed year, month and day with the picker's 0-based
                    // month. The string is parsed back only to format the display text, for
                    // example "March 05, 1990" in an English locale; on a parse failure the error
                    // is logged and the display text and keyed tags stay unchanged.
                    dateOfBirthLayout.setTag(year + "-" + (month + 1) + "-" + day);
                    Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateOfBirthLayout.getTag().toString());
                    dateOfBirthLayout.getEditText().setText(new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(d));
                    dateOfBirthLayout.setTag(R.string.year, year);
                    dateOfBirthLayout.setTag(R.string.month, month);
                    dateOfBirthLayout.setTag(R.string.day, day);
                } catch (ParseException p) {
                    Logger.getInstance().logError("BasicInfoProFragView", p.getMessage());
                }
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            dialog.show();
        });

        // Feet choices run from 0 to 15 and inch choices from 0 to 11, so the inches never add up
        // to a full foot.
        final ArrayList<String> feet = new ArrayList<>();
        for (int f = 0; f < 16; f++) {
            feet.add(String.valueOf(f));
        }

        final ArrayList<String> inches = new ArrayList<>();
        for (int f = 0; f < 12; f++) {
            inches.add(String.valueOf(f));
        }

        heightFeetBox.setOnClickListener(v -> DialogUtils.showListDialog(getHostActivity(), feet, R.string.feet, index -> heightFeetBox.setValue(feet.get(index))));

        heightInchesBox.setOnClickListener(v -> DialogUtils.showListDialog(getHostActivity(), inches, R.string.inches, index -> heightInchesBox.setValue(inches.get(index))));

    }


    @Override
    protected int getLayoutId() {
        return R.layout.view_basic_information_profile_fragment;
    }
}
