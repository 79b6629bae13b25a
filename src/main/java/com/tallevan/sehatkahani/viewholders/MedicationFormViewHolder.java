/*
 * Edits one Medication record inside a list row. Three text fields copy each change straight into
 * the bound Medication and report it to a MedicationActionListener along with the row's adapter
 * position. The watchers are attached once in the constructor, while bind swaps in a new record
 * and fills the fields from it, so the watchers always write into the record bound last.
 * getMedication returns that record with trimmed text, and isInputValid checks the two required
 * fields.
 */
package com.tallevan.sehatkahani.viewholders;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.tallevan.sehatkahani.listeners.MedicationActionListener;
import com.tallevan.sehatkahani.utils.FormValidators;
import com.sehatkahani.corp.app.R;

public class MedicationFormViewHolder extends BaseViewHolder {
    private TextInputLayout drugNameInput;
    private TextInputLayout dosageInput;
    private TextInputLayout commentsInput;
    private Medication medication;
    private ImageButton closeButton;

    /**
     * Copies the raw, untrimmed drug name into the bound record after every edit. It dereferences
     * medication, so a record must be bound before the user can type.
     */
    private TextWatcher drugNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            medication.setDrugName(drugNameInput.getText());
            if (listener != null) {
                listener.onMedicationChanged(getAdapterPosition(), medication);
            }
        }
    };

    /**
     * Follows the drug name watcher's pattern for the dosage field, storing the text as typed.
     */
    private TextWatcher dosageWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            medication.setDosage(dosageInput.getText());
            if (listener != null) {
                listener.onMedicationChanged(getAdapterPosition(), medication);
            }
        }
    };

    /**
     * Follows the same pattern for the comments field.
     */
    private TextWatcher commentsWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            medication.setComments(commentsInput.getText());
            if (listener != null) {
                listener.onMedicationChanged(getAdapterPosition(), medication);
            }
        }
    };
    private MedicationActionListener listener;

    public MedicationFormViewHolder(View v, Context c, MedicationActionListener listener) {
        super(v);

        this.listener = listener;

        drugNameInput = v.findViewById(R.id.editTxtDrugName);
        dosageInput = v.findViewById(R.id.editTextDosage);
        commentsInput = v.findViewById(R.id.editTxtNotes);
        closeButton = v.findViewById(R.id.imgBtn_close);

        // Comments is the last field, so its keyboard action is set to Done.
        commentsInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Watchers are registered once per holder and bind only changes text, so recycling never
        // stacks duplicate watchers.
        drugNameInput.getEditText().addTextChangedListener(drugNameWatcher);
        dosageInput.getEditText().addTextChangedListener(dosageWatcher);
        commentsInput.getEditText().addTextChangedListener(commentsWatcher);
    }

    @Override
    public void bind(Object data) {
        // The record is assigned before the setText calls below because each setText fires a
        // watcher that writes into medication and notifies the listener. With the old record still
        // here, those writes would land on the previous row's data.
        medication = (Medication) data;

        // Null data leaves the fields showing whatever the recycled row held.
        if (medication == null) return;

        drugNameInput.getEditText().setText(medication.getDrugName());
        dosageInput.getEditText().setText(medication.getDosageText());
        commentsInput.getEditText().setText(medication.getComments());
        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // when a medication is selected.
        closeButton.setVisibility(medication.isMedicationSelected() ? View.INVISIBLE : View.VISIBLE);
        // The position is read at click time rather than bind time, so it reflects where the item
        // sits when tapped.
        closeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTabSelected(getAdapterPosition());
            }
        });
    }

    /**
     * Trims all three fields into the record before returning it, since the watchers store text
     * exactly as typed; "  5 mg " becomes "5 mg".
     */
    public Medication getMedication() {
        medication.setDosage(dosageInput.getText().trim());
        medication.setComments(commentsInput.getText().trim());
        medication.setDrugName(drugNameInput.getText().trim());
        return medication;
    }

    public boolean isInputValid() {
        // Both validators run even after the first one fails, so every required field is checked
        // on each call.
        boolean valid = true;
        if (!FormValidators.validateRequired(drugNameInput)) valid = false;
        if (!FormValidators.validateRequired(dosageInput)) valid = false;

        return valid;
    }
}
