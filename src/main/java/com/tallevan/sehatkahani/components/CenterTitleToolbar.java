/*
 * Toolbar that draws its title in its own TextView and centres that view across the full width on
 * every layout pass. The constructor styles and adds the view, onLayout positions it, and setTitle
 * writes into it instead of the built-in title.
 */
package com.tallevan.sehatkahani.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.sehatkahani.corp.app.R;

public class CenterTitleToolbar extends Toolbar {

    private TextView titleView;

    public CenterTitleToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public CenterTitleToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The base Toolbar constructor may call setTitle before this body runs, creating the view
        // early; the field has no initializer, so that view and its text are kept and reused here.
        if (this.titleView == null) {
            this.titleView = new TextView(getContext());
        }

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, new int[]{R.attr.titleTextAppearance}, defStyleAttr, 0);
        int titleTextAppearance = 0;
        try {

            titleTextAppearance = typedArray.getResourceId(0, 0);
        } finally {
            typedArray.recycle();
        }


        if (titleTextAppearance > 0) {
            this.titleView.setTextAppearance(context, titleTextAppearance);
        }

        // Set after the text appearance, so this colour overrides any colour the appearance
        // defines.
        this.titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));


        addView(this.titleView, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Integer centring over the whole toolbar: a 400-pixel toolbar with a 100-pixel title puts
        // the title at x = 150.
        titleView.setX((getWidth() - titleView.getWidth()) / 2);
    }


    @Override
    public void setTitle(CharSequence title) {
        if (titleView == null) {
            titleView = new TextView(getContext());
        }
        titleView.setText(title);
    }


}
