/*
 * Collects user feedback: an email address prefilled from the stored profile, a topic chosen from
 * a spinner and a free-text message. Submit runs validateForm, and only when every check passes
 * does it hand a formatted body to the host FeedbackActivity's sendFeedback and send an analytics
 * event. The spinner's position changes the message field's hint, and the toolbar back button
 * finishes the activity.
 */
package com.tallevan.sehatkahani.screens;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.tallevan.sehatkahani.SehatKahaniApplication;
import com.tallevan.sehatkahani.activities.FeedbackActivity;
import com.tallevan.sehatkahani.utils.AppPreferences;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.EditText;

import app.util.StringUtils;
import app.ui.base.BaseScreen;
import app.view.BaseView;

public class FeedbackPresenter extends BaseScreen {
    private EditText emailField;
    private EditText feedbackField;
    private Spinner topicSpinner;
    private Button submitButton;

    public FeedbackPresenter(BaseView viewId) {
        super(viewId);
    }

    /**
     * Fills the feedback_body format with three values in order: trimmed email, selected topic
     * label and trimmed message.
     */
    private String buildFeedbackBody() {
        return String.format(getString2(R.string.feedback_body),
                emailField.getText().toString().trim(),
                topicSpinner.getSelectedItem().toString(),
                feedbackField.getText().toString().trim());
    }

    private void initViews() {
        emailField = (EditText) findView(R.id.editTextEmail);
        feedbackField = (EditText) findView(R.id.editTextFeedbackMsg);
        topicSpinner = (Spinner) findView(R.id.spinnerFeedbackTopics);
        submitButton = (Button) findView(R.id.btnSubmitFeedback);

        // Together these let the message wrap onto any number of lines instead of scrolling
        // sideways.
        feedbackField.setHorizontallyScrolling(false);
        feedbackField.setMaxLines(Integer.MAX_VALUE);
        // The prefill is skipped when the profile has no email, leaving the field for the user.
        if (AppPreferences.getProfileData().getEmail() != null)
            emailField.setText(AppPreferences.getProfileData().getEmail());

        // Position 0 of this array counts as no topic chosen in validateForm.
        String[] arraySpinner = ((FeedbackActivity) host).getResources().getStringArray(R.array.feedback_topics);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getHostActivity(), android.R.layout.simple_spinner_item, arraySpinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        topicSpinner.setAdapter(adapter);
    }

    /**
     * Trimmed first, so a field of only spaces counts as empty.
     */
    private boolean isFieldEmpty(EditText field) {
        return StringUtils.isBlank(field.getText().toString().trim());
    }

    /**
     * Checks run in field order and stop at the first failure, showing one dialog for it. Empty
     * email, no topic and empty message share the same generic message; only a malformed email
     * gets its own text.
     */
    private boolean validateForm() {
        if (isFieldEmpty(emailField)) {
            AppUtils.showOneButtonDialog(getString2(R.string.msg_error), getString2(R.string.onboarding_valid_field),
                    getString2(R.string.msg_ok), null, getHostActivity());
            return false;
        } else if (!AppUtils.isValidEmail(emailField.getText().toString().trim())) {
            AppUtils.showOneButtonDialog(getString2(R.string.msg_error), getString2(R.string.msg_invalid_email),
                    getString2(R.string.msg_ok), null, getHostActivity());
            return false;
        } else if (topicSpinner.getSelectedItemPosition() == 0) {
            AppUtils.showOneButtonDialog(getString2(R.string.msg_error), getString2(R.string.onboarding_valid_field),
                    getString2(R.string.msg_ok), null, getHostActivity());
            return false;
        } else if (isFieldEmpty(feedbackField)) {
            AppUtils.showOneButtonDialog(getString2(R.string.msg_error), getString2(R.string.onboarding_valid_field),
                    getString2(R.string.msg_ok), null, getHostActivity());
            return false;
        }
        return true;
    }

    @Override
    protected int getToolbarId() {
        return R.id.includedToolbar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_feedback_activity;
    }

    @Override
    public void onPrepare() {
        initViews();
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar) {
        super.onToolbarReady(toolbar);
        toolbar.findViewById(R.id.btnBack).setOnClickListener((view) -> {
            getHostActivity().finish();
        });
    }

    @Override
    public void onLoadContent() {
        topicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Positions 0 to 3 each set a hint, 0 clearing it; any later position keeps
                // whatever hint was already shown.
                switch (pos) {

                    case 0:
                        feedbackField.setHint(null);
                        break;

                    case 1:
                        feedbackField.setHint(getString2(R.string.hint_topic_report_problem));
                        break;

                    case 2:
                        feedbackField.setHint(getString2(R.string.hint_topic_suggestions));
                        break;
                    case 3:
                        feedbackField.setHint(getString2(R.string.hint_topic_general_feedback));
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton.setOnClickListener((view) -> {

            // The analytics event is sent only after a valid form has been passed to sendFeedback.
            if (validateForm()) {
                ((FeedbackActivity) host).sendFeedback(buildFeedbackBody());
                SehatKahaniApplication.getInstance().sendEvent(getString2(R.string.ga_menu), getString2(R.string.ga_feedback), getString2(R.string.ga_submit));
            }
        });
    }
}
