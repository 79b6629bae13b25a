/*
 * Server reply for token registration whose data payload is parsed into an FCMTokenRegisterData
 * field beside the inherited meta values.
 */
package com.tallevan.sehatkahani.entities.responses;

import com.tallevan.sehatkahani.entities.models.FCMTokenRegisterData;

import com.google.gson.annotations.SerializedName;

public class FCMTokenRegisterResponse extends BaseResponse {

    @SerializedName("data")
    private FCMTokenRegisterData fcmTokenRegisterData;
}
