/*
 * Labelled form field that wraps an inflated title, required marker, error text, underline, and
 * either an EditText, a tap-only drop-down field or a spinner, chosen by an XML input-type code.
 * It implements Validatable so a validator can read its title and value and push an error back.
 * The first setErrorFromValidator call registers this view as the EditText's TextWatcher; from
 * then on any text change clears the error. Enter keys are caught to move focus to the next
 * EditTextBoxView named by the next-focus-down id.
 */
package com.tallevan.sehatkahani.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.tallevan.sehatkahani.Styleables;
import com.tallevan.sehatkahani.callbacks.Validatable;
import com.sehatkahani.corp.app.R;

public class EditTextBoxView extends LinearLayout
        implements View.OnKeyListener, Validatable, TextWatcher {

    /**
     * Guards the lazy, one-time TextWatcher registration in setErrorFromValidator so the listener
     * is never added twice.
     */
    private boolean watcherAdded;
    private TextView titleView;
    private TextView errorView;
    private View requiredView;
    private EditText editText;
    private ImageView dropDownIcon;
    private AppCompatSpinner spinner;
    private View lineView;
    private boolean mandatory;
    /**
     * Remains null when the view is built without attributes, because only the attribute branch of
     * init assigns it.
     */
    private InputType inputType;
    /**
     * When non-empty, replaces the visible title in getTitleForValidator.
     */
    private String customTitle;

    public EditTextBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.component_edit_tex_box_view, this, true);
        bindViews(view);


        // Styleable indices used here: 0 hint, 1 mandatory, 2 max length, 3 next-focus id, 4
        // required-marker visibility, 5 spinner entries, 6 title, 7 input-type code.
        if (attrs != null) {
            TypedArray typedArray = getContext()
                    .obtainStyledAttributes(attrs, Styleables.EditTextBoxView);

            titleView.setText(typedArray.getString(6));
            editText.setHint(typedArray.getString(0));
            editText.setMaxLines(3);
            editText.setOnKeyListener(this);

            if (typedArray.hasValue(3)) {
                editText.setNextFocusDownId(
                        typedArray.getResourceId(3, 0)
                );
            }

            mandatory = typedArray.getBoolean(1, false);
            // The required marker defaults to the mandatory flag unless set explicitly
            requiredView.setVisibility(
                    typedArray.getBoolean(4, mandatory) ? VISIBLE : INVISIBLE
            );

            if (typedArray.hasValue(7)) {
                String inputType = typedArray.getString(7);

                // The code is read as a string and parsed, so "2" gives DROP_DOWN; a non-numeric
                // value makes parseInt throw a NumberFormatException.
                this.inputType = InputType.fromCode(Integer.parseInt(inputType));
            } else {
                this.inputType = InputType.STRING;
            }


            dropDownIcon.setVisibility(this.inputType == InputType.DROP_DOWN ? VISIBLE : INVISIBLE);


            if (typedArray.hasValue(2)) {
                // Replaces any filters already on the EditText with a single length filter; for
                // example a value of 10 caps input at 10 characters.
                editText.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(
                                typedArray.getInt(
                                        2,
                                        Integer.MAX_VALUE
                                )
                        )
                });
            }


            switch (inputType) {
                case INTEGER:
                    editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                    break;
                case STRING:
                    editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS | android.text.InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                    break;
                // The field cannot take focus or long presses, so a tap reaches the click listener
                // installed by setOnClickListener instead of opening the keyboard.
                case DROP_DOWN:
                    editText.setFocusable(false);
                    editText.setLongClickable(false);
                    break;
                case SPINNER:
                    editText.setVisibility(INVISIBLE);
                    spinner.setVisibility(VISIBLE);

                    // Without an entries attribute the spinner is shown with no adapter.
                    CharSequence[] entries = typedArray.getTextArray(5);

                    if (entries != null) {

                        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(
                                getContext(), android.R.layout.simple_list_item_1, entries
                        );

                        spinner.setAdapter(adapter);
                    }
                    break;
            }


            typedArray.recycle();
        }
    }


    private void bindViews(View view) {
        lineView = view.findViewById(R.id.vLine);
        titleView = view.findViewById(R.id.tvTitle);
        errorView = view.findViewById(R.id.tvError);
        requiredView = view.findViewById(R.id.tvRequired);
        editText = view.findViewById(R.id.et);
        dropDownIcon = view.findViewById(R.id.ivDropDown);
        spinner = view.findViewById(R.id.spinner);
    }

    @Override
    public boolean isValid() {
        // Depends only on visibility and the mandatory flag, never on the entered text; a hidden
        // or optional field returns false.
        return getVisibility() == VISIBLE && mandatory;
    }

    public void hideIcons() {
        spinner.setVisibility(INVISIBLE);
        dropDownIcon.setVisibility(INVISIBLE);
    }

    @Override
    public String getTitleForValidator() {
        // The custom title set through setCustomValidatorTitle wins whenever it is non-empty.
        return TextUtils.isEmpty(customTitle) ? titleView.getText().toString() : customTitle;
    }

    @Override
    public String getValueForValidator() {
        return editText.getText().toString();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Only the key-up of Enter is handled, so a single press moves focus once.
        if (keyCode == KeyEvent.KEYCODE_ENTER &&
                event.getAction() == KeyEvent.ACTION_UP &&
                getRootView() != null) {
            View nextFocusView = getRootView().findViewById(editText.getNextFocusDownId());


            // Focus only jumps to another EditTextBoxView; any other view with that id leaves the
            // key to default handling.
            if (nextFocusView instanceof EditTextBoxView) {
                EditTextBoxView next = (EditTextBoxView) nextFocusView;

                // Focus moves to the next field when it can take focus; otherwise the event is
                // left to the default handling.
                if (next.editText.requestFocus()) {
                    return true;
                }
            }
        }

        return false;
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires only after the watcher is registered, so typing clears an error shown earlier;
        // setValue also triggers it.
        setErrorFromValidator(null);
    }

    public void setCustomValidatorTitle(String title) {
        this.customTitle = title;
    }

    @Override
    public void setErrorFromValidator(String errorMessage) {
        // INVISIBLE rather than GONE keeps the error row's space reserved, so the layout does not
        // shift when an error appears.
        errorView.setVisibility(errorMessage == null ? INVISIBLE : VISIBLE);
        errorView.setText(errorMessage);


        if (watcherAdded == false) {
            editText.addTextChangedListener(this);
            watcherAdded = true;
        }


        // The underline turns the accent colour while an error is shown and returns to gray when
        // it is cleared.
        lineView.setBackgroundResource(errorMessage == null ? R.color.gray_bg : R.color.colorAccent);


    }

    @Override
    public void setOnApplyWindowInsetsListener(OnApplyWindowInsetsListener listener) {
        super.setOnApplyWindowInsetsListener(listener);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        super.setOnClickListener(listener);
        // The wrapper passes this view, not the inner EditText, to the listener, so callers get
        // the same source either way; null clears both listeners.
        editText.setOnClickListener(
                listener != null ? v -> listener.onClick(EditTextBoxView.this) : null
        );
    }

    public void setValue(String value) {
        editText.setText(value);
    }

    public enum InputType {
        INTEGER(0), STRING(1), DROP_DOWN(2), SPINNER(3);


        /**
         * The numeric value is not stored; fromCode holds the mapping instead.
         */
        private InputType(int value) {

        }

        public static InputType fromCode(int code) {

            // Unknown codes fall back to STRING, so 5 or -1 both give STRING.
            switch (code) {
                case 0:
                    return INTEGER;
                case 2:
                    return DROP_DOWN;
                case 3:
                    return SPINNER;
                case 1:
                default:
                    return STRING;
            }
        }
    }
}
