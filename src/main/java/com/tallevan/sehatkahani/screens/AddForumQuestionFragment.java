/*
 * Shows a full-screen dialog for asking or editing a forum question, or for editing an answer,
 * with a live count of characters remaining out of 1000. onCreate reads the mode strings and any
 * selected question from the arguments. setupViews then fills the views and attaches the
 * listeners. A valid submit builds a ForumQuestionInput and hands it to the presenter, with this
 * fragment as the completion listener. onComplete hides the loading overlay and closes the dialog
 * a second later.
 */
package com.tallevan.sehatkahani.screens;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;

import com.tallevan.sehatkahani.callbacks.CompletionListener;
import com.tallevan.sehatkahani.callbacks.ForumQuestionListener;
import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.entities.models.ForumCategoryQuestionsData;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.tallevan.sehatkahani.service.input.ForumQuestionInput;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.FormValidators;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

public class AddForumQuestionFragment extends BaseFragment implements View.OnClickListener, CompletionListener {

    /**
     * Must be set through setPresenter before submit is pressed, because onClick calls it without
     * a null check.
     */
    private ForumQuestionListener presenter;
    private ImageButton closeButton;
    private TextView charCountView;
    private FrameLayout loadingLayout;
    private Button submitButton;
    private TextView titleView;

    private TextInputLayout questionInputLayout;

    /**
     * Compared against R.string.question: that value selects question mode, and any other value
     * selects answer mode.
     */
    private String type;
    /**
     * A value equal to R.string.add means a new question is submitted. Any other value means an
     * update, and that value is also used as the button label.
     */
    private String displayName;

    private ForumQuestionInput questionInput;
    /**
     * Stays 0 unless a selected question supplies its id, so a new question is sent with id 0.
     */
    private int questionId;

    private ForumCategoryQuestionsData selectedQuestion;

    private void populateViews() {
        // Both type and displayName come from the arguments in onCreate and are dereferenced here,
        // so the caller must supply them.
        if (type.equals(getString(R.string.question))) {
            titleView.setText(getString(displayName.equals(getString(R.string.add)) ? R.string.ask_question : R.string.edit_question));
            submitButton.setText(displayName.equals(getString(R.string.add)) ? AppUtils.getString(R.string.ask) : displayName);
            if (selectedQuestion != null) {
                questionId = selectedQuestion.getId();
                questionInputLayout.getEditText().setText(selectedQuestion.getTopic());
                // Set by hand because the text watcher is not attached yet. The remaining count is
                // 1000 minus the prefilled length, so a 250-character topic shows "(750)".
                charCountView.setText(String.format("(%d)", 1000 - questionInputLayout.getEditText().getText().length()));
            }
        } else {
            titleView.setText(getString(R.string.edit_answer));
            questionInputLayout.setHint(getString(R.string.your_answer));
            submitButton.setText(displayName);
        }
    }

    private boolean isQuestionValid() {
        return FormValidators.validateRequired(questionInputLayout);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        questionInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @SuppressLint("DefaultLocale")
            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit so the counter follows typing; a 1000-character text
                // shows "(0)".
                charCountView.setText(String.format("(%d)", 1000 - s.length()));
            }
        });

    }

    private void buildQuestionInput() {
        questionInput = new ForumQuestionInput();
        questionInput.setId(questionId);
        // Trimmed so that leading and trailing whitespace is not sent.
        questionInput.setQuestion(questionInputLayout.getEditText().getText().toString().trim());
        // The type is the thread string on every submit, whatever the mode.
        questionInput.setType(getString(R.string.thread));
    }

    public AddForumQuestionFragment() {
        //Empty Constructor
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_add_forum_question;
    }

    @Override
    protected void setupViews(View view) {
        closeButton = (ImageButton) view.findViewById(R.id.imgBtn_close);
        loadingLayout = view.findViewById(R.id.framelayout_loading);
        charCountView = view.findViewById(R.id.txtCharacterCount);
        questionInputLayout = view.findViewById(R.id.tilQuestion);
        submitButton = view.findViewById(R.id.btn_Add);
        titleView = view.findViewById(R.id.txt_title);
        populateViews();
        setupListeners();
    }

    @Override
    public void onComplete() {
        loadingLayout.setVisibility(View.GONE);
        // Waits one second before closing. dismissAllowingStateLoss lets the close go through even
        // if the host state was already saved.
        new Handler().postDelayed(() -> dismissAllowingStateLoss(), 1000);
    }

    public void setPresenter(ForumQuestionListener presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, including close.
        AppUtils.hideKeyboardFromActivity(getActivity());
        switch (v.getId()) {
            case R.id.btn_Add:
                if (isQuestionValid()) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    // Disabled while the request runs so that a second tap cannot send a
                    // duplicate.
                    submitButton.setEnabled(false);
                    buildQuestionInput();
                    // The same displayName check as in populateViews chooses between create and
                    // update.
                    if (displayName.equals(getString(R.string.add))) {
                        presenter.submitForumQuestion(questionInput, this);
                    } else {
                        presenter.updateForumQuestion(questionInput, this);
                    }
                }
                break;

            case R.id.imgBtn_close:
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the dialog window a full-screen light theme with no action bar.
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        if (getArguments() != null) {
            type = getArguments().getString("type");
            displayName = getArguments().getString("displayName");
            selectedQuestion = getArguments().getParcelable("keySelectedObj");
        }
    }
}
