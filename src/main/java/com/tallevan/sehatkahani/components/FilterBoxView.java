/*
 * Header box that switches among a search field, a plain title and a title with a down arrow,
 * chosen by a type string. setType changes visibility and the arrow, setOnTitleClickListener
 * forwards taps only in drop-down mode, and onLayout shifts the title so it sits centred on the
 * root view.
 */
package com.tallevan.sehatkahani.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sehatkahani.corp.app.R;

public class FilterBoxView extends FrameLayout {

    private View searchBox;
    private EditText searchEdit;
    private String type;
    private TextView titleView;
    /**
     * Screen position of the title, captured once on the first layout where the title has a width
     * and reused on later passes.
     */
    int[] location;

    public FilterBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Inflated without attaching, then added with match-parent size so the inflated root fills
        // this box.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.component_filterbox_view, this, false);

        searchBox = view.findViewById(R.id.llSearchBox);
        searchEdit = view.findViewById(R.id.etSearch);
        titleView = view.findViewById(R.id.tvTitle);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Search mode is the starting state until a caller picks another type.
        setType("typeSearch");
    }

    private void setRightDrawableOnTitle(Drawable drawable) {
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setOnTitleClickListener(OnClickListener onClickListener) {
        // The type is checked at tap time, so switching to drop-down later enables the listener
        // without setting it again.
        titleView.setOnClickListener(view -> {
            if (type.equals("typeDropDown"))
                onClickListener.onClick(view);
        });
    }

    public EditText getEtSearch() {
        return searchEdit;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Skips positioning until the title has been measured, so location is not cached from an
        // unmeasured view.
        if (titleView.getWidth() == 0) return;

        if (location == null) {
            location = new int[2];
            titleView.getLocationOnScreen(location);
        }

        // Integer maths: root width 1080, title width 200 and cached x of 40 give 540 - 100 - 40 =
        // 400. Search mode leaves the title's X unchanged.
        float x = getRootView().getWidth() / 2 - titleView.getWidth() / 2 - location[0];
        if (type.equals("typeDropDown")) {
            // Drop-down mode adds two dimension values on top of the centred position.
            x += getResources().getDimension(R.dimen._5sdp);
            x += getResources().getDimension(R.dimen._24dp);

            titleView.setX(x);
        } else if (type.equals("typeTitle")) {
            titleView.setX(x);
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setType(String type) {
        this.type = type;
        // Any other string is stored as the type but leaves the views as they were, and no tap or
        // centring branch matches it.
        switch (type) {
            case "typeDropDown":
                setRightDrawableOnTitle(ContextCompat.getDrawable(getContext(), R.drawable.v_arrow_down_gray_24));
                searchBox.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.VISIBLE);
                break;
            case "typeTitle":
                setRightDrawableOnTitle(null);
                searchBox.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.VISIBLE);
                break;
            case "typeSearch":
                setRightDrawableOnTitle(null);
                searchBox.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
