/*
 * Image view that builds a state-list drawable from pressed, selected and normal drawable
 * attributes, so one view swaps images by touch, focus and selection state.
 */
package com.tallevan.sehatkahani.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tallevan.sehatkahani.Styleables;

public class ImageButton extends AppCompatImageView {


    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
    }

    private void setCutomStateDrawable(TypedArray typedArray) {
        // Styleable indices: 0 pressed, 1 selected, 2 normal; -1 marks an attribute that is not
        // set.
        int pressed = typedArray.getResourceId(0, -1);
        int normal = typedArray.getResourceId(2, -1);
        int selected = typedArray.getResourceId(1, -1);


        // With neither a pressed nor a normal drawable nothing is built, even if a selected
        // drawable is given.
        if (pressed == -1 && normal == -1) {
            return;
        }

        StateListDrawable drawable = new StateListDrawable();


        if (pressed != -1) {
            // States are tested in the order they are added, so pressed is matched before
            // selected, and focus reuses the pressed image.
            drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(pressed));
            drawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(pressed));
        }

        if (selected != -1) {
            drawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(selected));
        }

        // Default state, added last because the empty state matches everything
        if (normal != -1) {
            drawable.addState(new int[]{}, getResources().getDrawable(normal));
        }

        setImageDrawable(drawable);
        // Made clickable so the view takes touches and can reach the pressed state the drawable
        // depends on.
        setClickable(true);
    }

    public void applyAttributes(AttributeSet attributeSet, int defStyle) {
        if (attributeSet == null) {
            return;
        }

        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, Styleables.CustomImageButton, defStyle, 0);

        setCutomStateDrawable(typedArray);
        typedArray.recycle();
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

    }
}
