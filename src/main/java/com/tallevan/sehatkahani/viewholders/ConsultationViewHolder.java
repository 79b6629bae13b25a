/*
 * Binds one consultation row: it shows the doctor's name and image, picks opacity and background
 * from the consultation's enabled and selected flags, and reports taps to the listener. A close
 * tap calls listener.onFinished and a row tap calls listener.onStarted, both with the consultation
 * from the last bind. bind reads both flags and then clears them. A highlight set by onClick
 * therefore lasts only until the row is bound again.
 */
package com.tallevan.sehatkahani.viewholders;

import androidx.core.content.ContextCompat;
import android.view.View;

import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.components.PlaceHolderView;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.tallevan.sehatkahani.listeners.ObjectActionListener;
import com.tallevan.sehatkahani.utils.AppUtils;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

public class ConsultationViewHolder extends BaseViewHolder {
    private TextView nameView;
    private PlaceHolderView doctorImage;
    private ImageButton closeButton;
    /**
     * Set by bind. The close listener and onClick read it at tap time, so they act on whichever
     * consultation was bound last.
     */
    private Consultation consultation;
    private ObjectActionListener listener;

    public ConsultationViewHolder(View itemView, ObjectActionListener listener) {
        super(itemView);
        nameView = itemView.findViewById(R.id.txtName);
        doctorImage = itemView.findViewById(R.id.imgDoctor);
        nameView = itemView.findViewById(R.id.txtName);
        this.listener = listener;
        this.closeButton = itemView.findViewById(R.id.imgBtnClose);
    }

    @Override
    public void bind(Object item) {
        consultation = (Consultation)item;
        nameView.setText(consultation.getProfileData().getFullName());
        doctorImage.loadImage(consultation.getProfileData().getProfileImage(), consultation.getProfileData().getFullName());
        // The lambda reads the consultation field rather than a local. It reports the item bound
        // when the tap happens, not when the listener was set.
        closeButton.setOnClickListener(view -> {
            listener.onFinished(consultation);
        });

        // There are three looks. Enabled and not selected gives full opacity on dull white.
        // Enabled and selected gives full opacity on gray. Not enabled gives 0.3 opacity on dull
        // white, whatever the selected flag is.
        if(consultation.isEnabled() && !consultation.isSelected()){
            nameView.setAlpha(1f);
            doctorImage.setAlpha(1f);
            closeButton.setAlpha(1f);
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.dull_white));
        }
        else if(consultation.isEnabled() && consultation.isSelected()){
            nameView.setAlpha(1f);
            doctorImage.setAlpha(1f);
            closeButton.setAlpha(1f);
            consultation.setEnabled(false);
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.gray_et_line));
        }
        else{
            nameView.setAlpha(.3f);
            doctorImage.setAlpha(.3f);
            closeButton.setAlpha(.3f);
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.dull_white));
        }
        // Both flags are cleared after every bind. A later bind of the same object falls into the
        // dimmed branch unless something sets enabled again.
        consultation.setEnabled(false);
        consultation.setSelected(false);
        // The close button is shown only for an appointment id of 0. For example, an id of 42
        // hides it.
        closeButton.setVisibility(consultation.getAppointmentId() != 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The listener is told first. Then the row turns gray at once, and selected is set so the
        // next bind can keep the gray look if the item is still enabled.
        listener.onStarted(consultation);
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.gray_et_line));
        consultation.setSelected(true);
    }
}
