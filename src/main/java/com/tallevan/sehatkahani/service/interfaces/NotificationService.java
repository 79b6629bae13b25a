/*
 * Declares two Retrofit endpoints on the notifications path: a paged read of the list and a
 * form-encoded PUT that marks notifications read.
 */
package com.tallevan.sehatkahani.service.interfaces;

import com.tallevan.sehatkahani.entities.responses.BaseResponse;
import com.tallevan.sehatkahani.entities.responses.NotificationListResponse;

import app.network.ServiceCall;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface NotificationService {
    @GET("notifications")
    ServiceCall<NotificationListResponse> getNotifications(@Query("limit")int limit, @Query("offset")int offset);

    /**
     * The datetime long is sent as its decimal string in the form body.
     */
    @FormUrlEncoded
    @PUT("notifications")
    ServiceCall<BaseResponse> markAllNotificationRead(@Field("datetime") long datetime);


}
