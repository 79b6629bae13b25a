/*
 * Checkbox that takes its typeface from a custom attribute and falls back to the app's default
 * font string. The typeface is loaded through TypefaceCache when the view is built, and the
 * current typeface is kept whenever no font name or no loaded typeface is found.
 */
package com.tallevan.sehatkahani.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.sehatkahani.corp.app.R;

import lib.ui.core.Attributes;
import app.util.TypefaceCache;

public class CheckBox extends AppCompatCheckBox {
    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(attrs, 0);
    }


    private void applyTypeface(AttributeSet attributeSet, int defStyle) {
        // Skipped in the layout editor and when the view is built without XML attributes, so those
        // checkboxes keep the typeface they already have.
        if (isInEditMode()) {
            return;
        }
        if (attributeSet == null) {
            return;
        }

        TypedArray typedArray = getContext().obtainStyledAttributes(
                attributeSet, Attributes.Generic, defStyle, 0
        );

        setCustomTypeface(typedArray);
        typedArray.recycle();
    }

    private void setCustomTypeface(TypedArray typedArray) {

        // The typeface attribute may hold a string resource or a literal string; -1 marks a literal.
        int resourceId = typedArray.getResourceId(R.styleable.Generic_customTypeface, -1);

        String tf;
        if (resourceId < 0) {
            tf = typedArray.getString(R.styleable.Generic_customTypeface);
        } else {
            tf = getContext().getString(resourceId);
        }

        // An unset or empty attribute falls back to the default font name; if that string is also
        // empty, the typeface stays as it is.
        if (TextUtils.isEmpty(tf)) {
            tf = getContext().getString(R.string.font_default);
        }
        if (TextUtils.isEmpty(tf)) {
            return;
        }
        Typeface typeface = TypefaceCache.loadTypeface(tf, getContext());

        // A null result from the cache leaves the current typeface untouched.
        if (typeface == null) {
            return;
        }


        setTypeface(typeface, Typeface.NORMAL);
    }
}
