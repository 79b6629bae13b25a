/*
 * Edits the notes of the consultation held by a ConsultationNotesFragment host. onPrepare binds
 * the views, caps the input at 1000 characters, and fills it with the current notes and the
 * remaining count. onLoadContent then wires the save button, a watcher that keeps the count
 * current, and a layout listener that hides the save button while the soft keyboard is up. Saving
 * needs non-empty text and hides the keyboard. It passes the trimmed text to the host only when
 * the text differs from the stored notes.
 */
package com.tallevan.sehatkahani.screens;

import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.fragments.ConsultationNotesFragment;
import com.tallevan.sehatkahani.tasks.FormValidator;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

import app.util.StringUtils;
import app.view.BaseView;

public class NotesScreen extends BaseFragment {

    private TextView charCountView;
    private TextInputLayout noteInput;
    private Button saveButton;
    /**
     * Set in loadNotes to whether the stored notes were empty, and handed to saveNotes together
     * with the new text.
     */
    private boolean hadNoNotes = false;

    public NotesScreen(BaseView host) {
        super(host);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_notes_fragment;
    }

    private void bindViews() {
        charCountView = (TextView) findView(R.id.txtCharCount);
        noteInput = (TextInputLayout) findView(R.id.txtLayoutNote);
        saveButton = (Button) findView(R.id.btnSaveNote);
        findView(R.id.relLayout);
        addLengthFilter();
    }

    private void watchKeyboardVisibility() {
        getRootView2().getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            getRootView2().getWindowVisibleDisplayFrame(r);
            int screenHeight = getRootView2().getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;

            // The keyboard counts as open once it covers more than 15% of the root height. With a
            // height of 2000 px and r.bottom at 1200, 800 exceeds 300, so the button hides;
            // showing it again waits 50 ms.
            if (keypadHeight > screenHeight * 0.15) {
                // keyboard is opened
                saveButton.setVisibility(View.GONE);
            } else {
                // keyboard is closed
                new Handler().postDelayed(() -> saveButton.setVisibility(View.VISIBLE), 50);
            }
        });
    }

    private void addLengthFilter() {
        // Appends a LengthFilter of 1000 to the existing filters instead of replacing them, so
        // filters already on the field keep working.
        InputFilter[] oldFilters = noteInput.getEditText().getFilters();
        InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
        System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
        newFilters[oldFilters.length] = new InputFilter.LengthFilter(1000);
        noteInput.getEditText().setFilters(newFilters);
    }

    private void updateCharCount(CharSequence text) {
        // Shows the characters left out of 1000: 250 typed gives "(750)".
        int charCount = 1000 - text.length();
        charCountView.setText(String.format("(%d)", charCount));
    }

    public void clearNoteFocus() {
        noteInput.getEditText().clearFocus();
    }

    public void loadNotes() {
        hadNoNotes = TextUtils.isEmpty(((ConsultationNotesFragment) host).getConsultation().getNotes());
        noteInput.getEditText().setText(((ConsultationNotesFragment) host).getConsultation().getNotes());
        // The text watcher is attached only in onLoadContent, after this first load, so the count
        // is set here directly.
        updateCharCount(noteInput.getEditText().getText());
    }

    @Override
    public void onPrepare() {
        bindViews();
        loadNotes();
    }

    @Override
    public void onLoadContent() {
        saveButton.setOnClickListener(v -> {
            if (!FormValidator.validateTextInputNotEmpty(noteInput, getString2(R.string.note_required))) {
                return;
            }
            clearNoteFocus();
            AppUtils.hideKeyboardFromActivity(host.getBaseActivity());
            // Compares the untrimmed text with the stored notes passed through
            // StringUtils.orEmpty, while the text that gets saved is trimmed, so trailing spaces
            // alone still count as a change.
            if (noteInput.getEditText().getText().toString().equals(StringUtils.orEmpty(((ConsultationNotesFragment) host).getConsultation().getNotes()))) {
                showShortToast(R.string.msg_no_change_made);
            } else {
                ((ConsultationNotesFragment) host).saveNotes(noteInput.getEditText().getText().toString().trim(), hadNoNotes);
            }
        });

        noteInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCharCount(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        watchKeyboardVisibility();
    }
}
