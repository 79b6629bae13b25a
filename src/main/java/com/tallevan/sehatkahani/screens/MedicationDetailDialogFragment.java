/*
 * Shows one medication's drug name, dosage and comments in a full-screen dialog that has a close
 * button. onCreate reads the Medication from the argument bundle. setupViews then binds the views,
 * sets the fixed labels, wires the close button and copies the medication's fields in.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;
import android.view.View;

import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

public class MedicationDetailDialogFragment extends BaseFragment implements View.OnClickListener {
    private ImageButton closeButton;
    private TextView drugNameValue, dosageValue, commentsValue;
    private TextView titleView, drugNameLabel, dosageLabel, commentsLabel;
    private Medication medication;

    @Override
    protected int getLayoutId() {
        return R.layout.view_item_lifestyle_dialog_fragment;
    }

    /**
     * The layout's generic top, middle and last slots hold the drug name, dosage and comments in
     * that order. setStaticLabels runs last because it needs the label views found just above.
     */
    private void bindViews(View view) {
        closeButton = (ImageButton) view.findViewById(R.id.imgBtn_close);
        drugNameValue = (TextView) view.findViewById(R.id.txt_lblTop);
        dosageValue = (TextView) view.findViewById(R.id.txt_lblMiddle);
        commentsValue = (TextView) view.findViewById(R.id.txt_lblLast);

        titleView = (TextView) view.findViewById(R.id.mainTitle);
        drugNameLabel = (TextView) view.findViewById(R.id.lblTop);
        dosageLabel = (TextView) view.findViewById(R.id.lblMiddle);
        commentsLabel = (TextView) view.findViewById(R.id.lblLast);
        setStaticLabels();
    }

    private void setListeners() {
        closeButton.setOnClickListener(this);
    }

    private void setStaticLabels() {
        titleView.setText(getString(R.string.set_medication));
        drugNameLabel.setText(getString(R.string.set_drugName));
        dosageLabel.setText(getString(R.string.set_dosage));
        commentsLabel.setText(getString(R.string.set_comments));
    }

    /**
     * If the arguments held no medication, the value views keep whatever the layout gives them.
     */
    private void populateFields(Medication medication) {
        if (medication != null) {
            drugNameValue.setText(medication.getDrugName());
            dosageValue.setText(medication.getDosage());
            commentsValue.setText(medication.getComments());
        }
    }

    @Override
    protected void setupViews(View view) {
        bindViews(view);
        setListeners();
        populateFields(medication);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBtn_close) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is the plain dialog style. The full-screen light theme only applies if it is set
        // before the dialog is built, which is why it is set in onCreate.
        setStyle(0, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // This is the same "keySelectedObj" key the past-history screen uses when it hands a
            // record to a dialog. If there is no bundle, medication stays null.
            this.medication = bundle.getParcelable("keySelectedObj");
        }
    }
}
