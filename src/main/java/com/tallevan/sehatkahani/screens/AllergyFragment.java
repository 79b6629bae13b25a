/*
 * Shows a full-screen dialog for adding or editing one allergy record: an allergy and a reaction,
 * each picked from a lookup list, plus a treatment text. onCreate reads the two lookup lists and
 * any existing record from the arguments. setupViews then binds the views, sets the titles and
 * pre-fills the form when a record exists. Each list pick stores the chosen id as the view's tag.
 * On submit the form is validated and compared with the record, and an AllergyInput is built from
 * the tags and text and passed to the presenter with this fragment as its completion callback.
 * Submitting does nothing until setPresenter has been called.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.tallevan.sehatkahani.components.EditTextBoxView;
import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.tallevan.sehatkahani.entities.Allergy;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.callbacks.AllergyListener;
import com.tallevan.sehatkahani.callbacks.CompletionListener;
import com.tallevan.sehatkahani.service.input.AllergyInput;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.tallevan.sehatkahani.utils.FormValidators;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

import java.util.ArrayList;

public class AllergyFragment extends BaseFragment implements View.OnClickListener, CompletionListener {
    private ImageButton closeButton;
    private FrameLayout loadingLayout;
    private TextView titleView;
    private TextInputLayout treatmentLayout;
    private Button submitButton;
    private EditTextBoxView reactionView, allergyView;
    /**
     * Read from the "ViewType" argument and compared with "update" and "add", so that argument
     * must be present before setupViews runs.
     */
    private String viewType;
    private ArrayList<LookupData> allergies, reactions;
    /**
     * Receives the submission. While it is null the submit button only hides the keyboard.
     */
    private AllergyListener presenter;

    /**
     * The record being edited, or null when adding. Null is what makes hasChanges report a change
     * and makes the submitted id "0".
     */
    private Allergy allergy;
    private AllergyInput allergyInput;

    @Override
    protected int getLayoutId() {
        return R.layout.view_allergy;
    }

    @Override
    protected void setupViews(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            viewType  = bundle.getString("ViewType");
        }

        closeButton = view.findViewById(R.id.imgBtn_close);
        loadingLayout = view.findViewById(R.id.fl_loading);
        titleView = view.findViewById(R.id.txt_title);
        reactionView = view.findViewById(R.id.edtTxtReaction);
        allergyView = view.findViewById(R.id.edtTxtAllergy);
        treatmentLayout = view.findViewById(R.id.tilTreatment);
        submitButton = view.findViewById(R.id.btn_updateAdd);

        setClickListeners();
        setupTitles();
        // allergy is only set if onCreate found "keySelectedObj" in the arguments, so a bundle
        // without it leaves the form empty.
        if (allergy != null) {
            populate(allergy);
        }
    }

    @Override
    public void onComplete() {
        loadingLayout.setVisibility(View.GONE);
        // The dialog closes one second after the presenter reports completion.
        // dismissAllowingStateLoss lets the dismissal go ahead even if the host has saved its
        // state during that delay.
        new Handler().postDelayed(() -> dismissAllowingStateLoss(), 1000);
    }

    /**
     * Both tags hold Long ids, after populate and after a list pick, so the allergy id is compared
     * by value. The reaction id is a String on the entity, so its tag is compared through
     * String.valueOf.
     */
    private boolean hasChanges () {
        // Adding always counts as a change. When editing, any difference in the treatment text,
        // allergy id or reaction id counts.
        return  allergy == null ||
                !allergy.getTreatment().equals(treatmentLayout.getEditText().getText().toString()) ||
                !allergy.getAllergies().getId().equals(allergyView.getTag()) ||
                !allergy.getAllergyReaction().getId().equals(String.valueOf(reactionView.getTag()));
    }

    private boolean isValid() {
        // Every check runs even after one fails, instead of stopping at the first failure.
        boolean valid = true;
        if (!FormValidators.validateRequired(allergyView)) {
            valid = false;
        }
        if (!FormValidators.validateRequired(reactionView)) {
            valid = false;
        }
        if (!FormValidators.validateRequired(treatmentLayout)) {
            valid = false;
        }
        return valid;
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        allergyView.setOnClickListener(this);
        reactionView.setOnClickListener(this);
    }

    private void setupTitles() {
        // Any value other than "update" gets the add title and button text.
        if (viewType.equals("update")) {
            titleView.setText(getString(R.string.edit_allergy));
            submitButton.setText(getString(R.string.update));
        } else {
            titleView.setText(getString(R.string.add_allergy));
            submitButton.setText(getString(R.string.add));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        Bundle bundle = getArguments();
        if (bundle != null) {
            allergies = new ArrayList<>();
            // "lookupDetails" holds the allergy choices, "lookupDetails2" the reaction choices,
            // and "keySelectedObj" the record to edit.
            allergies = bundle.getParcelableArrayList("lookupDetails");
            reactions = new ArrayList<>();
            reactions = bundle.getParcelableArrayList("lookupDetails2");
            allergy = bundle.getParcelable("keySelectedObj");
        }
    }

    private void buildInput() {
        AllergyInput allergyInput = new AllergyInput();
        allergyInput.setTreatment(treatmentLayout.getEditText().getText().toString());
        // The casts expect Long tags. These are set only by a list pick or by populate, so both
        // pickers must have supplied a value.
        allergyInput.setAllergyReactionId((Long) reactionView.getTag());
        allergyInput.setAllergyId((Long) allergyView.getTag());
        this.allergyInput = allergyInput;
    }

    @Override
    public void onClick(View view) {
        AppUtils.hideKeyboardFromActivity(getActivity());
        switch (view.getId()) {
            case R.id.imgBtn_close:
                dismiss();
                break;

            case R.id.btn_updateAdd:
                if (isValid() && presenter != null) {
                    // The loading overlay appears before the change check. On the no-change path
                    // the dialog is dismissed with it still showing.
                    loadingLayout.setVisibility(View.VISIBLE);
                    if (hasChanges()) {
                        submitButton.setEnabled(false);
                        buildInput();
                        // The mode is "add" only for viewType "add" and "update" for anything
                        // else. The record id falls back to "0" when adding.
                        presenter.submitAllergy(allergyInput, (viewType.equals("add")? "add" : "update"), (allergy == null? "0" :allergy.getId()), this);
                    } else {
                        showToast(getString(R.string.no_data_change));
                        dismiss();
                    }
                }
                break;

            case R.id.edtTxtAllergy:
                DialogUtils.showListDialog(getActivity(), allergies, R.string.allergies, which -> {
                    allergyView.setValue(allergies.get(which).toString());
                    // The index from the list dialog selects both the displayed text and the id
                    // stored as a Long tag.
                    allergyView.setTag(Long.valueOf(allergies.get(which).getId()));
                });

                break;

            case R.id.edtTxtReaction:
                DialogUtils.showListDialog(getActivity(), reactions, R.string.reactions, which -> {
                    reactionView.setValue(reactions.get(which).toString());
                    reactionView.setTag(Long.valueOf(reactions.get(which).getId()));
                });
                break;
        }
    }

    public void setPresenter(AllergyListener presenter) {
        this.presenter = presenter;
    }

    private void populate (Allergy allergy) {
        treatmentLayout.getEditText().setText(allergy.getTreatment());
        // The display text comes from the first lookup detail, so the array must hold at least one
        // entry.
        allergyView.setValue(allergy.getAllergies().getLookupDetails()[0].getValue());
        allergyView.setTag(allergy.getAllergies().getId());
        reactionView.setValue(allergy.getAllergyReaction().getLookupDetails()[0].getValue());
        // The reaction id is parsed to a Long, matching the cast in buildInput. The allergy id
        // above is already a Long.
        reactionView.setTag(Long.parseLong(allergy.getAllergyReaction().getId()));
    }
}
