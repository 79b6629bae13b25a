/*
 * Pages a consultation's chat messages from the chat service into one ChatMessageListResponse
 * buffer and asks the ChatMessageFragment presenter to redraw after each change. onCreateView
 * resets the buffer and takes the consultation id from the hosting PastAppointmentDetailActivity.
 * loadChatHistory then requests 20 messages starting at the number already buffered, and its
 * callback either fills an empty buffer through setMessages or extends it through appendMessages.
 * getMessages and hasMoreMessages expose the buffer and its paging state to callers.
 */
package com.tallevan.sehatkahani.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallevan.sehatkahani.activities.PastAppointmentDetailActivity;
import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.entities.chat.ChatMessageListResponse;
import com.tallevan.sehatkahani.entities.chat.TextChatMessage;
import com.tallevan.sehatkahani.fragments.base.BaseFragment;
import com.tallevan.sehatkahani.screens.ChatMessageFragment;
import com.tallevan.sehatkahani.service.ServiceCallback;
import com.tallevan.sehatkahani.service.ServiceFactory;
import com.tenpearls.android.entities.ErrorResponse;
import app.util.CollectionUtils;
import app.view.BaseView;
import app.ui.base.BaseScreen;

import java.util.ArrayList;

public class ChatHistoryFragment extends BaseFragment {

    private static ChatHistoryFragment instance = null;
    private ChatMessageListResponse chatHistory;
    /**
     * Stays -1 when the host has no consultation, and that -1 is sent to the chat service
     * unchanged.
     */
    private int consultationId = -1;

    /**
     * The host activity must be a PastAppointmentDetailActivity; any other host makes this cast
     * throw ClassCastException.
     */
    private Consultation getConsultation() {
        return ((PastAppointmentDetailActivity)getActivity()).getPastAppointment().getConsultation();
    }

    /**
     * Skip and total are overwritten from the newest page before its messages are added at the
     * end, so the buffer's paging state always matches the last response.
     */
    private void appendMessages(ChatMessageListResponse messages) {
        chatHistory.setSkip(messages.getSkip());
        chatHistory.setTotal(messages.getTotal());

        for (TextChatMessage message : messages.getList()) {
            chatHistory.getList().add(message);
        }

        ((ChatMessageFragment) presenter).loadMessages();
    }

    /**
     * A null or empty page that is meant to replace the buffer shows the empty state and returns,
     * leaving the buffer unchanged. Otherwise paging values are copied first; when clearing, the
     * list is emptied and the presenter redrawn once before the refill, then redrawn again
     * afterwards.
     */
    private void setMessages(ChatMessageListResponse messages, boolean shouldClearExisting) {
        if ( (messages == null || messages.getList().size() == 0) && shouldClearExisting) {
            ((ChatMessageFragment) presenter).showEmpty();
            return;
        }
        chatHistory.setSkip(messages.getSkip());
        chatHistory.setTotal(messages.getTotal());

        if (shouldClearExisting) {
            chatHistory.getList().clear();
            ((ChatMessageFragment) presenter).loadMessages();
        }
        for (TextChatMessage message : messages.getList()) {
            chatHistory.getList().add(message);
        }
        ((ChatMessageFragment) presenter).loadMessages();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh buffer on every view creation, so a recreated view starts paging again from
        // offset 0.
        chatHistory = new ChatMessageListResponse();
        if (getConsultation()==null) {
            consultationId = -1;
        } else {
            consultationId = getConsultation().getId();
        }
        // Setup the initial state before the view is created
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public BaseScreen createPresenter(BaseView view) {
        return new ChatMessageFragment(view);
    }

    @Override
    public boolean isAutoRefresh() {
        return true;
    }

    /**
     * The offset is the current buffer size. For example, with 40 messages held the request asks
     * for 20 starting at 40. An empty buffer routes the reply to setMessages with clearing, and a
     * non-empty one routes it to appendMessages.
     */
    public void loadChatHistory() {

        ((ServiceFactory) service).getChatService().getChatHistory(consultationId, chatHistory.getList().size(), 20).enqueue(new ServiceCallback<ChatMessageListResponse>(this, null) {
            @Override
            protected void onSuccess(ChatMessageListResponse chatMessageListResponse, int statusCode) {
                if (CollectionUtils.isCollectionEmpty(chatHistory.getList())) {
                    setMessages(chatMessageListResponse, true);
                } else {
                    appendMessages(chatMessageListResponse);
                }
            }

            @Override
            protected void onFailure(ErrorResponse error, int statusCode) {
                // After the error is shown, the empty state appears only when nothing was loaded
                // before, so earlier pages stay visible when a later page fails.
                showError(error.getMessage(),statusCode);
                if (CollectionUtils.isCollectionEmpty(chatHistory.getList())) {
                    setMessages(null, true);
                }

            }
        });

    }


    public ArrayList<TextChatMessage> getMessages() {
        return chatHistory.getList();
    }

    /**
     * Returns the static instance if set, else a new fragment that is not kept in instance.
     */
    public ChatHistoryFragment getInstance() {
        if (instance == null) {
            return new ChatHistoryFragment();
        } else {
            return instance;
        }
    }


    /**
     * Answers from the buffer, whose skip and total are replaced by each successful page.
     */
    public boolean hasMoreMessages() {
        return chatHistory.hasMoreData();
    }
}
