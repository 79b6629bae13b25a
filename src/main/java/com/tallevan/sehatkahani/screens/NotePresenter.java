/*
 * Shows the host NotesDisplayFragment's getNotes2 text in a disabled field, so it is read-only.
 * findViews hides the save button and character counter. When the note is empty, the field is
 * replaced by a no-note placeholder.
 */
package com.tallevan.sehatkahani.screens;

import android.text.TextUtils;
import android.view.View;

import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.fragments.NotesDisplayFragment;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

import app.util.StringUtils;
import app.view.BaseView;

public class NotePresenter extends BaseFragment {

    private TextInputLayout noteLayout;
    private View noNoteView;
    private Button saveButton;
    private TextView charCountView;

    public NotePresenter(BaseView host) {
        super(host);
    }

    private void findViews() {
        charCountView = (TextView) findView(R.id.txtCharCount);
        noteLayout = (TextInputLayout) findView(R.id.txtLayoutNote);
        saveButton = (Button) findView(R.id.btnSaveNote);
        noNoteView = findView(R.id.txtNoNote);
        // Both controls are hidden before any content is shown, because this screen only displays
        // notes and never edits them.
        saveButton.setVisibility(View.GONE);
        charCountView.setVisibility(View.GONE);
    }

    // Shows the note read-only, or a placeholder when there is none.
    private void showNote() {
        noteLayout.getEditText().setText(StringUtils.orEmpty(((NotesDisplayFragment) host).getNotes()));
        noteLayout.setHint(getString2(R.string.note));
        noteLayout.setEnabled(false);
        // TextUtils.isEmpty is true for both null and empty text, so either case shows the
        // placeholder instead of the disabled field.
        if (TextUtils.isEmpty(((NotesDisplayFragment) host).getNotes())) {
            noteLayout.setVisibility(View.GONE);
            charCountView.setVisibility(View.GONE);
            noNoteView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrepare() {
        findViews();
        showNote();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_notes_fragment;
    }

    @Override
    public void onLoadContent() {

    }
}
