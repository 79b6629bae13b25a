/*
 * Request model that wraps a list of chat message ids; getJson emits them as a "messageIds" JSON
 * array.
 */
package com.tallevan.sehatkahani.service.input;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.network.model.BaseModel;
import app.util.CollectionUtils;

import java.util.ArrayList;

public class MarkChatMessageReadInput extends BaseModel {

    @Override
    public JsonElement getJson() {
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        // A null or empty list gives an empty array, not a missing key. Ids are added in list
        // order, so [3, 9] gives {"messageIds":[3,9]}.
        if (!CollectionUtils.isCollectionEmpty(messageIds)) {
            for (Integer messageId : messageIds) {
                jsonArray.add(messageId);
            }
        }
        jsonObject.add("messageIds", jsonArray);
        return jsonObject;
    }

    private ArrayList<Integer> messageIds;

    public void setmessageId(ArrayList<Integer> messageIds) {
        this.messageIds = messageIds;
    }
}
