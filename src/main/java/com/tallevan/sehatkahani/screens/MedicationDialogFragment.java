/*
 * Full-screen dialog for adding or editing one medication's drug name, dosage and comments.
 * onCreate reads the medication to edit from the "keySelectedObj" argument. setupViews reads
 * "ViewType", binds the form and fills it from that medication. Submit validates all three fields,
 * skips unchanged edits, and passes a MedicationInput to the presenter given through setPresenter.
 * This dialog serves as the CompletionListener, whose onComplete hides the overlay and closes the
 * dialog.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.callbacks.MedicationListener;
import com.tallevan.sehatkahani.callbacks.CompletionListener;
import com.tallevan.sehatkahani.service.input.MedicationInput;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.FormValidators;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

public class MedicationDialogFragment extends BaseFragment
    implements View.OnClickListener, CompletionListener {

  private MedicationListener presenter;
  private FrameLayout loadingFrame;
  private ImageButton closeButton;
  private TextView titleText;
  private TextInputLayout drugNameLayout, dosageLayout, commentsLayout;
  private Button submitButton;
  private String actionType;
  private MedicationInput medicationInput;
  private Medication medication;

  /**
   * An add with no medication given always counts as changed; an edit compares each box's raw text
   * to the stored value.
   */
  private boolean hasChanges() {
    if (medication == null) {
      return true;
    }
    return !medication.getDrugName().equals(drugNameLayout.getEditText().getText().toString())
        || !medication.getDosage().equals(dosageLayout.getEditText().getText().toString())
        || !medication.getComments().equals(commentsLayout.getEditText().getText().toString());
  }

  private boolean validateInputs() {
    boolean isValid = FormValidators.validateRequired(drugNameLayout);
    if (!FormValidators.validateRequired(dosageLayout)) {
      isValid = false;
    }
    // Each validator runs even when an earlier one failed, and comments is evaluated first in this
    // expression, so && cannot skip it; every field is checked regardless of the others.
    return FormValidators.validateRequired(commentsLayout) && isValid;
  }

  private void setListeners() {
    closeButton.setOnClickListener(this);
    submitButton.setOnClickListener(this);
  }

  private void updateTexts() {
    // Only "update" gets the edit labels; any other type, including "add", shows the add labels.
    if (actionType.equals("update")) {
      titleText.setText(getString(R.string.edit_medication));
      submitButton.setText(getString(R.string.update));
    } else {
      titleText.setText(getString(R.string.add_medication));
      submitButton.setText(getString(R.string.add));
    }
  }

  private void readInputs() {
    medicationInput = new MedicationInput();
    medicationInput.setDrugName(drugNameLayout.getEditText().getText().toString());
    medicationInput.setDosage(dosageLayout.getEditText().getText().toString());
    medicationInput.setComments(commentsLayout.getEditText().getText().toString());
  }

  private void fillFields(Medication medication) {
    drugNameLayout.getEditText().setText(medication.getDrugName());
    dosageLayout.getEditText().setText(medication.getDosage());
    commentsLayout.getEditText().setText(medication.getComments());
  }

  @Override
  protected void setupViews(View view) {
    Bundle args = getArguments();
    if (args != null) {
      actionType = args.getString("ViewType");
    }
    closeButton = view.findViewById(R.id.imgBtn_close);
    loadingFrame = view.findViewById(R.id.framelayout_loading);
    titleText = view.findViewById(R.id.txt_title);
    drugNameLayout = view.findViewById(R.id.tilDrugName);
    dosageLayout = view.findViewById(R.id.tilDosage);
    commentsLayout = view.findViewById(R.id.tilComments);
    submitButton = view.findViewById(R.id.btn_updateAdd);
    setListeners();
    updateTexts();
    if (medication != null) {
      fillFields(medication);
    }
  }

  @Override
  public void onComplete() {
    // The loading overlay is hidden first; dismiss follows one second later.
    loadingFrame.setVisibility(View.GONE);
    new Handler().postDelayed(this::dismissAllowingStateLoss, 1000);
  }

  public void setPresenter(MedicationListener presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onClick(View v) {
    AppUtils.hideKeyboardFromActivity(getActivity());
    switch (v.getId()) {
      case R.id.btn_updateAdd:
        // Nothing happens if validation fails or no presenter is set.
        if (validateInputs()) {
          if (presenter != null) {
            // The overlay shows before the change check; with no changes, dismiss is called at
            // once.
            loadingFrame.setVisibility(View.VISIBLE);
            if (hasChanges()) {
              // Disabled so a second tap cannot submit twice while the request is pending.
              submitButton.setEnabled(false);
              readInputs();
              // Any type other than "add" is sent as "update", and an add with no medication sends
              // id "0".
              presenter.submitMedication(
                  medicationInput,
                  actionType.equals("add") ? "add" : "update",
                  medication == null ? "0" : medication.getId(),
                  this);
            } else {
              showToast(getString(R.string.no_data_change));
              dismiss();
            }
          }
        }
        break;
      case R.id.imgBtn_close:
        dismiss();
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Style 0 is DialogFragment.STYLE_NORMAL; the fullscreen theme makes the dialog cover the
    // whole screen.
    setStyle(0, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
    Bundle bundle = getArguments();
    if (bundle != null) {
      // Read here so setupViews can fill the fields from it; null means a new medication.
      medication = bundle.getParcelable("keySelectedObj");
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.view_medication;
  }
}
