/*
 * Forum question page whose paging counters come from meta only after loadPageSizeTotal runs;
 * hasMoreData compares the loaded count with totalRecords.
 */
package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.models.ForumQuestionsData;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ForumQuestionsResponse extends BaseResponse {

    @SerializedName("data")
    private ArrayList<ForumQuestionsData> categoryQuestions;
    private int totalRecords;
    private int currentPageSize;

    public ArrayList<ForumQuestionsData> getCategoryQuestions() {
        return categoryQuestions;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public boolean hasMoreData() {
        return categoryQuestions != null && categoryQuestions.size() < totalRecords;
    }

    public void loadPageSizeTotal() {
        currentPageSize = getLimit();
        totalRecords = getTotalCount();

        // Caps totalRecords at the received count when the server total is below the page size;
        // for example, limit 15, totalCount 6 and 4 items leaves 4, so hasMoreData returns false.
        if (totalRecords < currentPageSize)
            if (totalRecords > categoryQuestions.size())
                totalRecords = categoryQuestions.size();
    }
}
