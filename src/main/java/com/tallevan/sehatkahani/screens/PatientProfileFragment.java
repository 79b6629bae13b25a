/*
 * Fills the patient profile screen from getPatientProfile: refreshContent sets the identity fields
 * (employee id, CNIC, email, emergency phone) and then bindProfileDetails fills the blood group,
 * age, gender, marital status, weight and height info boxes. Each info box is a layout whose icon,
 * title and value are set by bindInfoBoxText, which shows the NA string for a null value.
 * setupContent looks up the identity views and refreshContent dereferences them, so setupContent
 * has to run first.
 */
package com.tallevan.sehatkahani.screens;

import android.view.View;
import android.widget.ImageView;

import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.entities.models.PatientData;
import com.tallevan.sehatkahani.utils.UnitConverter;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.view.BaseView;

public class PatientProfileFragment extends BaseProfileFragment {

    private TextView cnicView;
    private TextView employeeIdView;
    private TextView emailView;
    private TextView emergencyPhoneTitleView;
    private TextView emergencyPhoneView;

    public PatientProfileFragment(BaseView host) {
        super(host);
    }

    /**
     * Only the exact strings Male and Female get their own icon; null, empty or any other value
     * gets the other icon.
     */
    private int getGenderIcon(String gender) {
        if (gender != null) {
            switch (gender) {
                case "Male":
                    return R.drawable.ic_gender_male_16;
                case "Female":
                    return R.drawable.ic_gender_female_16;
            }
        }
        return R.drawable.ic_gender_other_16;
    }

    private void bindProfileDetails() {
        PatientData patientData = getPatientProfile();

        // blood group
        View bloodGroup = findView(R.id.iBloodGroup);
        bindInfoBox(bloodGroup, R.drawable.ic_blood_group, R.string.blood_group, patientData.getBloodGroup());

        // age
        View age = findView(R.id.iAge);
        bindInfoBoxText(age, R.drawable.ic_age, R.string.age, patientData.getAgeFormat());

        // A null gender becomes an empty string so getGenderIcon picks the other icon.
        String gen = (patientData.getGender() == null) ? "" : patientData.getGender().toString();

        // gender
        View gender = findView(R.id.iGender);
        bindInfoBox(gender, getGenderIcon(gen), R.string.gender, patientData.getGender());

        // marital status
        LookupData maritalStatus = (patientData.getMaritalStatus() == null) ? null : patientData.getMaritalStatus();
        View maritalStatusView = findView(R.id.iMaritalStatus);
        bindInfoBox(maritalStatusView, R.drawable.ic_marital_status, R.string.marital_status, maritalStatus);

        // weight
        View weightView = findView(R.id.iWeight);
        // Formats the whole-number weight with the d_kg resource; a null weight passes null so the
        // box shows NA.
        String weight = (patientData.getWeightInt() != null) ? String.format(getString2(R.string.d_kg), patientData.getWeightInt()) : null;
        bindInfoBoxText(weightView, R.drawable.ic_weight, R.string.weight, weight);

        // height
        if (patientData.getHeight() != null) {
            int feet = UnitConverter.centimetersToFeet(patientData.getHeight());
            // The inches are what remains after taking away the whole feet converted back to
            // inches, and the text joins feet, an apostrophe and inches, for example 5'7.
            int inches = UnitConverter.centimetersToInches(patientData.getHeight()) - UnitConverter.feetToInches(feet);
            View heightView = findView(R.id.iHeight);
            bindInfoBoxText(heightView, R.drawable.ic_height, R.string.height, feet + "'" + inches);
        }
        else {
            View heightView = findView(R.id.iHeight);
            bindInfoBoxText(heightView, R.drawable.ic_height,R.string.height, getString2(R.string.na));
        }
    }

    private void bindInfoBox(View parent, int icon, int title, LookupData value) {
        // LookupData values are shown through their toString; null stays null so bindInfoBoxText
        // shows NA.
        String text = (value == null) ? null : value.toString();
        bindInfoBoxText(parent, icon, title, text);
    }

    private void bindInfoBoxText(View parent, int icon, int title, String value) {
        // A missing box view is skipped; otherwise the box must contain ivBoxIcon, tvBoxTitle and
        // tvBoxValue.
        if (parent != null) {
            ImageView iconView = parent.findViewById(R.id.ivBoxIcon);
            iconView.setImageResource(icon);

            TextView titleView = parent.findViewById(R.id.tvBoxTitle);
            titleView.setText(title);

            TextView valueView = parent.findViewById(R.id.tvBoxValue);
            valueView.setText((value == null) ? getString2(R.string.na) : value);
        }
    }

    @Override
    protected void setupContent() {
        // CNIC.
        cnicView = (TextView) findView(R.id.tvCNIC);

        employeeIdView = (TextView) findView(R.id.tvEmployeeId);

        // Email
        emailView = (TextView) findView(R.id.tvProfileEmail);

        emergencyPhoneTitleView = (TextView) findView(R.id.tvTitleEmergencyPhoneNumber);
        emergencyPhoneView = (TextView) findView(R.id.tvEmergencyPhoneNumber);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_view_profile_patient_fragment;
    }

    @Override
    protected void onLoadContent() {
    }

    @Override
    protected void refreshContent() {
        // All identity views are made visible on every refresh before their text is set.
        cnicView.setVisibility(View.VISIBLE);
        employeeIdView.setVisibility(View.VISIBLE);
        emailView.setVisibility(View.VISIBLE);
        emergencyPhoneTitleView.setVisibility(View.VISIBLE);
        emergencyPhoneView.setVisibility(View.VISIBLE);

        PatientData patientData = getPatientProfile();

        // Employee ID.
        employeeIdView.setText(String.format(getString2(R.string.employee_id_s), patientData.getEmployeeId()));

        // The label comes from the view's tag, followed by the CNIC or three dashes when it is
        // null.
        cnicView.setText(String.format("%s %s", cnicView.getTag(), (patientData.getNic() == null) ? "---" : patientData.getNic()));

        // Email
        emailView.setText(patientData.getEmail());

        emergencyPhoneView.setText(patientData.getEmergencyPhone());

        bindProfileDetails();
    }
}
