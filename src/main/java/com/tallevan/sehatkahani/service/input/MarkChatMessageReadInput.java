package com.tallevan.sehatkahani.service.input;

import e.d.b.i_2;
import e.d.b.l_2;
import e.d.b.o;
import app.network.model.BaseModel;
import app.util.CollectionUtils;

import java.util.ArrayList;

/**
 * Marks chat messages as read.
 */
public class MarkChatMessageReadInput extends BaseModel {

    @Override
    public l_2 getJson() {
        o jsonObject = new o();
        i_2 jsonArray = new i_2();
        // A null or empty list still sends "messageIds" as an empty array.
        if (!CollectionUtils.isCollectionEmpty(messageIds)) {
            for (Integer messageId : messageIds) {
                jsonArray.t(messageId);
            }
        }
        jsonObject.s("messageIds", jsonArray);
        return jsonObject;
    }

    private ArrayList<Integer> messageIds;

    public void setmessageId(ArrayList<Integer> messageIds) {
        this.messageIds = messageIds;
    }
}
