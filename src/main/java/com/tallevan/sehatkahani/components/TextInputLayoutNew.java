/*
 * Vertical form field built from an inflated layout with a title label, an edit text and a bottom
 * error label, set up from XML attributes. It serves a validator through title, value and error
 * methods: an error shows in the bottom label and swaps the edit text background, and the first
 * error call makes the field watch its own text so that typing clears the error. When a title is
 * given, releasing Enter moves focus to the field named by the next-down attribute.
 */
package com.tallevan.sehatkahani.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallevan.sehatkahani.Styleables;
import com.tallevan.sehatkahani.callbacks.Validatable;
import com.sehatkahani.corp.app.R;

public class TextInputLayoutNew extends LinearLayout implements View.OnKeyListener, Validatable, TextWatcher {
    private TextView titleLabel;
    private TextView bottomLabel;
    private EditText editText;

    private boolean validationEnabled;
    private boolean listenerAttached;
    private int inputMode;
    private String customTitle;

    public TextInputLayoutNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        this.setOrientation(LinearLayout.VERTICAL);
        // With attachToRoot true, the children are added straight to this view, and bindViews must
        // run before any attribute touches them.
        View mView = LayoutInflater.from(this.getContext()).inflate(R.layout.component_text_input_layout_new, this, true);
        this.bindViews(mView);
        if (attrs != null) {
            TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, Styleables.TextInputLayoutNew);
            // Index 1 is the title. With no title the label is invisible but still takes its
            // space, and Enter-key navigation is not set up.
            String labelValue = mTypedArray.getString(1);
            if (labelValue != null && !labelValue.isEmpty()) {
                this.titleLabel.setText(labelValue);
                this.editText.setMaxLines(3);
                this.editText.setOnKeyListener(this);
            } else
                this.titleLabel.setVisibility(View.INVISIBLE);
            if(mTypedArray.hasValue(4)) {
                // Index 4 is the id that onKey looks up from the root view, so it must name
                // another TextInputLayoutNew and not that field's edit text.
                this.editText.setNextFocusDownId(mTypedArray.getResourceId(4,0));
            }
            this.validationEnabled = mTypedArray.getBoolean(2, false);
            // Getting inputMode
            if (mTypedArray.hasValue(5)) {
                // Index 5 is read as a string and parsed, so a non-numeric value throws
                // NumberFormatException. Without it the mode is 1, plain text.
                inputMode = Integer.parseInt(mTypedArray.getString(5));
            } else {
                inputMode = 1;
            }

            // Getting maxLength and setting it to the editText
            if (mTypedArray.hasValue(3)) {
                int maxLength = mTypedArray.getInt(3, Integer.MAX_VALUE);
                // setFilters replaces the filter array, leaving only this length limit on the edit
                // text.
                this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }

            if(mTypedArray.hasValue(0)) {
                // Index 0 is a drawable shown at the end side of the edit text, and it is resolved
                // only when the attribute is present.
                this.editText.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,this.getContext().getResources().getDrawable(mTypedArray.getResourceId(0, -1)),null);
            }

            // Modes 0 to 4 are number, text, email, password and phone; any other value leaves
            // the layout's input type unchanged.
            switch (inputMode) {
                case 0:
                    this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case 1:
                    this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    break;
                case 2:
                    this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    break;
                case 3:
                    // The password variation is set with the text class, and the masking is also
                    // set by the transformation method set next.
                    this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    this.editText.setTransformationMethod(new PasswordTransformationMethod());
                    break;
                case 4:
                    this.editText.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                default:
                    break;
            }

            mTypedArray.recycle();
        }
    }

    private void bindViews(View mView) {
        this.titleLabel = mView.findViewById(R.id.label);
        this.bottomLabel = mView.findViewById(R.id.labelBottom);
        this.editText = mView.findViewById(R.id.editText);
    }

    @Override
    public boolean isValid() {
        return this.getVisibility() == View.VISIBLE && this.validationEnabled;
    }

    public void makeReadOnly() {
        // Blocks editing by removing focusability and sets the normal background; a later
        // setErrorFromValidator call replaces this background.
        this.editText.setFocusable(false);
        this.editText.setBackgroundResource(R.drawable.c_t_i_l__n_normal_shadow);
    }

    public EditText getEditText() {
        return this.editText;
    }

    @Override
    public String getTitleForValidator() {
        // A custom title takes priority over the label text.
        return TextUtils.isEmpty(this.customTitle) ? this.titleLabel.getText().toString() : this.customTitle;
    }

    @Override
    public String getValueForValidator() {
        return this.editText.getText().toString();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Handles only the Enter release. Focus moves when the next-down target is another
        // TextInputLayoutNew whose edit text can take focus; otherwise the key is not consumed.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if (this.getRootView() != null) {
                    // An unset next-down id is NO_ID, for which findViewById returns null, so the
                    // key is not consumed.
                    View nextView = this.getRootView().findViewById(this.editText.getNextFocusDownId());
                    if (nextView instanceof TextInputLayoutNew) {
                        TextInputLayoutNew mTextInputLayoutNew = (TextInputLayoutNew) nextView;
                        if (mTextInputLayoutNew.editText.requestFocus()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text change hides the error label and restores the normal background.
        this.setErrorFromValidator(null);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setCustomValidatorTitle(String customValidatorTitle) {
        this.customTitle = customValidatorTitle;
    }

    @Override
    public void setErrorFromValidator(String errorString) {
        // A null error makes the label INVISIBLE rather than GONE, so the layout does not shift
        // when errors come and go.
        this.bottomLabel.setVisibility(errorString == null ? View.INVISIBLE : View.VISIBLE);
        this.bottomLabel.setText(errorString);
        // The flag adds the watcher only once, however many times an error is set.
        if(!this.listenerAttached) {
            this.listenerAttached = true;
            this.editText.addTextChangedListener(this);
        }
        this.editText.setBackgroundResource(errorString == null ? R.drawable.component_t_i_l_new_shadow : R.drawable.c_t_i_l_n_error_shadow);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        // Clicks on the editText are reported as clicks on this view
        this.editText.setOnClickListener(l != null ? view -> l.onClick(this) : null);
    }

    public void setValue(String value) {
        // Once the watcher is attached, setting text fires onTextChanged and clears any shown
        // error.
        this.editText.setText(value);
    }
}
