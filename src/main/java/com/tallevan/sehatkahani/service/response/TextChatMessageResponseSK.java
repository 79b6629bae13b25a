/*
 * After the base parse fills status, message and the data object, loadJson builds a
 * TextChatMessage from that object and stores it as the holder's value.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.chat.TextChatMessage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TextChatMessageResponseSK extends SKBaseResponse {

    public TextChatMessageResponseSK() {

    }

    @Override
    public void loadJson(JsonElement root) {
        super.loadJson(root);

        // Without a data object, value keeps whatever it held before.
        if (getDataObject() == null) return;

        JsonObject dataJO = getDataObject();

        TextChatMessage textChatMessage = new TextChatMessage();
        textChatMessage.loadJson(dataJO);
        value = textChatMessage;

    }

}
