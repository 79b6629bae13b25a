/*
 * Edits the medication forms of one prescription. Each form is a RecyclerView row, and the
 * medications list holds the same entries by position. showFromActivity must run after onPrepare
 * because it builds the adapter over the views that initViews finds. It chooses a save mode for a
 * new prescription, or an update mode when the host activity already has a medication. Row
 * callbacks keep the list in step, and the save and update buttons read the rows back from their
 * view holders before passing the list to the host activity.
 */
package com.tallevan.sehatkahani.screens;

import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.activities.AddPrescriptionActivity;
import com.tallevan.sehatkahani.adapters.MedicationAdapter;
import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.listeners.MedicationActionListener;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.viewholders.MedicationFormViewHolder;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

import app.view.BaseView;

import java.util.ArrayList;

public class AddPrescriptionFragment extends BaseFragment implements MedicationActionListener {
    private RecyclerView recyclerView;
    private MedicationAdapter adapter;
    private ImageButton closeButton;
    private Button saveButton, updateButton;
    private TextView titleView;
    private ArrayList<Medication> medications;

    public AddPrescriptionFragment(BaseView host) { super(host); }

    private void initViews() {
        AppUtils.hideKeyboardFromActivity(getHostActivity());
        recyclerView = findView(R.id.recyclerAddItem);
        closeButton = findView(R.id.imgBtn_close);
        saveButton = findView(R.id.btnSave);
        titleView = findView(R.id.txt_title);
        updateButton = findView(R.id.btnUpdate);
    }

    /**
     * Copies each bound form row back into medications and returns false if any row fails its own
     * validation. The loop stops before the last adapter position, so with 3 rows only positions 0
     * and 1 are read. A row with no bound view holder (findViewHolderForAdapterPosition returns
     * null) is skipped and keeps the value last stored by onMedicationChanged.
     */
    private boolean collectAll() {
        MedicationFormViewHolder viewHolder;
        int size = adapter.getItemCount();
        boolean collected = true;
        for (int i = 0; i < size - 1; i++) {
            RecyclerView.ViewHolder itemView = recyclerView.findViewHolderForAdapterPosition(i);
            if (itemView instanceof MedicationFormViewHolder) {
                viewHolder = ((MedicationFormViewHolder) itemView);
                Medication medication = viewHolder.getMedication();
                medications.set(i, medication);
                if (!viewHolder.isInputValid()) collected = false;
            }
        }
        return collected;
    }

    private boolean validateLast() {
        MedicationFormViewHolder viewHolder;
        int size = adapter.getItemCount();
        boolean collected = true;
        // The body runs only when the list has exactly one row (i == 0 == size - 1), as it has in
        // the update mode that calls this.
        for (int i = 0; size - 1 == i; i++) {
            RecyclerView.ViewHolder itemView = recyclerView.findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
            if (itemView instanceof MedicationFormViewHolder) {
                viewHolder = ((MedicationFormViewHolder) itemView);
                Medication medication = viewHolder.getMedication();
                medications.set(i, medication);
                if (!viewHolder.isInputValid()) collected = false;
            }
        }
        return collected;
    }

    /**
     * Replaces any earlier rows with a new list that holds only the given medication, marked
     * selected. The adapter's last argument is the negation of isFromDraft, which showFromActivity
     * sets to hasMedication().
     */
    private void setupAdapter(Medication medication, boolean isFromDraft) {
        medications = new ArrayList<>();
        medication.setMedicationSelected(true);
        medications.add(medication);
        recyclerView.setLayoutManager(new LinearLayoutManager(host.getBaseActivity()));
        adapter = new MedicationAdapter(host.getBaseActivity(), medications, this, !isFromDraft);
        recyclerView.setAdapter(adapter);
    }

    public void enableButtons() {
        updateButton.setEnabled(true);
        saveButton.setEnabled(true);
    }

    @Override protected int getLayoutId() { return R.layout.view_add_prescription_activity; }

