/*
 * Full-screen, read-only dialog for one past allergy passed in the arguments under
 * "keySelectedObj". It shows the allergy type, its reaction and its treatment under fixed
 * captions. onCreate reads the allergy and sets the style. setupViews binds the views, sets the
 * captions, wires close and fills in the values.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;
import android.view.View;

import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.tallevan.sehatkahani.entities.Allergy;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

public class PastAllergyDialogFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton closeButton;
    private TextView topLabel, middleLabel, lastLabel;
    private TextView mainTitle;
    private TextView topTitleLabel, middleTitleLabel, lastTitleLabel;
    private Allergy selectedAllergy;

    private void setCloseListener() {
        closeButton.setOnClickListener(this);
    }

    /**
     * Only the first lookup detail of the allergy and of the reaction is shown, so further entries
     * in those arrays never appear. With a null allergy the value rows keep the layout's defaults.
     */
    private void showAllergy(Allergy selectedAllergy) {
        if (selectedAllergy != null) {
            topLabel.setText(selectedAllergy.getAllergies().getLookupDetails()[0].getValue());
            middleLabel.setText(selectedAllergy.getAllergyReaction().getLookupDetails()[0].getValue());
            lastLabel.setText(selectedAllergy.getTreatment());
        }
    }

    @Override
    protected void setupViews(View pView) {
        closeButton = pView.findViewById(R.id.imgBtn_close);
        topLabel = pView.findViewById(R.id.txt_lblTop);
        middleLabel = pView.findViewById(R.id.txt_lblMiddle);
        lastLabel = pView.findViewById(R.id.txt_lblLast);
        mainTitle = pView.findViewById(R.id.mainTitle);
        topTitleLabel = pView.findViewById(R.id.lblTop);
        middleTitleLabel = pView.findViewById(R.id.lblMiddle);
        lastTitleLabel = pView.findViewById(R.id.lblLast);

        // set titles
        mainTitle.setText(getString(R.string.tab_allergy).toUpperCase());
        topTitleLabel.setText(getString(R.string.type_allergy));
        middleTitleLabel.setText(getString(R.string.select_reaction));
        lastTitleLabel.setText(getString(R.string.title_treatment));

        setCloseListener();
        showAllergy(selectedAllergy);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_item_patient_past_dialog_fragment;
    }

    /**
     * Only the close button is registered with this listener; any other id falls through with no
     * action.
     */
    @Override
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.imgBtn_close:
                dismiss();
                break;
        }
    }

    /**
     * The allergy is read here, before the views are created, so setupViews can display it. With
     * no arguments it stays null and only the captions show.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedAllergy = bundle.getParcelable("keySelectedObj");
        }
    }
}
