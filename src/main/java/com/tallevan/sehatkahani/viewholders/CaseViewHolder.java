/*
 * Shows one case entry and tells a placeholder case apart from real ones by equality with
 * CaseWiseData.empty(). The placeholder gets prompt texts. Other cases show an open status and,
 * when current, a current-case marker.
 */
package com.tallevan.sehatkahani.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallevan.sehatkahani.entities.models.CaseWiseData;
import com.tallevan.sehatkahani.listeners.CaseWiseActionListener;
import com.sehatkahani.corp.app.R;

public class CaseViewHolder extends RecyclerView.ViewHolder {
    TextView caseNumberView, caseStatusView, currentCaseView;
    ImageView descriptionButton;
    CaseWiseData caseData;
    CaseWiseActionListener caseListener;


    public CaseViewHolder(final View itemView, CaseWiseActionListener listener) {
        super(itemView);
        this.caseListener = listener;
        caseNumberView = itemView.findViewById(R.id.case_no);
        caseStatusView = itemView.findViewById(R.id.case_status);
        currentCaseView = itemView.findViewById(R.id.currentcase);
        descriptionButton = itemView.findViewById(R.id.case_description);
    }

    public void bindData(Object dataObject) {
        caseData = (CaseWiseData) dataObject;
        if (caseData.equals(CaseWiseData.empty())) {
            caseNumberView.setText(caseData.getCaseNumber());
            caseStatusView.setText("Case Not Assigned");
            currentCaseView.setText("Assign or create New");
        } else {
            caseNumberView.setText(caseData.getCaseNumber());
            caseStatusView.setText("Case Status: Open");
            // The empty string clears the marker so a recycled row does not keep a previous
            // current-case label.
            currentCaseView.setText(((CaseWiseData) dataObject).isCurrent() ? "Current case" : "");
        }
        // Both lambdas read the caseData field at click time, so they act on whichever case this
        // holder bound last. The description icon calls onCaseSaved, and a tap on the whole row
        // calls onCaseDeleted.
        descriptionButton.setOnClickListener(view -> caseListener.onCaseSaved(caseData));
        itemView.setOnClickListener(view -> caseListener.onCaseDeleted(caseData));
    }
}
