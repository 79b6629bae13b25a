package com.tallevan.sehatkahani.listeners;

import com.tallevan.sehatkahani.entities.models.ForumCategoryQuestionsData;

/**
 * Actions on the questions of a forum category: open a question's thread, edit a question and
 * delete a question (the delete goes through onCategoryOpened).
 */
public interface ForumCategoryListener {
    void onCategoryOpened(Integer id);

    void onQuestionsLoaded(ForumCategoryQuestionsData question);

    void onCategoryAction(Integer id, String categoryName, int position);
}
