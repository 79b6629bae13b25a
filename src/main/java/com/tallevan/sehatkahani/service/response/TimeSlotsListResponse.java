/*
 * Response whose JSON "data" object is bound by Gson to a MessageAndSlots entity; the getter
 * returns null if "data" is absent.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.MessageAndSlots;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class TimeSlotsListResponse extends BaseResponse {
    @SerializedName("data")
    private MessageAndSlots messageAndSlots;

    public MessageAndSlots getMessageAndSlots() {
        return messageAndSlots;
    }
}
