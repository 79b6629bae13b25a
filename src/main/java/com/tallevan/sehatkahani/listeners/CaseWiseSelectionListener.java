package com.tallevan.sehatkahani.listeners;

import com.tallevan.sehatkahani.entities.models.CaseWiseData;

/**
 * Called when a case is picked from the case spinner.
 */
public interface CaseWiseSelectionListener {
    void onCaseSelected(CaseWiseData caseData);
}
