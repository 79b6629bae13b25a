/*
 * Runs a contact-information profile form: it binds the fields, fills them, and gives back the
 * entered values. The phone number is filled from preferences; in edit-profile mode the other
 * fields are filled from the stored ProfileData. The country and state fields ask the host
 * LocationLookupFragment to load lookup data, which comes back through showCountries and
 * showStates as list dialogs. Each chosen LookupData is kept as the field's tag. onPrepare binds
 * and fills the views, onLoadContent wires the listeners, and onAfterToolbar registers this
 * presenter as the parent section's FieldsProvider. getFields validates the form and builds a
 * patient map in editMode or a doctor map otherwise.
 */
package com.tallevan.sehatkahani.screens;

import android.view.View;

import com.tallevan.sehatkahani.callbacks.FieldsProvider;
import com.tallevan.sehatkahani.components.CustomToolbarView;
import com.tallevan.sehatkahani.components.EditTextBoxView;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.entities.models.PatientData;
import com.tallevan.sehatkahani.entities.models.ProfileData;
import com.tallevan.sehatkahani.fragments.LocationLookupFragment;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.tallevan.sehatkahani.utils.FormValidators;
import com.sehatkahani.corp.app.R;

import app.util.StringUtils;
import app.view.BaseView;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationLookupPresenter extends AbstractProfileFragment implements FieldsProvider {

    private CustomToolbarView toolbar;
    private TextInputLayout emailField;
    private TextInputLayout phoneField;
    private TextInputLayout emergencyPhoneField;
    private TextInputLayout cityField;
    private TextInputLayout addressField;
    private EditTextBoxView countryField;
    private EditTextBoxView stateField;

    public LocationLookupPresenter(BaseView host) {
        super(host);
    }

    /**
     * Returns null when the host is some other view, so every caller checks for null before
     * loading lookups or clearing the cached states.
     */
    private LocationLookupFragment getLocationFragment() {
        if (host instanceof LocationLookupFragment) {
            return (LocationLookupFragment) host;
        }
        return null;
    }

    private void bindViews() {
        toolbar = (CustomToolbarView) findView(R.id.customToolbar);
        emailField = (TextInputLayout) findView(R.id.tilEmail);
        phoneField = (TextInputLayout) findView(R.id.tilPhoneNumber);
        emergencyPhoneField = (TextInputLayout) findView(R.id.tilEmergencyPhoneNumber);
        cityField = (TextInputLayout) findView(R.id.tilCity);
        addressField = (TextInputLayout) findView(R.id.tilAddress);
        countryField = (EditTextBoxView) findView(R.id.etbCountry);
        stateField = (EditTextBoxView) findView(R.id.etbState);

        // This visibility must be set before validateFields runs, because the emergency phone's
        // required check depends on it.
        emergencyPhoneField.setVisibility(editMode ? View.VISIBLE : View.GONE);

    }

    private boolean validateFields() {

        boolean valid = FormValidators.validateRequired(countryField);
        // Each validator is the left operand of &&, so it runs even when valid is already false.
        // For example, if the country is empty, the state check still runs, and the form checks
        // all fields instead of stopping at the first failure.
        valid = FormValidators.validateRequired(stateField) && valid;
        valid = FormValidators.validateRequired(phoneField) && valid;
        // validateRequired skips a hidden field, so the emergency phone is required only in edit
        // mode, where it is shown.
        valid = FormValidators.validateRequired(emergencyPhoneField) && valid;
        valid = FormValidators.validateRequired(emailField) && valid;
        valid = FormValidators.validateRequired(cityField) && valid;
        valid = FormValidators.validateRequired(addressField) && valid;

        valid = FormValidators.validateMinLength(phoneField, 9) && valid;
        // The emergency phone's length check depends on the session role, not on editMode.
        if (SessionManager.getInstance().isPatient()) {
            valid = FormValidators.validateMinLength(emergencyPhoneField, 9) && valid;
        }

        return valid;
    }

    private void fillFields() {

        // This value applies in every mode; in edit-profile mode it is replaced by the profile's
        // own phone a few lines below.
        phoneField.getEditText().setText(AppPreferences.getPhoneNumber());

        if (!isEditProfile())
            return;

        toolbar.setVisibility(View.GONE);

        ProfileData profileData = AppPreferences.getProfileData();

        phoneField.getEditText().setText(profileData.getPhone());

        if (profileData.getCountry() != null) {
            countryField.setValue(StringUtils.orEmpty(profileData.getCountry().toString()));
            // The tag carries the LookupData itself: getFields reads its id and the state click
            // reads its code, so a value is always set together with its tag.
            countryField.setTag(profileData.getCountry());
        }

        if (profileData.getState() != null) {
            stateField.setValue(profileData.getState().toString());
            stateField.setTag(profileData.getState());
        }

        if (profileData.getCity() != null)
            cityField.getEditText().setText(profileData.getCity());

        addressField.getEditText().setText(profileData.getAddress1());

        if (editMode) {
            // The cast relies on the stored profile being a PatientData whenever editMode is set;
            // otherwise it throws ClassCastException.
            PatientData patientData = (PatientData) profileData;
            emergencyPhoneField.getEditText().setText(patientData.getEmergencyPhone());
        }
    }

    public void showCountries(ArrayList<LookupData> allCountries) {

        DialogUtils.showListDialog(getHostActivity(), allCountries, R.string.countries, index -> {

            // Picking the country that is already selected returns early, so the chosen state is
            // kept.
            if (countryField.getTag() != null && countryField.getTag().equals(allCountries.get(index))) {
                return;
            } else {
                countryField.setValue(allCountries.get(index).toString());
                countryField.setTag(allCountries.get(index));

                // A new country clears the state's value, its tag and the fragment's cached list,
                // so the next state click loads states for the new country's code.
                stateField.setValue(null);
                stateField.setTag(null);
                if (getLocationFragment() != null)
                    getLocationFragment().states = null;

            }

        });
    }

    public void showStates(ArrayList<LookupData> allStates) {

        DialogUtils.showListDialog(getHostActivity(), allStates, R.string.states, index -> {
            // Comparing display strings skips rewriting a state that is already selected.
            if (!stateField.getValueForValidator().equals(allStates.get(index).toString())) {
                stateField.setValue(allStates.get(index).toString());
                stateField.setTag(allStates.get(index));
            }
        });
    }

    @Override
    public HashMap<String, String> getFields() {

        // Returns null when any check fails. Both maps take the ids from the country and state
        // tags; only the patient map includes the emergency phone.
        if (validateFields()) {
            return editMode ? ProfileData.createContactInfoPatientMap(((LookupData) countryField.getTag()).getId(),
                    ((LookupData) stateField.getTag()).getId(),
                    phoneField.getValueForValidator(), emergencyPhoneField.getValueForValidator(),
                    cityField.getValueForValidator(), addressField.getValueForValidator()) :
                    ProfileData.createContactInfoDoctorMap(((LookupData) countryField.getTag()).getId(),
                            ((LookupData) stateField.getTag()).getId(),
                            phoneField.getValueForValidator(),
                            cityField.getValueForValidator(), addressField.getValueForValidator());
        } else
            return null;

    }

    @Override
    protected void onPrepare() {

        // Binding must come first, since fillFields and the email line write into these fields.
        bindViews();
        fillFields();
        // The email is written with two leading spaces, or as just those spaces when the session
        // has no user data.
        emailField.getEditText().setText("  " + (SessionManager.getInstance().getUserData() == null ? "" : SessionManager.getInstance().getUserData().get("email")));
    }

    @Override
    protected void onAfterToolbar() {
        super.onAfterToolbar();

        if (getParentSection() != null) {
            // Lets the parent section pull this form's values through getFields.
            getParentSection().setFields(this);
        }
    }

    @Override
    protected void onLoadContent() {

        toolbar.setOnBackPressListener(v -> {
            // Going back only moves to the previous page when the host activity's presenter is a
            // ProfileOnboardingFragment.
            if (getHostActivity() != null && getHostActivity().presenter instanceof ProfileOnboardingFragment) {
                ((ProfileOnboardingFragment) getHostActivity().presenter).goToPreviousPage();
            }
        });

        countryField.setOnClickListener(v -> {
            if (getLocationFragment() != null)
                getLocationFragment().loadCountries();
        });

        stateField.setOnClickListener(v -> {

            if (getLocationFragment() == null)
                return;

            // States are loaded by the selected country's code, so without a country tag the click
            // only shows a toast.
            if (countryField.getTag() == null) {
                showShortToast(R.string.select_country_first);
                return;
            }

            getLocationFragment().loadStates(((LookupData) countryField.getTag()).getCode());
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_contact_information_profile_fragment;
    }
}
