/*
 * Fills the list that ChatHistoryListResponse.loadJson has just reset, turning each element of the
 * data array into a TextChatMessage and appending it in array order.
 */
package com.tallevan.sehatkahani.entities.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public class ChatMessageListResponse extends ChatHistoryListResponse<TextChatMessage> {


    @Override
    protected void loadAttributes(JsonArray data) {
        for (JsonElement node : data) {
            TextChatMessage chatMessage = new TextChatMessage();
            chatMessage.loadJson(node);
            list.add(chatMessage);
        }
    }
}
