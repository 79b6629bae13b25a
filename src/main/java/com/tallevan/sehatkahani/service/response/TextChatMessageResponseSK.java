package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.chat.TextChatMessage;

import e.d.b.l_2;
import e.d.b.o;

/**
 * Parses "data" into a text chat message and stores it as the holder's value.
 */
public class TextChatMessageResponseSK extends SKBaseResponse {

    public TextChatMessageResponseSK() {

    }

    @Override
    public void loadJson(l_2 root) {
        super.loadJson(root);

        // With no "data" object, value is left untouched.
        if (getDataObject() == null) return;

        o dataJO = getDataObject();

        TextChatMessage textChatMessage = new TextChatMessage();
        textChatMessage.loadJson(dataJO);
        value = textChatMessage;

    }

}
