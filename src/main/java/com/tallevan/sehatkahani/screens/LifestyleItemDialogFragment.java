/*
 * Full-screen, read-only dialog for one lifestyle activity passed in the arguments under
 * "keySelectedObj". onCreate reads the activity before any view exists. setupViews then binds the
 * views, sets fixed captions with the middle row hidden, wires the close button, and fills in the
 * name and frequency. Close is the only click handled, and it dismisses the dialog.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;
import android.view.View;

import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.tallevan.sehatkahani.entities.ActivityPhysicalSocial;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

public class LifestyleItemDialogFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton closeButton;
    private TextView topLabel, middleLabel, lastLabel;
    private TextView mainTitle;
    private TextView topTitleLabel, middleTitleLabel, lastTitleLabel;
    private ActivityPhysicalSocial selectedActivity;

    private void bindViews(View pView) {
        closeButton = pView.findViewById(R.id.imgBtn_close);
        topLabel = pView.findViewById(R.id.txt_lblTop);
        middleLabel = pView.findViewById(R.id.txt_lblMiddle);
        lastLabel = pView.findViewById(R.id.txt_lblLast);
        mainTitle = pView.findViewById(R.id.mainTitle);
        topTitleLabel = pView.findViewById(R.id.lblTop);
        middleTitleLabel = pView.findViewById(R.id.lblMiddle);
        lastTitleLabel = pView.findViewById(R.id.lblLast);
        setStaticLabels();
    }

    private void setCloseListener() {
        closeButton.setOnClickListener(this);
    }

    /**
     * Called from bindViews only after every view has been found, because it writes to the caption
     * labels. Hiding the middle caption and value leaves just the name and frequency rows.
     */
    private void setStaticLabels() {
        topTitleLabel.setText(getString(R.string.set_activity_name));
        middleTitleLabel.setVisibility(View.GONE);
        middleLabel.setVisibility(View.GONE);
        lastTitleLabel.setText(getString(R.string.set_frequency));
    }

    /**
     * With a null activity nothing is written, and the layout's own texts stay. Any type other
     * than exactly "physical" is titled as a social activity.
     */
    private void showActivity(ActivityPhysicalSocial selectedActivity) {
        if (selectedActivity != null) {
            // set titles
            final String mainTitle =
                    (selectedActivity.getType().equals("physical")) ? "Physical Activity" : "Social Activity";
            this.mainTitle.setText(mainTitle);
            topLabel.setText(selectedActivity.getName());
            lastLabel.setText(selectedActivity.getFrequency());
        }
    }

    /**
     * Views must be bound before the close listener and the content are set, since both use the
     * fields filled here.
     */
    @Override
    protected void setupViews(View pView) {
        bindViews(pView);
        setCloseListener();
        showActivity(selectedActivity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_item_lifestyle_dialog_fragment;
    }

    @Override
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.imgBtn_close:
                dismiss();
                break;
        }
    }

    /**
     * The arguments are read here, before the dialog's views are created, so showActivity already
     * has the object. With no arguments it stays null and only the fixed captions show.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedActivity = bundle.getParcelable("keySelectedObj");
        }
    }
}
