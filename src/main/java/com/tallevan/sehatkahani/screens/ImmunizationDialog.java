/*
 * Full-screen, read-only view of one immunization. onCreate reads the Immunization from the
 * "keySelectedObj" argument, and setupViews binds the rows, sets the fixed labels and fills in the
 * values from it. The close button dismisses the view.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;
import android.view.View;

import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.entities.Immunization;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

public class ImmunizationDialog extends BaseFragment implements View.OnClickListener {

    private ImageButton closeButton;
    private TextView topValue, middleValue, lastValue;
    private TextView titleView, topLabel, middleLabel, lastLabel;

    private Immunization immunization;

    private void setListeners() {
        closeButton.setOnClickListener(this);
    }

    private void populateFields(Immunization immunization) {
        // With no argument the immunization stays null, and the value fields keep their layout
        // text.
        if (immunization != null) {
            // Only the first lookup detail of the vaccination is shown.
            topValue.setText(immunization.getVaccination().getLookupDetails()[0].getValue());
            // Without a booster, both booster rows read "none". With one, the middle row shows the
            // booster's first lookup value and the last row shows the booster quantity.
            if (immunization.getBooster() == null) {
                middleValue.setText(getString(R.string.none));
                lastValue.setText(getString(R.string.none));
            } else {
                middleValue.setText(immunization.getBooster().getLookupDetails()[0].getValue());
                lastValue.setText(immunization.getBoosterQuantity());
            }
        }
    }

    @Override
    protected void setupViews(View view) {
        closeButton = view.findViewById(R.id.imgBtn_close);
        topValue = view.findViewById(R.id.txt_lblTop);
        middleValue = view.findViewById(R.id.txt_lblMiddle);
        lastValue = view.findViewById(R.id.txt_lblLast);
        titleView = view.findViewById(R.id.mainTitle);
        topLabel = view.findViewById(R.id.lblTop);
        middleLabel = view.findViewById(R.id.lblMiddle);
        lastLabel = view.findViewById(R.id.lblLast);

        // The labels are fixed resource text; only the values depend on the immunization.
        titleView.setText(getString(R.string.tab_immunization).toUpperCase());
        topLabel.setText(getString(R.string.select_vaccination));
        middleLabel.setText(getString(R.string.booster_type));
        lastLabel.setText(getString(R.string.no_booster));

        setListeners();
        // Uses the immunization read from the arguments in onCreate.
        populateFields(immunization);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.imgBtn_close) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Style 0 with a full-screen light theme and no action bar, so the view covers the whole
        // screen.
        setStyle(0, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);

        // Fetch arguments from bundle
        Bundle args = getArguments();
        if (args != null) {
            immunization = args.getParcelable("keySelectedObj");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_item_patient_past_dialog_fragment;
    }
}
