/*
 * Custom frame view that inflates a title-and-value layout, fills both texts from XML attributes
 * when it is built, and exposes the value text view so callers can change it later. The inflated
 * layout is added as a single child that fills this view.
 */
package com.tallevan.sehatkahani.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tallevan.sehatkahani.Styleables;
import com.sehatkahani.corp.app.R;

public class RedTitleValueView extends FrameLayout {

    private TextView titleView;
    private TextView valueView;

    public RedTitleValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.component_red_title_value_view, this, false);
        this.titleView = mView.findViewById(R.id.tvRTVTitle);
        this.valueView =mView.findViewById(R.id.tvRTVValue);
        addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (attrs != null) {
            // Index 0 of the styleable array is the title and index 1 is the value, and an absent
            // attribute gives null, which shows empty text. The array is recycled right after, so
            // it must not be read again.
            TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, Styleables.RedTitleValueView);
            this.titleView.setText(mTypedArray.getString(0));
            this.valueView.setText(mTypedArray.getString(1));
            mTypedArray.recycle();
        }
    }

    public TextView getTvValue() {
        return this.valueView;
    }
}
