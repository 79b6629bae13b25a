/*
 * Category question page. Call loadPageSizeTotal after parsing so that total is set from meta
 * before hasMoreData compares it with the loaded count.
 */
package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.models.ForumCategoryQuestionsData;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ForumCategoryQuestionsResponse extends BaseResponse {

    @SerializedName("data")
    private ArrayList<ForumCategoryQuestionsData> categoryQuestions;
    protected int total;
    private int pageSize;

    public ArrayList<ForumCategoryQuestionsData> getCategoryQuestions() {
        return categoryQuestions;
    }

    public int getTotal() {
        return total;
    }

    public boolean hasMoreData() {
        return categoryQuestions != null && categoryQuestions.size() < total;
    }

    public void loadPageSizeTotal() {
        pageSize = getLimit();
        total = getTotalCount();

        // When total is under the page size but above the number of items received, it is capped
        // to that count; for example, limit 20, totalCount 8 and 5 items gives 5.
        if (total < pageSize)
            if (total > categoryQuestions.size())
                total = categoryQuestions.size();
    }
}
