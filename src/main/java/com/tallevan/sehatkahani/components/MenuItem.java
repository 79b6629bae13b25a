/*
 * Menu row that inflates a row layout, fills its title and icon from resource attributes, and
 * toggles a separator and a second icon. Construction applies the attributes once; secondIcon
 * keeps the latest inflated second icon.
 */
package com.tallevan.sehatkahani.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tallevan.sehatkahani.Styleables;
import com.sehatkahani.corp.app.R;

public class MenuItem extends RelativeLayout {
    private ImageView secondIcon;

    public MenuItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyAttributes(attributeSet, 0);
    }

    public void applyAttributes(AttributeSet attributeSet, int defStyle) {
        // Inflated with no parent, so layout params declared on the layout's root are dropped and
        // addView gives the row the container's default params; each call inflates and adds a new
        // row.
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_menu, null);
        com.tenpearls.android.components.TextView textView = view.findViewById(R.id.txtTitle);
        ImageView imageView = view.findViewById(R.id.imgIcon);
        View separator = view.findViewById(R.id.viewSeparator);
        this.secondIcon = view.findViewById(R.id.secondIcon);
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, Styleables.MenuItem, defStyle, 0);
            // Title and icon default to -1; a missing title leaves the text unset, and a missing icon
            // attribute passes -1 to setImageResource.
            int titleRes = typedArray.getResourceId(R.styleable.MenuItem_menuTitle, -1);
            int iconRes = typedArray.getResourceId(R.styleable.MenuItem_menuIcon, -1);
            // The separator is shown unless turned off, while the second icon stays hidden unless
            // turned on; GONE removes their space entirely.
            boolean showSeparator = typedArray.getBoolean(R.styleable.MenuItem_menuShowSeparator, true);
            boolean showSecondIcon = typedArray.getBoolean(R.styleable.MenuItem_menuShowSecondIcon, false);
            separator.setVisibility(showSeparator ? View.VISIBLE : View.GONE);
            this.secondIcon.setVisibility(showSecondIcon ? View.VISIBLE : View.GONE);
            if (titleRes != -1) {
                textView.setText(titleRes);
            }
            imageView.setImageResource(iconRes);
            typedArray.recycle();
        }
        // The row is added even when there are no attributes, leaving title and icon as the layout
        // defines them.
        addView(view);
    }
}
