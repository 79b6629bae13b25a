/*
 * Read-only display of the host PrescriptionFragment's current prescription: its lookup data
 * appears as chips in a disabled input, and its medications appear in a list. When the host has no
 * prescription, or both of its lists are empty, a placeholder with a no-prescription message is
 * shown. onPrepare wires the views before filling them, so initViews must run before
 * populateViews.
 */
package com.tallevan.sehatkahani.screens;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.adapters.PrescriptionAdapter;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.components.nachos.NachoTextView;
import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.fragments.PrescriptionFragment;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sehatkahani.corp.app.R;

import app.util.CollectionUtils;
import app.view.BaseView;

import java.util.ArrayList;

public class PrescriptionView2 extends BaseFragment {

    private ArrayList<Medication> medications;
    private ArrayList<LookupData> lookupData;
    private RecyclerView recyclerView;
    private PrescriptionAdapter prescriptionAdapter;
    private View bottomView,addPrescriptionView;
    private NachoTextView autoCompleteInput;
    private TextInputLayout inputLayout;
    private TextView addPrescriptionText;

    public PrescriptionView2(BaseView view) {
        super(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_prescription_fragment;
    }

    @Override
    protected void onLoadContent() {

    }

    private void initViews(){
        bottomView = findView(R.id.relBottomView);
        inputLayout = (TextInputLayout) findView(R.id.txt_diagonsis);
        addPrescriptionText = (TextView) findView(R.id.txtAddPrescription);
        addPrescriptionView = findView(R.id.relAddPrescription);
        recyclerView = (RecyclerView) findView(R.id.recyclerViewPrescription);
        autoCompleteInput = (NachoTextView) inputLayout.getEditText();
        // A newline ends a chip in this chip input.
        autoCompleteInput.addChipTerminator('\n', 0);
        FloatingActionButton floatingActionButton = (FloatingActionButton) findView(R.id.fabAddPrescription);

        // Suggestions appear after a single typed character.
        autoCompleteInput.setThreshold(1);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void populateViews(){

        bottomView.setVisibility(View.GONE);
        inputLayout.setBackground(null);
        autoCompleteInput.setBackground(null);

        // With no prescription only the placeholder is visible; the input and the list are hidden.
        if ((((PrescriptionFragment) host).getPrescription2()) == null){

            addPrescriptionView.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);

        }else {
            medications = (((PrescriptionFragment) host).getPrescription2()).getMedications();
            lookupData = (((PrescriptionFragment) host).getPrescription2()).getLookUpData();
            // Disabled so the chips are only shown, not edited.
            inputLayout.setEnabled(false);
            // Each section is hidden when its list is empty. For example, medications without
            // lookup data show only the list.
            recyclerView.setVisibility(medications.size() > 0 ? View.VISIBLE : View.GONE);
            inputLayout.setVisibility(lookupData.size() == 0 ? View.GONE : View.VISIBLE);
            addPrescriptionView.setVisibility(View.GONE);

            autoCompleteInput.setTextWithChips(AppUtils.toChips(lookupData));

            // The adapter gets the medication list and null as its second argument.
            prescriptionAdapter = new PrescriptionAdapter(medications,null);
            recyclerView.setAdapter(prescriptionAdapter);

            // When both lists are empty the placeholder is shown, and both sections are already
            // hidden by the checks above.
            if (CollectionUtils.isCollectionEmpty(medications) && CollectionUtils.isCollectionEmpty(lookupData)){
                addPrescriptionView.setVisibility(View.VISIBLE);

            }
        }

    }

    @Override
    public void onPrepare() {
        initViews();
        // The message is set before populateViews so the placeholder has text on every path that
        // shows it.
        addPrescriptionText.setText(R.string.msg_no_prescription);
        populateViews();

    }
}
