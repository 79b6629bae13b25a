/*
 * Shows one family-history record in a full-screen dialog with a close button. onCreate sets the
 * full-screen style and reads the record from the arguments. setupViews then adapts a shared
 * three-row layout: the top row shows the disease, the middle row shows the relation, and the last
 * row is hidden. It fills in the values only when a record was supplied.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;
import android.view.View;

import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.entities.FamilyHistory;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

public class FamilyHistoryDialogFragment extends BaseFragment implements View.OnClickListener {
    private ImageButton closeButton;
    private TextView diseaseText;
    private TextView relationText;
    private TextView lastText;
    private TextView titleText;
    private TextView topLabel;
    private TextView middleLabel;
    private TextView lastLabel;
    /**
     * Taken from the arguments in onCreate. It stays null when no arguments are given, and then
     * bindHistory leaves both value rows untouched.
     */
    private FamilyHistory history;

    private void setupListeners() {
        closeButton.setOnClickListener(this);
    }

    /**
     * Shows only the first lookup detail's value for the disease and for the relation. A null
     * record changes nothing.
     */
    private void bindHistory(FamilyHistory familyHistory) {
        if(familyHistory != null) {
            diseaseText.setText(familyHistory.getDisease().getLookupDetails()[0].getValue());
            relationText.setText(familyHistory.getRelation().getLookupDetails()[0].getValue());
        }
    }

    @Override
    protected void setupViews(View view) {
        closeButton = view.findViewById(R.id.imgBtn_close);
        diseaseText = view.findViewById(R.id.txt_lblTop);
        relationText = view.findViewById(R.id.txt_lblMiddle);
        lastText = view.findViewById(R.id.txt_lblLast);
        titleText = view.findViewById(R.id.mainTitle);
        topLabel = view.findViewById(R.id.lblTop);
        middleLabel = view.findViewById(R.id.lblMiddle);
        lastLabel = view.findViewById(R.id.lblLast);
        // The layout is generic, so the title and both visible row labels are set here to
        // family-history wording before any data is bound.
        titleText.setText(getString(R.string.tab_family_History).toUpperCase());
        topLabel.setText(getString(R.string.select_familyHistory));
        middleLabel.setText(getString(R.string.select_family_relation));
        // Family history has only two fields, so both the label and the value of the third row are
        // removed from the layout.
        lastLabel.setVisibility(View.GONE);
        lastText.setVisibility(View.GONE);
        // The close listener is attached before binding, so the dialog can be closed even if no
        // record is shown.
        setupListeners();
        bindHistory(history);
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
        // Style 0 is DialogFragment's normal style, and it is combined with a full-screen,
        // no-action-bar light theme.
        setStyle(0, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        Bundle args = getArguments();
        if (args != null) {
            // The key must match the one the caller used when putting the record into the
            // arguments.
            history = args.getParcelable("keySelectedObj");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_item_patient_past_dialog_fragment;
    }
}
