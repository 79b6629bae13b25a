/*
 * Dialog that adds or edits one physical or social activity entry through name and frequency
 * fields. Callers set the activity type and callback, and put the mode under "ViewType" and any
 * entry being edited under "keySelectedObj" in the arguments. onCreate reads that entry before
 * setupViews fills the fields and labels. Submitting validates both fields, closes without a
 * request when nothing changed, and otherwise hands a built input to the callback, which calls
 * onComplete to hide the loader and close the dialog.
 */
package com.tallevan.sehatkahani.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.tallevan.sehatkahani.callbacks.ActivityPhysicalSocialListener;
import com.tallevan.sehatkahani.callbacks.CompletionListener;
import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.entities.ActivityPhysicalSocial;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.tallevan.sehatkahani.service.input.ActivityPhysicalSocialInput;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.FormValidators;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

public class PhysicalSocialDialogFragment extends BaseFragment implements View.OnClickListener, CompletionListener {
    private String viewType, activityType;
    private ImageButton closeButton;
    private FrameLayout loadingLayout;
    private TextView titleView;
    private TextInputLayout nameInputLayout, frequencyInputLayout;
    private Button submitButton;
    private ActivityPhysicalSocialListener callback;
    private ActivityPhysicalSocial selectedActivity;
    private ActivityPhysicalSocialInput activityInput;

    /**
     * True when adding (no selected entry) or when either field differs from the stored value. The
     * comparison is exact, so an added trailing space counts as a change.
     */
    private boolean hasChanges() {
        return selectedActivity == null
                || !selectedActivity.getName().equals(nameInputLayout.getEditText().getText().toString())
                || !selectedActivity.getFrequency().equals(frequencyInputLayout.getEditText().getText().toString());
    }

    private boolean isInputValid() {
        // Both validators run even when the first fails, so each field can show its own error at
        // once.
        boolean isValid = true;
        if (!FormValidators.validateRequired(nameInputLayout)) isValid = false;
        if(!FormValidators.validateRequired(frequencyInputLayout)) isValid = false;
        return isValid;
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void updateTexts() {
        // viewType picks edit or add labels, and any activityType other than "Physical Activity"
        // gets the social strings.
        if (viewType.equals("update")) {
            titleView.setText(getString(activityType.equals("Physical Activity") ?
                    R.string.edit_physical_activity : R.string.edit_social_activity));
            submitButton.setText(getString(R.string.update));
        } else {
            titleView.setText(getString(activityType.equals("Physical Activity") ?
                    R.string.add_physical_activity : R.string.add_social_activity));
            submitButton.setText(getString(R.string.add));
        }
    }

    private void buildInput() {
        activityInput = new ActivityPhysicalSocialInput();
        // The same rule maps the display type to the "physical" or "social" value sent in the
        // input.
        activityInput.setType(activityType.equals("Physical Activity") ? "physical" : "social");
        activityInput.setName(nameInputLayout.getEditText().getText().toString());
        activityInput.setFrequency(frequencyInputLayout.getEditText().getText().toString());
    }

    private void fillFields(ActivityPhysicalSocial activity) {
        nameInputLayout.getEditText().setText(activity.getName());
        frequencyInputLayout.getEditText().setText(activity.getFrequency());
    }

    @Override protected int getLayoutId() { return R.layout.view_activity_physical_social; }

    @Override protected void setupViews(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) viewType = bundle.getString("ViewType");
        closeButton = view.findViewById(R.id.imgBtn_close);
        loadingLayout = view.findViewById(R.id.framelayout_loading);
        titleView = view.findViewById(R.id.txt_title);
        nameInputLayout = view.findViewById(R.id.tilActivityName);
        frequencyInputLayout = view.findViewById(R.id.tilFrequency);
        submitButton = view.findViewById(R.id.btn_updateAdd);
        setClickListeners();
        updateTexts();
        // selectedActivity is already set here because onCreate runs before the view is built.
        if (selectedActivity != null) fillFields(selectedActivity);
    }

    @Override public void onComplete() {
        loadingLayout.setVisibility(View.GONE);
        // Keeps the dialog on screen for one second after the loader hides; allowing state loss
        // lets the dismiss go through even if state was saved meanwhile.
        new Handler().postDelayed(this::dismissAllowingStateLoss, 1000);
    }

    public void setCallback(ActivityPhysicalSocialListener callback) { this.callback = callback; }

    public void setActivityType(String activityType) { this.activityType = activityType; }

    @Override public void onClick(View v) {
        AppUtils.hideKeyboardFromActivity(getActivity());
        switch (v.getId()) {
            case R.id.btn_updateAdd:
                if (isInputValid() && callback != null) {
                    // Without a callback, a tap goes no further than validation. The loader is
                    // shown before the change check.
                    loadingLayout.setVisibility(View.VISIBLE);
                    if (hasChanges()) {
                        // Stops a second tap from submitting again; nothing here re-enables it.
                        submitButton.setEnabled(false);
                        buildInput();
                        // Any mode other than "add" is sent as "update", and a new entry is sent
                        // with id "0".
                        callback.submitActivityPhysicalSocial(activityInput, viewType.equals("add") ? "add" : "update", selectedActivity == null ? "0" : selectedActivity.getId(), this);
                    } else {
                        showToast(getString(R.string.no_data_change));
                        dismiss();
                    }
                }
                break;
            case R.id.imgBtn_close: dismiss(); break;
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        Bundle bundle = getArguments();
        if (bundle != null) selectedActivity = bundle.getParcelable("keySelectedObj");
    }
}
