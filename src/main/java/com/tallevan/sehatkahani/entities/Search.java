/*
 * Immutable search request set in one constructor call: free text, speciality and symptom ids kept
 * boxed so they may be null, favourite and online flags, and a paging offset.
 */
package com.tallevan.sehatkahani.entities;

public class Search {
    private String search;
    private Long specialityId;
    private Long symptomId;
    private boolean isFavourite;
    private int offset;
    private boolean isOnline;

    public Search(String search, Long specialityId, Long symptomId, boolean isFavourite, int offset, boolean isOnline) {
        this.search = search;
        this.specialityId = specialityId;
        this.symptomId = symptomId;
        this.isFavourite = isFavourite;
        this.offset = offset;
        this.isOnline = isOnline;
    }

    public int getOffset() {
        return offset;
    }

    public String getSearch() {
        return search;
    }

    public Long getSpecialityId() {
        return specialityId;
    }

    /**
     * Returns the symptomId passed to the constructor.
     */
    public Long getSypmtomId() {
        return symptomId;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public boolean isOnline() {
        return isOnline;
    }
}
