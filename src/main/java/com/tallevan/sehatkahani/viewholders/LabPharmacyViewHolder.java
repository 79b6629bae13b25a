/*
 * Shows one lab or pharmacy row: the logo loaded by Picasso with an animated loader placeholder,
 * an optional tint color behind the logo, and the name. The action button passes the bound item to
 * listener.accept. The background the logo had after inflation is saved in the constructor, so a
 * row recycled from a tinted item can go back to it.
 */
package com.tallevan.sehatkahani.viewholders;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.entities.LabPharmacy;
import com.tallevan.sehatkahani.callbacks.ValueCallback;
import com.sehatkahani.corp.app.R;
import com.squareup.picasso.Picasso;

public class LabPharmacyViewHolder extends RecyclerView.ViewHolder {

    ImageView logoView;
    TextView nameView;
    Button actionButton;
    private final ValueCallback<Object> listener;
    /**
     * Captured once in the constructor, before any bind has changed the logo's background.
     */
    private final Drawable defaultLogoBackground;

    public LabPharmacyViewHolder(View itemView, ValueCallback<Object> listener) {
        super(itemView);
        logoView = itemView.findViewById(R.id.image);
        nameView = itemView.findViewById(R.id.title);
        actionButton = itemView.findViewById(R.id.btn);
        this.listener = listener;
        defaultLogoBackground = logoView.getBackground();
    }

    public void bind(Object item) {
        LabPharmacy labPharmacy = (LabPharmacy) item;
        // Picasso replaces any earlier request aimed at this ImageView, so a recycled row does not
        // end up with the previous item's logo.
        Picasso.get()
                .load(labPharmacy.getLogoUrl())
                .placeholder(R.drawable.animation_loader)
                .into(logoView);
        // Color.parseColor throws on a malformed string; a null tint restores the view's original
        // background.
        if (labPharmacy.getTint() != null) {
            // Takes a color string such as "#FF0000" or "#80FF0000", where the second form has an
            // alpha byte first.
            logoView.setBackgroundColor(Color.parseColor(labPharmacy.getTint()));
        } else {
            logoView.setBackground(defaultLogoBackground);
        }
        nameView.setText(labPharmacy.getName());
        // The listener receives the same object passed to bind, not the cast LabPharmacy.
        actionButton.setOnClickListener(view -> listener.accept(item));
    }
}
