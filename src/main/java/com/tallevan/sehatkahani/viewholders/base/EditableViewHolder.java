/*
 * Base holder for editable list rows with selection, edit and delete buttons, a title, two
 * labelled values, an attachment icon and a progress view, each looked up once in the constructor.
 * Subclasses set item and call setupButtons. Each action maps to one ObjectResponseListener
 * callback: selection calls onProgress with the adapter position, edit calls onCancel, a confirmed
 * delete calls onSuccess, and a tap on the row calls onFailure.
 */
package com.tallevan.sehatkahani.viewholders.base;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.listeners.ObjectResponseListener;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.TextView;

import app.util.UiUtils;

public abstract class EditableViewHolder extends BaseViewHolder {

    protected Context context;
    protected ImageButton selectionButton;
    protected ImageButton editButton, deleteButton;
    protected TextView titleText;
    protected TextView middleLabel, lastLabel;
    protected TextView middleValue, lastValue;
    protected ImageButton attachmentButton;
    protected View progressView;
    protected ObjectResponseListener listener;
    /**
     * The row's current item, set by subclasses; every callback passes this field, so it has to be
     * assigned before any button or the row is tapped.
     */
    protected Object item = null;

    public EditableViewHolder(View itemView, ObjectResponseListener listener) {
        super(itemView);
        context = itemView.getContext();
        this.listener = listener;
        selectionButton = itemView.findViewById(R.id.btnSelection);
        editButton = itemView.findViewById(R.id.btnEdit);
        deleteButton = itemView.findViewById(R.id.btnDelete);
        titleText = itemView.findViewById(R.id.txtTitle);
        middleLabel = itemView.findViewById(R.id.lblMiddle);
        lastLabel = itemView.findViewById(R.id.lblLast);
        middleValue = itemView.findViewById(R.id.txtMiddle);
        attachmentButton = itemView.findViewById(R.id.btnAttachment);
        lastValue = itemView.findViewById(R.id.txtLast);
        progressView = itemView.findViewById(R.id.pb);
    }

    /**
     * Has to be called after the constructor has looked up the buttons, since it uses all three of
     * them.
     */
    protected void setupButtons() {
        selectionButton.setOnClickListener(view -> listener.onProgress(item, getAdapterPosition()));
        editButton.setOnClickListener(view -> listener.onCancel(item));
        deleteButton.setOnClickListener(view -> {
            // Delete asks for confirmation first: the negative button only dismisses the dialog,
            // and any other button reports the item through onSuccess.
            UiUtils.showAlertDialog("", context.getString(R.string.message_delete_item),
                    context.getString(R.string.yes_button_title), context.getString(R.string.no_button_title), context, (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.dismiss();
                        } else {
                            listener.onSuccess(item);
                        }
                    }, false);
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        listener.onFailure(item);
    }
}
