/*
 * Shows two tab buttons that switch the host between medication and lifestyle content; the host
 * must be a PatientMedicationFragment. onPrepare binds the buttons and shows medication;
 * onLoadContent hooks up clicks, and each click calls showFragment with true for medication or
 * false for lifestyle, then restyles both buttons.
 */
package com.tallevan.sehatkahani.screens;

import android.view.View;

import com.tallevan.sehatkahani.fragments.PatientMedicationFragment;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;

import app.view.BaseView;

public class MedicalHistoryTabsScreen extends BaseFragment implements View.OnClickListener {

    private Button medicationButton;
    private Button lifeStyleButton;

    public MedicalHistoryTabsScreen(BaseView host) {
        super(host);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_chat_medical_history_fragment;
    }

    @Override
    public void onLoadContent() {
        lifeStyleButton.setOnClickListener(this);
        medicationButton.setOnClickListener(this);
    }

    private void bindButtons() {
        medicationButton = (Button) findView(R.id.btnMedication);
        lifeStyleButton = (Button) findView(R.id.btnLifeStyle);
    }

    /**
     * The chosen tab gets primary background with white text, the other gray background with
     * primary text.
     */
    private void styleTabs(boolean isMedicationSelected) {
        if (isMedicationSelected) {
            medicationButton.setBackgroundColor(getHostActivity().getResources().getColor(R.color.colorPrimary));
            medicationButton.setTextColor(getHostActivity().getResources().getColor(R.color.white));
            lifeStyleButton.setBackgroundColor(getHostActivity().getResources().getColor(R.color.grayColor));
            lifeStyleButton.setTextColor(getHostActivity().getResources().getColor(R.color.colorPrimary));
        } else {
            lifeStyleButton.setBackgroundColor(getHostActivity().getResources().getColor(R.color.colorPrimary));
            lifeStyleButton.setTextColor(getHostActivity().getResources().getColor(R.color.white));
            medicationButton.setBackgroundColor(getHostActivity().getResources().getColor(R.color.grayColor));
            medicationButton.setTextColor(getHostActivity().getResources().getColor(R.color.colorPrimary));
        }

    }

    /**
     * Medication is shown first, but styleTabs is not called, so the initial button look comes
     * from the layout.
     */
    @Override
    public void onPrepare() {
        bindButtons();

        ((PatientMedicationFragment) host).showFragment(true);
    }

    /**
     * Clicks from any other view id are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMedication:
                ((PatientMedicationFragment) host).showFragment(true);
                styleTabs(true);
                break;
            case R.id.btnLifeStyle:
                ((PatientMedicationFragment) host).showFragment(false);
                styleTabs(false);
                break;

        }
    }
}
