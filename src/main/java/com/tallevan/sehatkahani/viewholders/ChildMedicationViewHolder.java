/*
 * Binds one child medication entry, which is either a normal record or a "view more" placeholder.
 * For a record, bind fills the content block with the title, the middle and last details, their
 * labels and the attachment icon; for the placeholder it swaps in the view-more button. Both the
 * row click and the view-more button hand the bound item to the ChildMedicationListener.
 */
package com.tallevan.sehatkahani.viewholders;

import android.text.TextUtils;
import android.view.View;

import com.tallevan.sehatkahani.components.ImageButton;
import com.tallevan.sehatkahani.entities.ChildMedication;
import com.tallevan.sehatkahani.listeners.ChildMedicationListener;
import com.sehatkahani.corp.app.R;
import com.tenpearls.android.components.Button;
import com.tenpearls.android.components.TextView;

import app.ui.holder.AbstractItemHolder;

public class ChildMedicationViewHolder extends AbstractItemHolder {

    private TextView titleText;
    /**
     * Shown or hidden together with middleText, depending on whether the item has a subtitle
     * label.
     */
    private TextView middleLabel;
    private TextView lastLabel;
    private TextView middleText;
    private TextView lastText;
    private ImageButton attachmentButton;
    private Button viewMoreButton;
    private View contentLayout;
    /**
     * Set on each bind and read by both click paths, so clicks always report the latest item.
     */
    ChildMedication childMedication = null;
    private ChildMedicationListener listener;

    public ChildMedicationViewHolder(View itemView, ChildMedicationListener listener) {
        super(itemView);
        this.listener = listener;
        titleText = itemView.findViewById(R.id.txtTitle);
        middleLabel = itemView.findViewById(R.id.lblMiddle);
        lastLabel = itemView.findViewById(R.id.lblLast);
        middleText = itemView.findViewById(R.id.txtMiddle);
        lastText = itemView.findViewById(R.id.txtLast);
        attachmentButton = itemView.findViewById(R.id.btnAttachment);
        viewMoreButton = itemView.findViewById(R.id.btnViewMore);
        contentLayout = itemView.findViewById(R.id.relContent);
    }

    /**
     * The two display modes exclude each other, so content and the view-more button never show
     * together and every bind calls exactly one of them.
     */
    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        viewMoreButton.setVisibility(View.GONE);
    }

    private void showViewMore() {
        contentLayout.setVisibility(View.GONE);
        viewMoreButton.setVisibility(View.VISIBLE);
    }

    // an id of -1 marks the "view more" placeholder item
    public void bind(Object object) {
        childMedication = (ChildMedication) object;
        if (childMedication.getId() == -1) {
            viewMoreButton.setOnClickListener(v -> listener.onChildMedicationSelected(childMedication));
            showViewMore();
        } else {
            setDetails(childMedication.getTitle(), childMedication.getSubTitle(), childMedication.getComments(), childMedication.isHasAttachment());
            setLabels(childMedication.getSubTitleLabel(), childMedication.getCommentsLabel());

            // With an empty or null subtitle label, both the middle label and its value are
            // hidden, leaving only the title and last rows.
            if (TextUtils.isEmpty(childMedication.getSubTitleLabel())) {
                middleLabel.setVisibility(View.GONE);
                middleText.setVisibility(View.GONE);
            } else {
                middleLabel.setVisibility(View.VISIBLE);
                middleText.setVisibility(View.VISIBLE);
            }

            showContent();
        }
    }

    public void setLabels(String middleTitle, String lastTitle) {
        middleLabel.setText(middleTitle);
        lastLabel.setText(lastTitle);
    }

    public void setDetails(String title, String middleDetail, String lastDetail, boolean hasAttachment) {
        titleText.setText(title);
        middleText.setText(middleDetail);
        lastText.setText(lastDetail);
        // GONE rather than INVISIBLE collapses the space when there is no attachment.
        attachmentButton.setVisibility(hasAttachment ? View.VISIBLE : View.GONE);
    }


    /**
     * Reports the current item to the listener, including a -1 placeholder item.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        listener.onChildMedicationSelected(childMedication);


    }
}
