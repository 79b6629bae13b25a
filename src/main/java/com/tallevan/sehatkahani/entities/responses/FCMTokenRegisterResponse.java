package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.models.FCMTokenRegisterData;

import e.d.b.y.c_2;

/**
 * Token registration payload under "data". It has no getter.
 */
public class FCMTokenRegisterResponse extends BaseResponse {

    @c_2("data")
    private FCMTokenRegisterData fcmTokenRegisterData;
}
