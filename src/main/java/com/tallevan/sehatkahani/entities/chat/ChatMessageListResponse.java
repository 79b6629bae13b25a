package com.tallevan.sehatkahani.entities.chat;

import e.d.b.i_2;
import e.d.b.l_2;

/**
 * Parses each element of "data" into a TextChatMessage, in server order.
 */
public class ChatMessageListResponse extends ChatHistoryListResponse<TextChatMessage> {


    @Override
    protected void loadAttributes(i_2 data) {
        for (l_2 node : data) {
            TextChatMessage chatMessage = new TextChatMessage();
            chatMessage.loadJson(node);
            list.add(chatMessage);
        }
    }
}
