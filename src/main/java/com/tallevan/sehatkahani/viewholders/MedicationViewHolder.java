/*
 * Binds one medication row showing the drug name, dosage and comments, and routes edit and delete
 * actions to an ObjectEventListener. bind fills the text through bindMedication, which also
 * records the bound item and decides button visibility from the listener and the session role.
 * Edit reports onEventEnded, a confirmed delete shows the row's spinner and reports
 * onEventStarted, and a row click reports onEventUpdated, each with the item from the latest bind.
 */
package com.tallevan.sehatkahani.viewholders;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.session.SessionManager;
import com.tallevan.sehatkahani.viewholders.base.BaseViewHolder;
import com.tallevan.sehatkahani.listeners.ObjectEventListener;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.util.UiUtils;

public class MedicationViewHolder extends BaseViewHolder {
    private ImageButton editButton;
    private ImageButton deleteButton;
    private View progressBar;
    private TextView titleText;
    private TextView lastLabel;
    private TextView middleText;
    private TextView lastText;
    private ObjectEventListener listener;
    private Context context;
    /**
     * Read by every click handler at click time; bindMedication assigns it on each bind, so
     * handlers report the current item.
     */
    private Object boundItem = null;

    public MedicationViewHolder(View itemView, ObjectEventListener listener) {
        super(itemView);
        context = itemView.getContext();
        this.listener = listener;

        editButton = itemView.findViewById(R.id.btnEdit);
        deleteButton = itemView.findViewById(R.id.btnDelete);
        titleText = itemView.findViewById(R.id.txtTitle);
        TextView middleLabel = itemView.findViewById(R.id.lblMiddle);
        lastLabel = itemView.findViewById(R.id.lblLast);
        middleText = itemView.findViewById(R.id.txtMiddle);
        lastText = itemView.findViewById(R.id.txtLast);
        progressBar = itemView.findViewById(R.id.pb);
    }

    @Override
    public void bind(Object object) {
        String title = ((Medication) object).getDrugName();

        bindMedication(object);

        editButton.setOnClickListener((view) -> listener.onEventEnded(boundItem));
        // Deletion is confirmed first, and the negative button only dismisses the dialog.
        deleteButton.setOnClickListener((view) -> {
            UiUtils.showAlertDialog("",
                    context.getString(R.string.message_delete_item),
                    context.getString(R.string.yes_button_title),
                    context.getString(R.string.no_button_title),
                    context,
                    (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.dismiss();
                            return;
                        }
                        if (listener == null) {
                            return;
                        }
                        // The spinner takes the delete button's place until the row is rebound.
                        // bindMedication then restores the spinner from the medication's
                        // isShowProgressBar flag.
                        progressBar.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.GONE);
                        listener.onEventStarted(boundItem);
                    }, false);
        });

        titleText.setText(title);
    }

    private void bindMedication(Object object) {
        Medication m = (Medication) object;

        middleText.setText(m.getDosage());
        lastLabel.setText(context.getString(R.string.type_comments));
        // Empty or null comments show the "none" string instead.
        lastText.setText(TextUtils.isEmpty(m.getComments()) ? context.getString(R.string.none) : m.getComments());

        this.boundItem = object;
        // INVISIBLE rather than GONE keeps the row's layout stable when the spinner appears.
        progressBar.setVisibility(m.isShowProgressBar() ? View.VISIBLE : View.INVISIBLE);
        // Only non-patient sessions with a listener see the delete button; otherwise both edit and
        // delete are hidden.
        if (listener != null && !SessionManager.getInstance().isPatient()) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (listener != null) {
            listener.onEventUpdated(boundItem);
        }
    }
}
