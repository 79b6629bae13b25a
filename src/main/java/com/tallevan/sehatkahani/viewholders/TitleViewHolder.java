/*
 * Clickable list row with one title text view, looked up once in the constructor and filled
 * through setTitle.
 */
package com.tallevan.sehatkahani.viewholders;

import android.view.View;

import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.ui.holder.ClickableViewHolder;

public class TitleViewHolder extends ClickableViewHolder {
    private TextView titleText;

    public TitleViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.txtTitle);
    }

    public void setTitle(String title){
        titleText.setText(title);
    }
}
