/*
 * Full-screen dialog for adding or editing one family-history entry, made of a disease and a
 * relation, each chosen from a lookup list. The arguments supply both lookup lists, the entry
 * being edited (absent when adding) and a mode string; the mode sets the title and button text.
 * Each picker stores the chosen lookup id as a Long tag on its input. Submit builds a
 * FamilyHistoryInput from those tags and hands it to the presenter, with this dialog as the
 * completion listener. onComplete then hides the loading overlay and closes the dialog after a
 * short delay.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.tallevan.sehatkahani.callbacks.CompletionListener;
import com.tallevan.sehatkahani.callbacks.FamilyHistoryListener;
import com.tallevan.sehatkahani.components.EditTextBoxView;
import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.tallevan.sehatkahani.entities.FamilyHistory;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.service.input.FamilyHistoryInput;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.FormValidators;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

import java.util.ArrayList;

public class FamilyHistoryView extends BaseFragment implements View.OnClickListener, CompletionListener {

    private EditTextBoxView diseaseInput, relationInput;
    private TextView titleText;
    private ImageButton closeButton;
    private FrameLayout loadingLayout;
    private Button submitButton;

    private FamilyHistory selectedHistory;
    private ArrayList<LookupData> diseaseLookups, relationLookups;
    private String viewType;
    private FamilyHistoryListener presenter;
    private FamilyHistoryInput historyInput;

    /**
     * True when adding (no selected entry) or when either picked id differs from the stored one.
     * Ids are compared as strings, so the Long tags are turned back into text: a stored disease id
     * "12" and a tag of 12L count as equal.
     */
    private boolean hasChanged() {
        return selectedHistory == null
                || !selectedHistory.getDisease().getId().equals(diseaseInput.getTag().toString())
                || !selectedHistory.getRelation().getId().equals(relationInput.getTag().toString());
    }

    /**
     * Both validators always run, so each empty field shows its own error at once rather than one
     * at a time.
     */
    private boolean isValid() {
        boolean validate = true;
        if (!FormValidators.validateRequired(diseaseInput)) {
            validate = false;
        }
        if (!FormValidators.validateRequired(relationInput)) {
            validate = false;
        }
        return validate;
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        diseaseInput.setOnClickListener(this);
        relationInput.setOnClickListener(this);
    }

    private void updateTexts() {
        if (viewType.equals("update")) {
            titleText.setText(getString(R.string.edit_familyHistory));
            submitButton.setText(getString(R.string.update));
        } else {
            titleText.setText(getString(R.string.add_familyHistory));
            submitButton.setText(getString(R.string.add));
        }
    }

    private void buildInput() {
        historyInput = new FamilyHistoryInput();
        // The tags must be Longs here; both the pickers and populateFields store them that way.
        historyInput.setDiseaseId((Long)(diseaseInput.getTag()));
        historyInput.setRelationId((Long) relationInput.getTag());
    }

    /**
     * Shows the first lookup detail's value as the label and parses the string id into the same
     * Long tag the pickers use, so hasChanged and buildInput read one form.
     */
    private void populateFields(FamilyHistory selectedHistory) {
        diseaseInput.setValue(selectedHistory.getDisease().getLookupDetails()[0].getValue());
        diseaseInput.setTag(Long.parseLong(selectedHistory.getDisease().getId()));

        relationInput.setValue(selectedHistory.getRelation().getLookupDetails()[0].getValue());
        relationInput.setTag(Long.parseLong(selectedHistory.getRelation().getId()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the dialog window a full-screen light theme without an action bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            diseaseLookups = new ArrayList<>();
            diseaseLookups = bundle.getParcelableArrayList("lookupDetails");

            relationLookups = new ArrayList<>();
            relationLookups = bundle.getParcelableArrayList("lookupDetails2");

            // Null when adding; when present it fills the fields and supplies the id sent on
            // update.
            selectedHistory = bundle.getParcelable("keySelectedObj");
        }

    }

    @Override
    protected void setupViews(View view) {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // viewType is read here, before updateTexts below uses it.
            viewType = bundle.getString("ViewType");
        }

        closeButton = view.findViewById(R.id.imgBtn_close);
        loadingLayout = view.findViewById(R.id.fl_loading);
        titleText = view.findViewById(R.id.txt_title);
        relationInput = view.findViewById(R.id.edtTxtRelation);
        diseaseInput = view.findViewById(R.id.edtTxtDisease);
        submitButton = view.findViewById(R.id.btn_updateAdd);

        setClickListeners();
        updateTexts();
        // In edit mode both fields are filled from the stored entry before the user touches them.
        if (selectedHistory != null) {
            populateFields(selectedHistory);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_family_history;
    }

    @Override
    public void onComplete() {
        loadingLayout.setVisibility(View.GONE);
        // The one-second delay lets the finished state show first. Allowing state loss lets the
        // dismissal go through even if the host saved its state while the request ran.
        new Handler().postDelayed(this::dismissAllowingStateLoss, 1000);

    }

    public void setPresenter(FamilyHistoryListener presenter) {
        this.presenter = presenter;
    }

    public void onClick(View v) {
        // The keyboard is hidden on every click, so no picker dialog or dismissal happens with it
        // still open.
        AppUtils.hideKeyboardFromActivity(getActivity());
        switch (v.getId()) {
            case R.id.imgBtn_close:
              dismiss();
                break;
            case R.id.edtTxtDisease:
                // The label comes from the lookup's toString and the tag from its id, both taken
                // at the same selected index.
                DialogUtils.showListDialog(getActivity(), diseaseLookups, R.string.diseases, selectedIndex -> {
                    diseaseInput.setValue(diseaseLookups.get(selectedIndex).toString());
                    diseaseInput.setTag(Long.valueOf(diseaseLookups.get(selectedIndex).getId()));
                });
                break;
            case R.id.edtTxtRelation:
                DialogUtils.showListDialog(getActivity(), relationLookups, R.string.relations, selectedIndex -> {
                    relationInput.setValue(relationLookups.get(selectedIndex).toString());
                    relationInput.setTag(Long.valueOf(relationLookups.get(selectedIndex).getId()));
                });
                break;
            case R.id.btn_updateAdd:
                // Without a presenter nothing happens. Disabling the button before sending stops
                // repeated taps from submitting twice.
                if (isValid() && presenter != null) {
                    submitButton.setEnabled(false);
                    loadingLayout.setVisibility(View.VISIBLE);
                    if (hasChanged()) {
                        buildInput();
                        // The mode is sent as "add" only when viewType is exactly "add"; any other
                        // value is sent as "update". "0" is sent as the id when there is no stored
                        // entry.
                        presenter.submitFamilyHistory(
                                historyInput,
                                viewType.equals("add") ? "add" : "update",
                                selectedHistory == null ? "0" : selectedHistory.getId(),
                                this
                        );
                    } else {
                        // For an unchanged edit the dialog tells the user and closes without
                        // calling the presenter.
                        showToast(getString(R.string.no_data_change));
                        dismiss();
                    }
                }
                break;

        }
    }

}
