/*
 * Shows and saves account settings for a SettingsFragment host, with a layout that depends on
 * whether the session user is a patient. Patients see the mute switch and a language spinner.
 * Doctors also get the instant-consultation switch and an appointment-time radio group, while
 * their language section is hidden. onPrepare binds the views and asks the host to load the role's
 * settings, which come back through populateSettings or setMuteNotificationSwitch. onLoadContent
 * wires the radio group, spinner and buttons, and the update button sends the current values to
 * the host's role-specific update call.
 */
package com.tallevan.sehatkahani.screens;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.tallevan.sehatkahani.activities.ChangePasswordActivity;
import com.tallevan.sehatkahani.entities.models.DoctorData;
import com.tallevan.sehatkahani.fragments.SettingsFragment;
import com.tallevan.sehatkahani.session.SessionManager;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;

public class SettingsScreen extends BaseFragment {

    private Switch instantConsultationSwitch, muteNotificationSwitch;
    private RadioGroup appointmentTimeGroup;
    private CardView instantConsultationLayout, appointmentTimeLayout;
    /**
     * Zero-based index of the checked appointment-time button, while the host works with values
     * starting at 1. It stays null until populateSettings or a radio check sets it; if it is still
     * null at save, the unboxing throws and the catch shows the error toast.
     */
    private Integer selectedTimeIndex;
    private View resetPasswordView;
    private Button updateButton;
    private Spinner languageSpinner;

    public SettingsScreen(BaseView host) {
        super(host);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_settings_fragment;
    }

    private void bindViews() {
        if (SessionManager.getInstance().isPatient()) {
            hideInstantConsultationOptions();
        } else {
            // Only doctors bind these. For patients the instant switch and radio group stay null,
            // so the doctor-only paths must not run for them.
            instantConsultationSwitch = (Switch) rootView.findViewById(R.id.instant_consultation_switch);
            muteNotificationSwitch = (Switch) rootView.findViewById(R.id.mute_notification);
            appointmentTimeGroup = (RadioGroup) rootView.findViewById(R.id.appointment_time_group);
        }
        updateButton = (Button) rootView.findViewById(R.id.btnUpdate);
        resetPasswordView = rootView.findViewById(R.id.relResetPassword);
        languageSpinner = (Spinner) rootView.findViewById(R.id.lang_spinner);
        String lang = ((SettingsFragment) host).getSavedLanguage();
        // Selects the saved language by its position in the spinner's adapter, which is cast to
        // ArrayAdapter<String>.
        languageSpinner.setSelection(((ArrayAdapter<String>) languageSpinner.getAdapter()).getPosition(lang));
    }

    private void openChangePassword() {
        Intent intent = new Intent(((SettingsFragment) host).getActivity(), ChangePasswordActivity.class);
        intent.putExtra("isComingFromSettings", true);
        getHostActivity().startActivity(intent);
    }

    /**
     * Besides hiding the doctor cards, binds the mute switch, which the patient save path reads.
     */
    private void hideInstantConsultationOptions() {
        instantConsultationLayout = (CardView) rootView.findViewById(R.id.layout_instant_consultation);
        appointmentTimeLayout = (CardView) rootView.findViewById(R.id.layout_appoint_time);
        muteNotificationSwitch = (Switch) rootView.findViewById(R.id.mute_notification);
        instantConsultationLayout.setVisibility(View.GONE);
        appointmentTimeLayout.setVisibility(View.GONE);
    }

    public void saveSettings() {
        if (host != null) {
            if (SessionManager.getInstance().isPatient()) {
                ((SettingsFragment) host).updatePatientSettings2(muteNotificationSwitch.isChecked(), selectedLanguage);
            } else {
                try {
                    ((SettingsFragment) host).updateDoctorSettings2(instantConsultationSwitch.isChecked(), muteNotificationSwitch.isChecked(),
                        selectedTimeIndex + 1, selectedLanguage);
                } catch (Exception e) {
                    e.printStackTrace();
                    showShortToast(getString2(R.string.error_message));
                }
            }
        }
    }

    public void populateSettings(final DoctorData doctor) {
        instantConsultationSwitch.setChecked(doctor.getDoctorSettings().getInstantConsultation());
        (((RadioButton) appointmentTimeGroup.getChildAt(doctor.getDoctorSettings().getTimeToBookAppointment() - 1))).setChecked(true);
        selectedTimeIndex = doctor.getDoctorSettings().getTimeToBookAppointment() - 1;
        muteNotificationSwitch.setChecked(doctor.getDoctorSettings().getMuteNotifications());
    }

    public void setMuteNotificationSwitch(final Boolean mute) {
        muteNotificationSwitch.setChecked(mute);
    }

    @Override
    protected void onPrepare() {
        bindViews();
        if (!SessionManager.getInstance().isPatient()) {
            ((SettingsFragment) host).loadDoctorSettings();
            // The language section is hidden for doctors, though the spinner still feeds
            // selectedLanguage into their update.
            findView(R.id.layout_change_language).setVisibility(View.GONE);
        } else  {
            ((SettingsFragment) host).loadPatientSettings();
        }
    }

    /**
     * Holds "English" until the spinner reports a selection, then holds the text of the selected
     * item view.
     */
    private String selectedLanguage = "English";

    @Override
    protected void onLoadContent() {
        if (!SessionManager.getInstance().isPatient()) {
            appointmentTimeGroup.setOnCheckedChangeListener((group, checkedId) -> {
                final View radioButton = group.findViewById(group.getCheckedRadioButtonId());
                // The index is the button's position among the group's children, which matches the
                // -1/+1 mapping in populateSettings and saveSettings.
                selectedTimeIndex = appointmentTimeGroup.indexOfChild(radioButton);
            });
        }

        updateButton.setOnClickListener(v -> saveSettings());
        resetPasswordView.setOnClickListener(v -> openChangePassword());
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Takes the displayed text of the selected row, so the label shown is what gets
                // saved.
                selectedLanguage = ((TextView) view).getText().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
