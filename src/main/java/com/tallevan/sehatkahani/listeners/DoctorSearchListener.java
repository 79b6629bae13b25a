package com.tallevan.sehatkahani.listeners;

import com.tallevan.sehatkahani.entities.models.SearchDoctorData;

/**
 * Actions of a doctor search result row, answered by the search screen.
 */
public interface DoctorSearchListener {
    String getSearchQuery();

    void onDoctorSelected(SearchDoctorData doctor);

    void onSearchQueryChanged(String query);

    void onSpecialitySelected(String search);
}
