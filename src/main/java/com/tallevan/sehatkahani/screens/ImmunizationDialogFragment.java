/*
 * Dialog for adding or editing one immunization record: a vaccination picked from a list, plus an
 * optional booster type and quantity that are shown only while the yes radio is checked. onCreate
 * reads the lookup lists and any existing record from the arguments. setupViews then binds the
 * views, applies add or edit mode and fills the fields from that record. Each picker stores the
 * chosen display text as the field value and the numeric id as the view tag, and submission reads
 * those tags back into an ImmunizationInput. The presenter gets that input with this fragment as
 * callback, and onComplete closes the dialog once the request ends.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.tallevan.sehatkahani.callbacks.CompletionListener;
import com.tallevan.sehatkahani.callbacks.ImmunizationListener;
import com.tallevan.sehatkahani.components.EditTextBoxView;
import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.entities.Immunization;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.tallevan.sehatkahani.service.input.ImmunizationInput;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.tallevan.sehatkahani.utils.FormValidators;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

import java.util.ArrayList;

public class ImmunizationDialogFragment extends BaseFragment implements View.OnClickListener, CompletionListener {

    /**
     * Receives submissions; while it is null, the submit button still validates but sends nothing.
     */
    private ImmunizationListener presenter;
    private Immunization immunization;
    /**
     * Mode from the "ViewType" argument; "update" and "view" both open the edit layout, and any
     * other value opens the add layout.
     */
    private String viewType;
    private ArrayList<LookupData> vaccinations;
    private ArrayList<LookupData> boosterTypes;
    private ImmunizationInput immunizationInput;
    private EditTextBoxView boosterTypeInput, vaccinationInput, boosterInput;
    private AppCompatRadioButton yesRadio, noRadio;
    private ImageButton closeButton;
    private Button submitButton;
    private FrameLayout loadingLayout;
    /**
     * originalBooster and originalQuantity hold the loaded record's booster name and quantity text
     * for hasChanges; both stay null when that record has no booster.
     */
    private String originalBooster;
    private String originalQuantity;
    private String[] boosterQuantities;
    private TextView titleText;
    /**
     * Whether the loaded record has a booster: it starts true and configureForMode clears it for a
     * record without one, so hasChanges can tell when the yes/no choice was flipped.
     */
    private boolean boosterChanged = true;


    /**
     * Returns "1" to "50" in order; entry i-1 holds i, so quantities[0] is "1" and quantities[49]
     * is "50".
     */
    private String[] buildBoosterQuantities() {
        String[] quantities = new String[50];
        for (int i = 1; i <= 50; i++) {
            quantities[i - 1] = String.valueOf(i);
        }
        return quantities;
    }

    // An existing record only counts as unchanged when vaccination, booster choice and booster values all match
    private boolean hasChanges() {
        // The vaccination tag is compared as text with the record id. Example: a record with a
        // booster loads with boosterChanged true; checking no makes yesRadio false, the two
        // differ, and the record counts as changed.
        if ((immunization == null) || !immunization.getVaccination().getId().equals(vaccinationInput.getTag().toString()) || boosterChanged != yesRadio.isChecked()) {
            return true;
        } else {
            // Reached only with the same vaccination and the same booster choice; with no original
            // booster there are no booster values to compare, so nothing has changed.
            if (originalBooster != null) {
                return !(originalBooster.equals(boosterTypeInput.getValueForValidator()) && originalQuantity.equals(boosterInput.getValueForValidator()));
            } else
                return false;
        }
    }

    /**
     * Runs every check instead of stopping at the first failure, so each empty required field gets
     * its own error; the booster fields are required only while yes is checked.
     */
    private boolean validateInputs() {
        boolean isValid = true;

        if (!FormValidators.validateRequired(vaccinationInput))
            isValid = false;

        if (yesRadio.isChecked()) {

            if (!FormValidators.validateRequired(boosterTypeInput))
                isValid = false;

            if (!FormValidators.validateRequired(boosterInput))
                isValid = false;

        }

        return isValid;
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        vaccinationInput.setOnClickListener(this);
        boosterTypeInput.setOnClickListener(this);
        boosterInput.setOnClickListener(this);
        yesRadio.setOnClickListener(this);
        noRadio.setOnClickListener(this);
    }

    private void configureForMode() {

        // Update and view modes need an existing record in the arguments, because its booster is
        // read here.
        if (viewType.equals("update") || viewType.equals("view")) {
            titleText.setText(getString(R.string.edit_immunization));
            submitButton.setText(getString(R.string.update));

            if (immunization.getBooster() == null) {
                // performClick checks the no radio and runs onClick, which unchecks yes and hides
                // the booster fields for a record stored without a booster.
                noRadio.performClick();
                boosterChanged = false;
            }

        } else {
            titleText.setText(getString(R.string.add_immunization));
            submitButton.setText(getString(R.string.add));

        }
    }

    /**
     * Relies on validateInputs having passed, since the tags are parsed here; with no booster,
     * both booster values are sent as 0.
     */
    private void buildImmunizationInput() {
        immunizationInput = new ImmunizationInput();
        immunizationInput.setVaccinationId((Long) vaccinationInput.getTag());
        if (yesRadio.isChecked()) {
            // Tags are parsed through toString because the quantity tag may be an Integer 0 (set
            // in populateFields for the "none" quantity) or a Long.
            immunizationInput.setBoosterId(Long.parseLong(boosterTypeInput.getTag().toString()));
            immunizationInput.setBoosterQuantity(Long.parseLong(boosterInput.getTag().toString()));

        } else {
            immunizationInput.setBoosterId(0L);
            immunizationInput.setBoosterQuantity(0L);
        }
    }

    private void populateFields(Immunization immunization) {
        vaccinationInput.setValue(immunization.getVaccination().getLookupDetails()[0].getValue());
        vaccinationInput.setTag(Long.parseLong(immunization.getVaccination().getId()));

        if (immunization.getBooster() != null) {
            boosterTypeInput.setValue(immunization.getBooster().getLookupDetails()[0].getValue());
            boosterTypeInput.setTag(Long.parseLong(immunization.getBooster().getId()));
            // The original booster values are captured only here, so a record without a booster
            // leaves them null.
            originalBooster = immunization.getBooster().getLookupDetails()[0].getValue();

            boosterInput.setValue(immunization.getBoosterQuantity());

            // A stored quantity equal to the localized "none" string is not a number, so its tag
            // becomes 0 instead.
            if (immunization.getBoosterQuantity().equals(AppUtils.getString(R.string.none)))
                boosterInput.setTag(Integer.valueOf(0));
            else
                boosterInput.setTag(Long.parseLong(immunization.getBoosterQuantity()));
            originalQuantity = immunization.getBoosterQuantity();
        }
    }

    @Override
    protected void setupViews(View presentLayout) {

        Bundle bundle = this.getArguments();

        if (bundle != null) {
            viewType = bundle.getString("ViewType");
        }

        closeButton = (ImageButton) presentLayout.findViewById(R.id.imgBtn_close);
        loadingLayout = (FrameLayout) presentLayout.findViewById(R.id.fl_loading);
        titleText = (TextView) presentLayout.findViewById(R.id.txt_title);
        boosterTypeInput = (EditTextBoxView) presentLayout.findViewById(R.id.edtTxtBoosterType);
        vaccinationInput = (EditTextBoxView) presentLayout.findViewById(R.id.edtTxtVaccination);
        boosterInput = (EditTextBoxView) presentLayout.findViewById(R.id.edtTxtBooster);
        yesRadio = (AppCompatRadioButton) presentLayout.findViewById(R.id.rbYes);
        noRadio = (AppCompatRadioButton) presentLayout.findViewById(R.id.rbNo);
        submitButton = (Button) presentLayout.findViewById(R.id.btn_updateAdd);

        setClickListeners();
        // configureForMode runs before populateFields, so the no radio is set before the fields
        // are filled; the booster fields are filled even while hidden.
        configureForMode();

        if (immunization != null)
            populateFields(immunization);

    }

    @Override
    public void onComplete() {
        // The submit button stays disabled, so the request cannot be sent a second time before the
        // dialog closes.
        loadingLayout.setVisibility(View.GONE);

        // Close shortly after the request has finished
        new Handler().postDelayed(() -> dismissAllowingStateLoss(), 1000);
    }

    @Override
    public void onClick(View v) {

        // The keyboard is hidden on every click, including radio clicks triggered by performClick.
        AppUtils.hideKeyboardFromActivity(getActivity());

        switch (v.getId()) {
            case R.id.btn_updateAdd:
                if (validateInputs()) {
                    if (presenter != null) {
                        // Nothing is sent for an unchanged record; the dialog shows a toast and
                        // closes instead.
                        if (hasChanges()) {
                            submitButton.setEnabled(false);
                            loadingLayout.setVisibility(View.VISIBLE);

                            buildImmunizationInput();
                            // Only "add" mode is sent as add; "view" and "update" are both sent as
                            // update, and a new record goes with the id "0".
                            presenter.submitImmunization(immunizationInput, (viewType.equals("add")) ? "add" : "update", (immunization == null) ? "0" : immunization.getId(), this);
                        } else {
                            showToast(getString(R.string.no_data_change));
                            dismiss();
                        }
                    }
                }
                break;

            case R.id.edtTxtVaccination:
                // The display text goes into the value and the lookup id into a Long tag, which
                // buildImmunizationInput and hasChanges read back.
                DialogUtils.showListDialog(getActivity(), vaccinations, R.string.vaccinations, index -> {
                    vaccinationInput.setValue(vaccinations.get(index).toString());
                    vaccinationInput.setTag(Long.valueOf(vaccinations.get(index).getId()));
                });
                break;

            case R.id.edtTxtBoosterType:
                DialogUtils.showListDialog(getActivity(), boosterTypes, R.string.booster_type, index -> {
                    boosterTypeInput.setValue(boosterTypes.get(index).toString());
                    boosterTypeInput.setTag(Long.valueOf(boosterTypes.get(index).getId()));
                });
                break;
            case R.id.edtTxtBooster:
                // The index maps straight into boosterQuantities, so picking index 4 stores "5" as
                // the value and 5 as the tag.
                DialogUtils.showStringListDialog(getActivity(), getResources().getString(R.string.booster_quantity), boosterQuantities, index ->                         {
                            boosterInput.setValue(boosterQuantities[index]);
                            boosterInput.setTag(Long.parseLong(boosterQuantities[index]));
                        }
                );
                break;
            case R.id.imgBtn_close:
                dismiss();
                break;
            case R.id.rbNo:
                // The other radio is unchecked here so only one stays checked; the hidden booster
                // fields are then skipped by validateInputs and buildImmunizationInput.
                if (noRadio.isChecked()) {
                    yesRadio.setChecked(false);

                    boosterTypeInput.setVisibility(View.GONE);
                    boosterInput.setVisibility(View.GONE);
                }
                break;
            case R.id.rbYes:
                if (yesRadio.isChecked()) {
                    noRadio.setChecked(false);

                    boosterTypeInput.setVisibility(View.VISIBLE);
                    boosterInput.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    /**
     * Must be called before submit for anything to be sent.
     */
    public void setImmunizationListener(ImmunizationListener listener) {
        presenter = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_immunization;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            vaccinations = new ArrayList<>();
            // The lists come from "lookupDetails" and "lookupDetails2" and the existing record
            // from "keySelectedObj"; when the record is absent, any submission counts as a change.
            vaccinations = bundle.getParcelableArrayList("lookupDetails");

            boosterTypes = new ArrayList<>();
            boosterTypes = bundle.getParcelableArrayList("lookupDetails2");

            immunization = bundle.getParcelable("keySelectedObj");
        }
        boosterQuantities = buildBoosterQuantities();
    }
}
