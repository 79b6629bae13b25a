/*
 * Creates or updates a forum question from a ForumQuestionInput; unlike the record listeners it
 * takes no id or token.
 */
package com.tallevan.sehatkahani.callbacks;

import com.tallevan.sehatkahani.service.input.ForumQuestionInput;

public interface ForumQuestionListener {
    void submitForumQuestion(ForumQuestionInput input, CompletionListener completionListener);
    void updateForumQuestion(ForumQuestionInput input, CompletionListener completionListener);
}
