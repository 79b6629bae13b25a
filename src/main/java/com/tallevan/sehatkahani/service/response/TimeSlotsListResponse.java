package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.MessageAndSlots;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import e.d.b.y.c_2;

public class TimeSlotsListResponse extends BaseResponse {
    @c_2("data")
    private MessageAndSlots messageAndSlots;

    public MessageAndSlots getMessageAndSlots() {
        return messageAndSlots;
    }
}
