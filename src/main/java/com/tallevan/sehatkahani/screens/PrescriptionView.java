/*
 * Shows a consultation's prescription, with diagnoses as chips in a NachoTextView and medications
 * in a RecyclerView, and builds PrescriptionInput requests that the host PrescriptionFragment2
 * saves. Doctor sessions (not patient) get editable chips, an add-medication button and a
 * publish/save button, while patient sessions see read-only content. Loading is driven by the
 * host: onPrepare asks it for lookups and the prescription, and it calls back setLookupData and
 * loadPrescription. Row deletes queue ids in deleteMedicationIds for the next update, and
 * lookupData turns chip text into lookup ids. The publish button's label records whether a click
 * publishes or saves.
 */
package com.tallevan.sehatkahani.screens;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.adapters.PrescriptionAdapter;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.components.nachos.NachoTextView;
import com.tallevan.sehatkahani.components.nachos.chip.ChipInfo;
import com.tallevan.sehatkahani.entities.DiagnoseDiseases;
import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.fragments.PrescriptionFragment2;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.listeners.ObjectEventListener;
import com.tallevan.sehatkahani.service.input.DiagnosisInput;
import com.tallevan.sehatkahani.service.input.MedicationInput;
import com.tallevan.sehatkahani.service.input.PrescriptionInput;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sehatkahani.corp.app.R;

