/*
 * Material text input layout that works as a validatable form field, passing a title and a value
 * to a validator and showing the validator's error. A field takes part in validation only when the
 * validationEnabled attribute is set and the field is visible. On the first setError call with an
 * edit text present, the layout starts watching that edit text, so later typing clears the error.
 */
package com.tallevan.sehatkahani.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.tallevan.sehatkahani.Styleables;
import com.tallevan.sehatkahani.callbacks.Validatable;
import com.sehatkahani.corp.app.R;

public class TextInputLayout extends com.google.android.material.textfield.TextInputLayout implements Validatable, TextWatcher {

    private String customTitle;
    private boolean listenerAttached;
    private boolean validationEnabled;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs,0);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        // Error display is turned on first so setError can show messages below the field.
        setErrorEnabled(true);
        if (attrs != null) {
            TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, Styleables.TextInputLayout);
            // The validationEnabled attribute enables validation; it defaults to false when absent.
            this.validationEnabled = mTypedArray.getBoolean(R.styleable.TextInputLayout_validationEnabled, false);
            mTypedArray.recycle();
        }
    }

    @Override
    public boolean isValid() {
        // Returns whether the field should be validated, not whether its text is valid, so text
        // content plays no part.
        return this.getVisibility() == View.VISIBLE && this.validationEnabled;
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    public String getText(){
        return this.getEditText().getText().toString();
    }

    @Override
    public String getTitleForValidator() {
        // A custom title takes priority; otherwise the hint is used, or an empty string when there
        // is no hint.
        if (!TextUtils.isEmpty(this.customTitle))
            return this.customTitle;
        else
            return this.getHint()!=null ? this.getHint().toString() : "";
    }

    @Override
    public String getValueForValidator() {

        if(this.getEditText() instanceof TagPrefixEditText){
            TagPrefixEditText prefixEditText=(TagPrefixEditText) getEditText();
            // For a prefixed field, a bare prefix counts as empty. Example: with tag "+92", text
            // "+92" gives "" and text "+92300" gives "+92300".
            String editTextData=prefixEditText.getText().toString().replace(prefixEditText.getTag().toString(),"");
            if(!TextUtils.isEmpty(editTextData)){
                return prefixEditText.getText().toString();
            }else {
                return editTextData;
            }
        }

        return this.getEditText().getText().toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit clears the shown error; this setError call does not add a second watcher,
        // because listenerAttached is already set.
        this.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setCustomValidatorTitle(String customValidatorTitle) {
        this.customTitle = customValidatorTitle;
    }

    @Override
    public void setError(CharSequence errorText) {
        super.setError(errorText);
        // The flag keeps the watcher from being added twice; if no edit text is attached yet, the
        // next setError call tries again.
        if (this.getEditText() != null && !this.listenerAttached) {
            this.listenerAttached = true;
            this.getEditText().addTextChangedListener(this);
        }
    }

    @Override
    public void setErrorFromValidator(String errorString) {
        this.setError(errorString);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        // The edit text gets the listener too, since it takes clicks on its own area.
        if (this.getEditText() != null)
            this.getEditText().setOnClickListener(l);
    }


    @Override
    public void setOnFocusChangeListener(android.view.View.OnFocusChangeListener listener){
        // When an edit text is attached, only it gets the focus listener; this layout does not.
        if(this.getEditText()!=null)
            this.getEditText().setOnFocusChangeListener(listener);
        else
            super.setOnFocusChangeListener(listener);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }
}
