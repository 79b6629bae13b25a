/*
 * A full-screen dialog for writing or editing the text of a forum question or answer and sending
 * it through a ForumReplyListener. onCreate reads the mode ("type"), the button label, the
 * selected thread and an index from the arguments. setupViews binds the views and fills the form,
 * then attaches the listeners. A valid submit builds a ForumQuestionInput and passes this fragment
 * as the CompletionListener, so onComplete hides the loader and closes the dialog. setForumService
 * must be called before the user submits, because submit uses forumService directly.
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
import com.tallevan.sehatkahani.callbacks.ForumReplyListener;
import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.entities.responses.ForumQuestionThreadResponse;
import com.tallevan.sehatkahani.search.base.BaseFragment;
import com.tallevan.sehatkahani.service.input.ForumQuestionInput;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.FormValidators;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

public class AddForumQuestionFragment2 extends BaseFragment implements View.OnClickListener, CompletionListener {

    private ImageButton closeButton;
    private FrameLayout loadingLayout;
    private TextView charCountView;
    private TextInputLayout questionInput;
    private Button submitButton;
    private TextView titleView;
    /**
     * Compared with the question string resource: a match means question mode; anything else means
     * answer mode.
     */
    private String type;
    /**
     * Id of the thread or discussion being edited, set only in populateForm; it stays 0 when no
     * thread was passed.
     */
    private int itemId;
    private ForumQuestionThreadResponse threadResponse;
    private ForumReplyListener forumService;
    private ForumQuestionInput forumInput;
    private String displayName;
    /**
     * Index into the thread's discussions, used only in answer mode.
     */
    private Integer position;

    @Override
    protected void setupViews(View root) {
        closeButton = root.findViewById(R.id.imgBtn_close);
        loadingLayout = root.findViewById(R.id.framelayout_loading);
        charCountView = root.findViewById(R.id.txtCharacterCount);
        questionInput = root.findViewById(R.id.tilQuestion);
        submitButton = root.findViewById(R.id.btn_Add);
        titleView = root.findViewById(R.id.txt_title);
        // The form is filled before the TextWatcher is attached, so populateForm has to set the
        // counter text itself.
        populateForm();
        setupListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_add_forum_question;
    }

    @Override
    public void onComplete() {
        loadingLayout.setVisibility(View.GONE);
        // Waits 1000 ms before closing; dismissAllowingStateLoss does not throw if the host's
        // state has already been saved.
        new Handler().postDelayed(this::dismissAllowingStateLoss, 1000);
    }

    public void setForumService(ForumReplyListener service) {
        forumService = service;
    }

    @Override
    public void onClick(View v) {
        AppUtils.hideKeyboardFromActivity(getActivity());
        switch (v.getId()) {
            case R.id.imgBtn_close:
                dismiss();
                break;
            case R.id.btn_Add:
                // An empty field fails validateRequired, and then nothing is sent.
                if (isInputValid()) {
                    submit();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        if (getArguments() != null) {
            type = getArguments().getString("type");
            displayName = getArguments().getString("displayName");
            threadResponse = getArguments().getParcelable("keySelectedObj");
            // Bundle.getInt returns 0 when the "id" key is absent, so answer mode then reads the
            // first discussion.
            position = getArguments().getInt("id");
        }
    }

    private void submit() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Disabling the button stops a second submit while the request is running; the dialog
        // closes after completion.
        submitButton.setEnabled(false);
        buildInput();
        // Question mode calls updateForumReply; answer mode calls submitForumReply. Both receive
        // the same input shape.
        if (type.equals(getString(R.string.question)))
            forumService.updateForumReply(forumInput, this);
        else
            forumService.submitForumReply(forumInput, this);
    }

    private void populateForm() {
        if (threadResponse != null) {
            if (type.equals(getString(R.string.question))) {
                // The title reads "ask" only when displayName equals the add string, and "edit"
                // otherwise.
                titleView.setText(displayName.equals(getString(R.string.add)) ? getString(R.string.ask_question) : getString(R.string.edit_question));
                submitButton.setText(displayName);
                itemId = threadResponse.getData().getId();
                questionInput.getEditText().setText(threadResponse.getData().getTopic());
                // The counter shows 1000 minus the loaded length, so a 250-character topic shows
                // "(750)".
                charCountView.setText(String.format("(%d)", (1000 - questionInput.getEditText().getText().length())));
            } else {
                titleView.setText(getString(R.string.edit_answer));
                questionInput.setHint(getString(R.string.your_answer));
                // Answer mode takes both the text and the id from the discussion at position.
                questionInput.getEditText().setText(threadResponse.getData().getDiscussions().get(position).getResponse());
                charCountView.setText(String.format("(%d)", (1000 - questionInput.getEditText().getText().length())));
                itemId = threadResponse.getData().getDiscussions().get(position).getId();
                submitButton.setText(displayName);
            }
        }
    }

    private boolean isInputValid() {
        return FormValidators.validateRequired(questionInput);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        questionInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit; for example, 40 characters show "(960)".
                charCountView.setText(String.format("(%d)", (1000 - s.length())));
            }
        });
    }

    private void buildInput() {
        forumInput = new ForumQuestionInput();
        forumInput.setId(itemId);
        // Leading and trailing spaces are trimmed before sending.
        forumInput.setQuestion(questionInput.getEditText().getText().toString().trim());
        // The mode is mapped to the type sent to the server: question becomes the thread string,
        // anything else the discussion string.
        if (type.equals(getString(R.string.question))) {
            forumInput.setType(getString(R.string.thread));
        } else {
            forumInput.setType(getString(R.string.discussion));
        }
    }
}
