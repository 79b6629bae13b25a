/*
 * Creates or updates a forum reply, using ForumQuestionInput as its payload, and reports
 * completion through a CompletionListener.
 */
package com.tallevan.sehatkahani.callbacks;

import com.tallevan.sehatkahani.service.input.ForumQuestionInput;

public interface ForumReplyListener {
    void submitForumReply(ForumQuestionInput input, CompletionListener completionListener);
    void updateForumReply(ForumQuestionInput input, CompletionListener completionListener);
}
