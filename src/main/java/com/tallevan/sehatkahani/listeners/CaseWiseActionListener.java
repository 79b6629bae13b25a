package com.tallevan.sehatkahani.listeners;

import com.tallevan.sehatkahani.entities.models.CaseWiseData;

/**
 * Actions taken on one case of the case list.
 */
public interface CaseWiseActionListener {
    void onCaseSaved(CaseWiseData caseData);

    void onCaseDeleted(CaseWiseData caseData);
}
