/*
 * Collects a patient's profile fields and hands them to a host that is a ProfileFragment.
 * onPrepare looks up the inputs, and onLoadContent then wires the submit button and five picker
 * labels to onClick, so onPrepare must run first. Submit reads every text field and, for each
 * picker, the id of the LookupData held as that label's tag, then passes the built map to the
 * host's applyFilters. Tapping a picker label asks the host to load that lookup list.
 */
package com.tallevan.sehatkahani.screens;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.fragments.ProfileFragment;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

import java.util.ArrayList;

public class PatientProfileFormFragment extends BaseFragment implements View.OnClickListener {
	private EditText firstNameField;
	private EditText lastNameField;
	private TextView maritalStatusView;
	private TextView dateOfBirthView;
	private TextView bloodGroupView;
	private EditText weightField;
	private EditText employeeIdField;
	private EditText phoneNumberField;
	private EditText emergencyPhoneField;
	private TextView genderView;
	private TextView countryView;
	private TextView stateView;
	private EditText cityField;
	private EditText addressField;
	
	public PatientProfileFormFragment(BaseView host) {
		super(host);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_profile;
	}
	
	@Override
	protected void onPrepare() {
		findViews();
	}
	
	@Override
	protected void onLoadContent() {
		findView(R.id.btnSubmit).setOnClickListener(this);
		maritalStatusView.setOnClickListener(this);
		bloodGroupView.setOnClickListener(this);
		genderView.setOnClickListener(this);
		countryView.setOnClickListener(this);
		stateView.setOnClickListener(this);
	}
	
	/**
	 * Returns null for any other host type, which makes onClick ignore every click.
	 */
	private ProfileFragment getProfileFragment() {
		if(host != null && host instanceof ProfileFragment) {
			return (ProfileFragment) host;
		} else
			return null;
	}
	
	private void findViews() {
		firstNameField = findView(R.id.etFirstName);
		lastNameField = findView(R.id.etLastName);
		weightField = findView(R.id.etWeight);
		EditText heightFeetField = findView(R.id.etHeightFeet);
		EditText heightInchField = findView(R.id.etHeightInch);
		employeeIdField = findView(R.id.etEmployeeId);
		phoneNumberField = findView(R.id.etPhoneNumber);
		emergencyPhoneField = findView(R.id.etEmergencyPhoneNumber);
		cityField = findView(R.id.etCity);
		addressField = findView(R.id.etAddress);
		
		maritalStatusView = findView(R.id.tvMaritalStatus);
		dateOfBirthView = findView(R.id.tvDateOfBirth);
		bloodGroupView = findView(R.id.tvBloodGroup);
		genderView = findView(R.id.tvGender);
		countryView = findView(R.id.tvCountry);
		stateView = findView(R.id.tvState);
	}
	
	@Override
	public void onClick(View v) {
		// Without a ProfileFragment host there is nothing to forward to, so every click is
		// dropped.
		if(getProfileFragment() == null) return;
		switch (v.getId()) {
			case R.id.btnSubmit:
				// Arguments follow createPatientProfileMap's parameter order. Date of birth is
				// sent as the label's displayed text, and each picker sends its tag's id, or null
				// when nothing has been picked yet.
				getProfileFragment().applyFilters(ProfileData.createPatientProfileMap(
						firstNameField.getText().toString(),
						lastNameField.getText().toString(),
						phoneNumberField.getText().toString(),
						emergencyPhoneField.getText().toString(),
						dateOfBirthView.getText().toString(),
						cityField.getText().toString(),
						addressField.getText().toString(),
						null,
						employeeIdField.getText().toString(),
						weightField.getText().toString(),
						countryView.getTag() == null ? null : ((LookupData) countryView.getTag()).getId(),
						stateView.getTag() == null ? null : ((LookupData) stateView.getTag()).getId(),
						genderView.getTag() == null ? null : ((LookupData) genderView.getTag()).getId(),
						maritalStatusView.getTag() == null ? null : ((LookupData) maritalStatusView.getTag()).getId(),
						bloodGroupView.getTag() == null ? null : ((LookupData) bloodGroupView.getTag()).getId()));
				break;
			case R.id.tvMaritalStatus:
				getProfileFragment().loadMaritalStatuses();
				break;
			case R.id.tvBloodGroup:
				getProfileFragment().loadBloodGroups();
				break;
			case R.id.tvGender:
				getProfileFragment().loadGenders();
				break;
			case R.id.tvCountry:
				getProfileFragment().loadCountries();
				break;
			// States depend on the chosen country, and loadStates gets the country's code rather
			// than its id; with no country tag a toast asks for a country first.
			case R.id.tvState:
				if(countryView.getTag() != null)
					getProfileFragment().loadStates(((LookupData) countryView.getTag()).getCode());
				else
					showShortToast("Select country first");
				break;
		}
	}
	
	public void onMaritalStatusesLoaded(ArrayList<LookupData> maritalStatuses) {
	
	}
	
	public void onBloodGroupsLoaded(ArrayList<LookupData> bloodGroups) {
	
	}
	
	public void onGendersLoaded(ArrayList<LookupData> genders) {
	
	}
	
	public void onCountriesLoaded(ArrayList<LookupData> countries) {
	
	}
	
	public void onStatesLoaded(ArrayList<LookupData> states) {
	
	}
}