import app.view.BaseView;
import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class PrescriptionView extends BaseFragment implements ObjectEventListener {

    private Button publishButton;
    private TextInputLayout diagnosisLayout;
    private TextView addPrescriptionText;
    private View addPrescriptionLayout;
    private NachoTextView diagnosisInput;
    private FloatingActionButton addPrescriptionButton;
    private RecyclerView prescriptionRecycler;
    private View bottomView;
    /**
     * Copy of the diagnosis lookups set by setLookupData. getLookupIdByValue iterates it, so it
     * must be set before chips are converted into diagnoses.
     */
    private ArrayList<LookupData> lookupData;
    /**
     * List returned by the host prescription's getMedications() and handed to the adapter; row
     * deletes remove entries from it.
     */
    private ArrayList<Medication> medications;

    private PrescriptionAdapter prescriptionAdapter;
    /**
     * Server ids of removed medication rows, sent only by updatePrescription. It is emptied on
     * every loadPrescription.
     */
    private ArrayList<Integer> deleteMedicationIds;
    /**
     * Last accepted chip set from the watcher; the input is reset to it when more than five chips
     * are entered.
     */
    private List<ChipInfo> chips;

    public PrescriptionView(BaseView view) {
        super(view);
    }

    @Override
    public void onEventStarted(Object item) {
        // Called when a medication row is deleted. Its id is queued for deletion on the next save,
        // and it is removed from the shared list the adapter shows. The button then switches to
        // save mode. An unsaved row with an empty id has nothing to delete on the server, so it
        // is only removed from the list.
        if (!TextUtils.isEmpty(((Medication) item).getId())) {
            // The id string must parse as an integer, otherwise Integer.valueOf throws before the
            // row is removed.
            deleteMedicationIds.add(Integer.valueOf(((Medication) item).getId()));
        }
        medications.remove(item);
        prescriptionRecycler.getAdapter().notifyDataSetChanged();
        ((Medication) item).setShowProgressBar(true);
        setPublishButtonState(true);
    }

    /**
     * Editing a row hands that medication to the host's edit screen.
     */
    @Override
    public void onEventEnded(Object item) {
        ((PrescriptionFragment2) host).openEditMedication((Medication) item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_prescription_fragment;
    }

    /**
     * Binds views, then splits on the session role. A doctor gets a delete queue and a lookups
     * request, and the publish button stays hidden until the load decides its state. A patient
     * gets a disabled chip input, no add button, and a no-prescription message when none exists.
     */
    @Override
    public void onPrepare() {
        bindViews();
        if (!SessionManager.getInstance().isPatient()) {
            deleteMedicationIds = new ArrayList<>();
            ((PrescriptionFragment2) host).loadDiagnosisLookups();
            publishButton.setVisibility(GONE);
            if (((PrescriptionFragment2) host).getConsultation().getPrescription() != null) {
                addPrescriptionLayout.setVisibility(GONE);
                prescriptionRecycler.setVisibility(VISIBLE);
                ((PrescriptionFragment2) host).loadPrescription();
            } else {
                publishButton.setVisibility(GONE);
            }
            // The watcher is attached with a one-second delay.
            addDiagnosisWatcher();
        } else {
            diagnosisInput.setBackground(null);
            addPrescriptionText.setText(R.string.message_no_prescription);
            diagnosisInput.setEnabled(false);
            addPrescriptionButton.setVisibility(GONE);
            publishButton.setVisibility(GONE);
            if (((PrescriptionFragment2) host).getConsultation().getPrescription() != null) {
                addPrescriptionLayout.setVisibility(GONE);
                ((PrescriptionFragment2) host).loadPrescription();
            } else {
                prescriptionRecycler.setVisibility(GONE);
                diagnosisLayout.setVisibility(GONE);
                addPrescriptionLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Callback run after the host has loaded its prescription. It fills the chips and medication
     * list and then decides the placeholder, publish and add-button states.
     */
    public void loadPrescription() {
        // Each load starts with an empty delete queue. A patient session never created the queue
        // in onPrepare, so it is created here.
        if (deleteMedicationIds != null) {
            deleteMedicationIds.clear();
        } else {
            deleteMedicationIds = new ArrayList<>();
        }
        medications = ((PrescriptionFragment2) host).getPrescription3().getMedications();
        ArrayList<DiagnoseDiseases> diagnosesDiseases = ((PrescriptionFragment2) host)
                .getPrescription3().getDiagnosesDiseases();
        // Saved lookups are written as chips only when the input holds no chips or tokens, so text
        // a doctor has already entered survives a reload.
        if (diagnosisInput.getChipAndTokenValues().size() == 0) {
            diagnosisInput.setTextWithChips(AppUtils.toChips(
                    (((PrescriptionFragment2) host).getPrescription3().getLookUpData())));
        }
        prescriptionAdapter = new PrescriptionAdapter(medications, this);
        prescriptionRecycler.setAdapter(prescriptionAdapter);
        // With no medication rows the add-prescription placeholder shows instead of the list.
        addPrescriptionLayout.setVisibility(medications.size() > 0 ? GONE : VISIBLE);
        prescriptionRecycler.setVisibility(medications.size() > 0 ? VISIBLE : GONE);

        // For a doctor, any saved diagnosis also hides the placeholder, even when the medication
        // list is empty.
        if (!SessionManager.getInstance().isPatient() && (diagnosesDiseases.size() != 0 || medications.size() != 0)) {
            addPrescriptionLayout.setVisibility(GONE);
        }
        if (SessionManager.getInstance().isPatient()) {
            updateEmptyState();
            diagnosisInput.setTextWithChips(AppUtils.toChips(
                    (((PrescriptionFragment2) host).getPrescription3().getLookUpData())));
        } else {
            // After 200 ms the button becomes red Publish if the first medication or first
            // diagnosis is unpublished, or if the prescription is a draft. Otherwise its state is
            // left untouched.
            new android.os.Handler().postDelayed(
                    () -> {
                        if (hasUnpublishedItems(diagnosesDiseases)) {
                            setPublishButtonState(false);
                        }
                        if (((PrescriptionFragment2) host).getPrescription3().getIsDraft()) {
                            setPublishButtonState(false);
                        }
                    },
                    200
            );
        }
        // Adding a medication is only enabled when the loaded prescription already has diagnoses.
        updateAddButtonState(((PrescriptionFragment2) host).getPrescription3().getDiagnosesDiseases().size() > 0);
    }

    public void setLookupData(ArrayList<LookupData> lookups) {
        lookupData = new ArrayList<>(lookups);
        // The same entries drive the input's suggestion dropdown, which opens after one typed
        // character because the threshold is 1.
        ArrayAdapter<LookupData> adapter = new ArrayAdapter<>(getHostActivity(), android.R.layout.simple_list_item_1, lookups);
        diagnosisInput.setAdapter(adapter);
    }

    @Override
    protected void onLoadContent() {
        addPrescriptionButton.setOnClickListener((v) -> ((PrescriptionFragment2) host).openAddPrescription());
        publishButton.setOnClickListener(
                (v) -> {
                    // The label is the mode. Publish blocks when medications exist but no chip or
                    // token is present: 0 chips with 2 medications shows a toast, while 0 chips
                    // with 0 medications goes on to publish.
                    if (publishButton.getText().equals(getString2(R.string.publish))) {
                        if (diagnosisInput.getChipAndTokenValues().isEmpty()
                                && ((PrescriptionFragment2) host).getPrescription3().getMedications().size() != 0) {
                            showShortToast(getString2(R.string.add_diagnosis_and_prescription));
                        } else {
                            publishPrescription();
                        }
                    } else {
                        updatePrescription();
                    }
                }

        );
        // The keyboard listener is only registered for doctors, whose input is editable.
        if (!SessionManager.getInstance().isPatient()) {
            listenForKeyboardVisibility();
        }
    }

    public void hidePublishButton() {
        publishButton.setVisibility(GONE);
    }

    /**
     * True gives a green Save button and false a red Publish button. Both make it visible, and the
     * label set here is what the click handler later compares against.
     */
    public void setPublishButtonState(boolean saveMode) {
        if (saveMode) {
            publishButton.setBackground(
                    getHostActivity().getResources().getDrawable(R.drawable.s_round_green));
            publishButton.setText(getString2(R.string.save));
        } else {
            publishButton.setBackground(
                    getHostActivity().getResources().getDrawable(R.drawable.btn_red_selector));
            publishButton.setText(getString2(R.string.publish));
        }
        publishButton.setVisibility(VISIBLE);
    }

    /**
     * Only the first element of each list is checked. Medications [unpublished, published] give
     * true, while [published, unpublished] give false when no diagnosis is unpublished.
     */
    public boolean hasUnpublishedItems(ArrayList<DiagnoseDiseases> diseases) {
        return (medications != null && medications.size() > 0 && !medications.get(0).isPublished()) ||
                (diseases != null && diseases.size() > 0 && !diseases.get(0).isPublished());

    }

    private void bindViews() {
        publishButton = findView(R.id.btnPublish);
        diagnosisLayout = findView(R.id.txt_diagonsis);
        addPrescriptionText = findView(R.id.txtAddPrescription);
        addPrescriptionLayout = findView(R.id.relAddPrescription);
        prescriptionRecycler = findView(R.id.recyclerViewPrescription);
        // The layout's EditText must be a NachoTextView for this cast to succeed.
        diagnosisInput = (NachoTextView) diagnosisLayout.getEditText();
        // A newline character ends a chip, which is why chip values are read apart from the
        // newlines.
        diagnosisInput.addChipTerminator((char) 10, 0);
        addPrescriptionButton = findView(R.id.fabAddPrescription);
        bottomView = findView(R.id.relBottomView);
        // The add button starts disabled and is enabled once diagnoses exist or chips are entered.
        updateAddButtonState(false);
        diagnosisInput.setThreshold(1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        prescriptionRecycler.setLayoutManager(layoutManager);
        if (!SessionManager.getInstance().isPatient()) {
            AppUtils.setupChipInput(((PrescriptionFragment2) host).getContext(), diagnosisInput);
        }
    }

    /**
     * Used by the patient empty state to choose between the no-medication and no-prescription
     * messages.
     */
    private boolean hasDiagnosesWithoutMedications() {
        return ((PrescriptionFragment2) host).getPrescription3().getDiagnosesDiseases().size() > 0
                && ((PrescriptionFragment2) host).getPrescription3().getMedications().size() == 0;
    }


    /**
     * A missing recycler or adapter counts as empty, which is the case before loadPrescription
     * sets the adapter.
     */
    private boolean isPrescriptionListEmpty() {
        return prescriptionRecycler == null
                || prescriptionRecycler.getAdapter() == null
                || prescriptionRecycler.getAdapter().getItemCount() == 0;
    }

    /**
     * Detects the soft keyboard from the height the window loses at the bottom, checked on every
     * global layout pass of the root view.
     */
    private void listenForKeyboardVisibility() {
        View rootView = getRootView2();
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = () -> {
            Rect rect = new Rect();
            getRootView2().getWindowVisibleDisplayFrame(rect);
            int screenHeight = getRootView2().getRootView().getHeight();
            int keypadHeight = screenHeight - rect.bottom;
            // Example: a 2000 px screen whose visible frame ends at 1200 loses 800 px, more than
            // 300 (15%), so the bottom bar and placeholder hide. An end at 1900 loses 100 px, so
            // they come back.
            if (keypadHeight > screenHeight * 0.15) {
                // keyboard is opened
                bottomView.setVisibility(GONE);
                addPrescriptionLayout.setVisibility(GONE);
            } else {
                // After 50 ms the bottom bar returns, and the placeholder returns only when there
                // are no medication rows and no chips.
                new android.os.Handler().postDelayed(
                        () -> {
                            bottomView.setVisibility(VISIBLE);
                            if (isPrescriptionListEmpty() && diagnosisInput.getChipValues().size() == 0) {
                                addPrescriptionLayout.setVisibility(VISIBLE);
                            }
                        },
                        50);

            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Publishing sends the publish flag, the chip diagnoses, the removed diagnosis ids and every
     * current medication. It sends no medication delete ids.
     */
    private void publishPrescription() {
        PrescriptionInput prescriptionInput = new PrescriptionInput();
        prescriptionInput.setId(((PrescriptionFragment2) host).getId());
        prescriptionInput.setPublish(true);
        prescriptionInput.setConsultationId(((PrescriptionFragment2) host).getConsultation().getId());
        prescriptionInput.setDiagnoses(getDiagnosisInputs());
        prescriptionInput.setDeleteDiagnosisIds(getDeleteDiagnosisIds());
        prescriptionInput.setMedication(toMedicationInputs(medications));
        ((PrescriptionFragment2) host).savePrescription(prescriptionInput);
    }

    /**
     * An empty id becomes null, marking a medication not yet saved; any other id must parse as an
     * integer.
     */
    private ArrayList<MedicationInput> toMedicationInputs(ArrayList<Medication> medications) {
        ArrayList<MedicationInput> medicationInputs = new ArrayList<>();
        for (Medication medication : medications) {
            Integer medicationId = TextUtils.isEmpty(medication.getId()) ? null : Integer.parseInt(medication.getId());
            medicationInputs.add(
                    new MedicationInput(
                            medicationId,
                            medication.getDrugName(),
                            medication.getDosage(),
                            medication.getComments()
                    )
            );
        }
        return medicationInputs;
    }

    /**
     * Saving without publishing sends diagnoses, removed diagnosis ids and the queued medication
     * delete ids, but no medication list and no publish flag.
     */
    private void updatePrescription() {
        PrescriptionInput prescriptionInput = new PrescriptionInput();
        prescriptionInput.setId(((PrescriptionFragment2) host).getId());
        prescriptionInput.setConsultationId(((PrescriptionFragment2)
                host).getConsultation().getId());
        prescriptionInput.setDiagnoses(getDiagnosisInputs());
        prescriptionInput.setDeleteDiagnosisIds(getDeleteDiagnosisIds());
        prescriptionInput.setDeleteMedicationIds(deleteMedicationIds);
        ((PrescriptionFragment2) host).savePrescription(prescriptionInput);
    }

    /**
     * Patient-only empty state: the diagnosis field is hidden when there are no diagnoses and
     * disabled otherwise, and the publish button stays hidden.
     */
    private void updateEmptyState() {
        diagnosisLayout.setVisibility(
                ((PrescriptionFragment2) host).getPrescription3()
                        .getDiagnosesDiseases().size() == 0 ? GONE : VISIBLE);
        diagnosisLayout.setEnabled(false);
        publishButton.setVisibility(GONE);
        if (hasDiagnosesWithoutMedications()) {
            addPrescriptionText.setText(R.string.no_medication_prescribe);
        } else {
            addPrescriptionText.setText(R.string.message_no_prescription);
        }
    }

    TextWatcher diagnosisWatcher = new TextWatcher() {
        // Updated at the end of onTextChanged. Since TextWatcher calls onTextChanged before
        // afterTextChanged, afterTextChanged sees the current chip count here, not the previous
        // one.
        private int previousChipCount;

        public boolean hasNoPrescription() {
            return previousChipCount == 0 && ((PrescriptionFragment2) host).getConsultation().getPrescription() == null;

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Net effect: with zero chips and no saved prescription the button stays hidden, and
            // in every other case it ends as a visible green Save.
            if (previousChipCount == 0) {
                hidePublishButton();
            }
            if (hasNoPrescription()) {
                hidePublishButton();
            } else {
                setPublishButtonState(true);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // chips will have new line character. Extract only chips.
            List<String> chips1 = diagnosisInput.getChipValues();
            // Adding medications is allowed while at least one chip exists.
            updateAddButtonState(chips1.size() != 0);
            // Checks run only with two or more chips and when the count changed, so typing within
            // a token that adds no chip does not re-run them.
            if (chips1.size() > 1 && previousChipCount != chips1.size()) {
                List<String> newChipValues = AppUtils.removeDuplicates(chips1);
                List<ChipInfo> updatedChipValues = new ArrayList<>();
                for (String s1 : newChipValues) {
                    updatedChipValues.add(new ChipInfo(s1, s1));
                }
                // Example: chips [a, b, a] dedupe to [a, b]. The sizes differ, so the toast names
                // "a" and the input is reset to [a, b]. The reset is posted so it runs after this
                // callback returns.
                if (newChipValues.size() != chips1.size()) {//For duplication
                    showShortToast(String.format(getString2(R.string.clip_exists), chips1.get(chips1.size() - 1)));
                    diagnosisInput.post(() -> diagnosisInput.setTextWithChips(updatedChipValues));
                } else if (chips1.size() > 5) {
                    showShortToast(R.string.max_allowed_five);
                    updatedChipValues.remove(updatedChipValues.size() - 1);
                    diagnosisInput.post(() -> diagnosisInput.setTextWithChips(chips));
                } else {
                    chips = updatedChipValues;
                    updateAddButtonState(diagnosisInput.getChipValues().size() > 0);
                }
            }
            previousChipCount = chips1.size();
        }
    };

    /**
     * Returns the saved row ids (getId) of stored lookups that no chip matches, or all of them
     * when there are no chips. Example: saved rows {id 7 with lookup 3, id 8 with lookup 4} and
     * chips that map to lookup 3 give [8].
     */
    public ArrayList<Integer> getDeleteDiagnosisIds() {
        ArrayList<Integer> deletableValues = new ArrayList<>();

        if (((PrescriptionFragment2) host).getPrescription3() == null) {
            return deletableValues;
        }

        ArrayList<LookupData> existingLookups = ((PrescriptionFragment2) host).getPrescription3().getLookUpData();
        if (CollectionUtils.isCollectionEmpty(existingLookups)) {
            return deletableValues;
        }

        if (getDiagnosisDiseasesFromChips().size() == 0) {
            for (LookupData data : existingLookups) {
                deletableValues.add((int) data.getId());
            }
            return deletableValues;
        } else {
            ArrayList<DiagnoseDiseases> chipDiseases = getDiagnosisDiseasesFromChips();
            for (LookupData data : existingLookups) {
                boolean kept = false;
                for (DiagnoseDiseases diagnoseDiseases : chipDiseases) {
                    // A saved lookup is kept when any chip matches it.
                    if (data.getLookupId() == diagnoseDiseases.getDiagnosisId()) {
                        kept = true;
                    }
                }
                if (!kept) {
                    deletableValues.add((int) data.getId());
                }
            }
        }

        // Passing through a HashSet removes repeated ids, but the list order is not kept.
        HashSet<Integer> values = new HashSet<>();
        values.addAll(deletableValues);
        deletableValues.clear();
        deletableValues.addAll(values);

        return deletableValues;
    }

    public ArrayList<Integer> getDeleteMedicationIds() {
        return deleteMedicationIds;
    }

    /**
     * Each chip or token becomes a diagnosis whose diagnosisId is its lookup id, or -1 when the
     * text matches no lookup. When the prescription has saved lookups, the saved diagnosis row id
     * is also set for entries that already exist.
     */
    public ArrayList<DiagnoseDiseases> getDiagnosisDiseasesFromChips() {
        ArrayList<DiagnoseDiseases> diagnoses = new ArrayList<>();

        for (String token : diagnosisInput.getChipAndTokenValues()) {
            DiagnoseDiseases diagnoseDiseases = new DiagnoseDiseases();
            int lookupValueId = getLookupIdByValue(token);
            diagnoseDiseases.setDiagnosisId(lookupValueId);

            if (((PrescriptionFragment2) host).getPrescription3() == null) {
                diagnoses.add(diagnoseDiseases);
                continue;
            }

            if (((PrescriptionFragment2) host).getPrescription3().getLookUpData() == null) {
                diagnoses.add(diagnoseDiseases);
                continue;
            }

            int diagonseId = ((PrescriptionFragment2) host).getPrescription3()
                    .getLookUpDiagonseId(lookupValueId);

            // -1 means new value
            if (diagonseId != -1) {
                diagnoseDiseases.setId(diagonseId);
            }
            diagnoses.add(diagnoseDiseases);
        }
        return diagnoses;
    }


    /**
     * The watcher only starts reacting a second later, so text changes in the input during that
     * second do not reach it.
     */
    public void addDiagnosisWatcher() {
        new Handler().postDelayed(
                () -> {
                    diagnosisInput.addTextChangedListener(diagnosisWatcher);
                },
                1000);
    }


    @Override
    public void onEventUpdated(Object item) {
    }

    /**
     * Exact text match against the lookup values; the first match wins, and no match returns -1.
     */
    private int getLookupIdByValue(String value) {
        for (LookupData lu : lookupData) {
            if (lu.getValue().equals(value)) {
                return (int)lu.getLookupId();
            }
        }
        return -1;
    }

    /**
     * The row id is sent as null when it is 0 or equals the diagnosisId. Example: id 0 with
     * diagnosisId 3 gives (null, 3), while id 12 with diagnosisId 3 gives (12, 3).
     */
    public ArrayList<DiagnosisInput> getDiagnosisInputs() {
        ArrayList<DiagnoseDiseases> diagnoseDiseases = getDiagnosisDiseasesFromChips();
        ArrayList<DiagnosisInput> diagnosisInputs = new ArrayList<>();
        for (DiagnoseDiseases dd : diagnoseDiseases) {
            diagnosisInputs.add(
                    new DiagnosisInput(
                            (dd.getId() == dd.getDiagnosisId() || dd.getId() == 0) ? null : dd.getId(),
                            dd.getDiagnosisId()
                    ));
        }

        return diagnosisInputs;
    }

    /**
     * The tint is set alongside the enabled flag, so the accent colour shows when enabled and the
     * inactive colour when disabled.
     */
    private void updateAddButtonState(boolean isEnabled) {
        addPrescriptionButton.setEnabled(isEnabled);
        addPrescriptionButton.setBackgroundTintList(
                ColorStateList.valueOf(
                        getHostActivity().getResources().getColor(
                                isEnabled ? R.color.colorAccent : R.color.pager_bullet_inactive)
                )
        );
    }
  
}