    /**
     * Removes the medication at the given position and rebinds the whole adapter, so later rows
     * shift up: removing index 1 of 3 moves the old index 2 to 1.
     */
    @Override public void onTabSelected(int position) {
        AppUtils.hideKeyboardFromActivity(((AddPrescriptionActivity) host));
        medications.remove(position);
        adapter.setMedications(medications);
        adapter.notifyDataSetChanged();
    }

    @Override public void onMedicationChanged(int position, Medication medication) {
        medications.set(position, medication);
    }

    @Override protected void onPrepare() { initViews(); }

    /**
     * In update mode only the update button shows and the title switches to the edit text;
     * otherwise the save button just gets its label.
     */
    public void showFromActivity() {
        if (((AddPrescriptionActivity) host).hasMedication()) {
            saveButton.setVisibility(View.GONE);
            updateButton.setVisibility(View.VISIBLE);
            titleView.setText(R.string.edit_prescription);
        } else {
            saveButton.setText(getString2(R.string.save));
        }
        setupAdapter(((AddPrescriptionActivity) host).getMedication(), ((AddPrescriptionActivity) host).hasMedication());
    }

    @Override public void onDismiss() {
        MedicationFormViewHolder viewHolder;
        // Reads the last row back into the list. A blank Medication is appended only when that row
        // passes validation, so an invalid last row blocks adding another.
        viewHolder = ((MedicationFormViewHolder) recyclerView.findViewHolderForAdapterPosition(medications.size() - 1));
        Medication item = viewHolder.getMedication();
        medications.set(medications.size() - 1, item);
        if(viewHolder.isInputValid()) { // Create new item at the end
            medications.add(new Medication());
            adapter.setMedications(medications);
            adapter.notifyDataSetChanged();
            // The 200 ms delay lets the new row be laid out before scrolling to it.
            new Handler().postDelayed(() -> recyclerView.smoothScrollToPosition((adapter.getItemCount() - 1)), 200);
        }
    }

    @Override
    public void onLoadContent() {
        closeButton.setOnClickListener(v -> {
            AppUtils.hideKeyboardFromActivity(getHostActivity());
            ((AddPrescriptionActivity) host).finish();
        });

        saveButton.setOnClickListener(v -> {
            // Disabling first stops repeated taps from queueing several saves during the 500 ms
            // wait. The button is re-enabled only when collectAll fails; otherwise
            // savePrescription takes over.
            saveButton.setEnabled(false);
            AppUtils.hideKeyboardFromActivity(getHostActivity());
            recyclerView.getAdapter().getItemCount();
            new Handler().postDelayed(() -> {
                if (collectAll()) ((AddPrescriptionActivity) host).savePrescription(medications, false);
                else saveButton.setEnabled(true);
            }, 500);
        });
        updateButton.setOnClickListener(v -> {
            // The list goes to saveDraft only when validateLast succeeds; the update button itself
            // is never disabled here.
            if (validateLast()) {
                saveButton.setEnabled(false);
                ((AddPrescriptionActivity) host).saveDraft(medications);
            }
        });

        // Runs on every layout pass of the root view.
        getRootView2().getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            getRootView2().getWindowVisibleDisplayFrame(r);
            int screenHeight = getRootView2().getRootView().getHeight();
            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;
            // With a 2000 px root view and r.bottom at 1400, the gap is 600 px, above 15% (300
            // px), so both buttons hide. A 100 px gap counts as no keyboard.
            if (keypadHeight > screenHeight * 0.15) {
                updateButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
            } else {
                // After 50 ms only the button that matches the mode comes back, so a new
                // prescription never shows the update button and an edit never shows save.
                new Handler().postDelayed(() -> {
                    if (((AddPrescriptionActivity) host).hasMedication()) {
                        updateButton.setVisibility(View.VISIBLE);
                    } else {
                        saveButton.setVisibility(View.VISIBLE);
                    }
                }, 50);
            }
        });
    }
}
