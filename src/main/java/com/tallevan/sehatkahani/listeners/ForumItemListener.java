package com.tallevan.sehatkahani.listeners;

/**
 * Action on one forum item (a category or an answer), by id, name/type and position or action.
 */
public interface ForumItemListener {
    void onForumItemAction(Integer id, String name, int action);
}
