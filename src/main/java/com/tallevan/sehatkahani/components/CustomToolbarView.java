/*
 * Header bar built from an inflated layout holding a title text and a back icon. The title comes
 * from the first entry of its styleable at construction, and callers attach back handling through
 * setOnBackPressListener.
 */
package com.tallevan.sehatkahani.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevan.sehatkahani.Styleables;
import com.sehatkahani.corp.app.R;

public class CustomToolbarView extends FrameLayout {

    private TextView titleView;
    private ImageView backView;

    public CustomToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(attrs);
    }

    private void inflateLayout(AttributeSet attrs) {

        // Inflated straight into this FrameLayout, so the returned view is this container and the
        // lookups search the inflated children.
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.custom_toolbar_view, this, true);

        this.titleView = view.findViewById(R.id.tvTitle);
        this.backView = view.findViewById(R.id.ivBack);

        if (attrs != null) {
            TypedArray typedArray = getContext()
                    .obtainStyledAttributes(attrs, Styleables.CustomToolbarView);

            titleView.setText(typedArray.getString(0));

            typedArray.recycle();
        }


    }


    /**
     * Sets the listener on the back icon only; passing null clears it.
     */
    public void setOnBackPressListener(OnClickListener onClickListener) {
        this.backView.setOnClickListener(onClickListener);
    }
}
