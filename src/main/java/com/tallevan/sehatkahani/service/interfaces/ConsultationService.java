/*
 * Declares Retrofit endpoints on the consultations path: paged reads filtered by status, status
 * and notes updates, the active consultation, and creation. Several methods share one path and
 * differ only in the parameters they declare, because Retrofit adds a query or form field only for
 * declared parameters. Updates and creation send form-encoded fields, not serialized objects.
 * Retrofit leaves null query and field values out of the request, so null String arguments shrink
 * the request.
 */
package com.tallevan.sehatkahani.service.interfaces;

import com.tallevan.sehatkahani.service.response.ConsultationListResponse;
import com.tallevan.sehatkahani.service.response.ConsultationResponseSK;
import com.tallevan.sehatkahani.service.response.SuccessEmptyResponseSK;
import com.tallevan.sehatkahani.service.response.SuccessResponse;

import app.network.ServiceCall;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ConsultationService {
    /**
     * Same GET as fetchConsultations without sort; with limit 10 and offset 20 it asks for the
     * third page of ten.
     */
    @GET("consultations")
    ServiceCall<ConsultationListResponse> fetchPendingConsultations(@Query("status") String status,
                                                                    @Query("limit") int limit,
                                                                    @Query("offset") int offset);

    /**
     * A null sort or status is left out of the query string, which makes this match the shorter
     * forms.
     */
    @GET("consultations")
    ServiceCall<ConsultationListResponse> fetchConsultations(@Query("status") String status,
                                                                  @Query("limit") int limit,
                                                                  @Query("offset") int offset,
                                                            @Query("sort") String sort);
    /**
     * The consultation id fills {id} in the path; status goes as a form field.
     */
    @PUT("consultations/{id}/status")
    @FormUrlEncoded
    ServiceCall<SuccessResponse> updateConsultationStatus(@Path("id") int consultationId,
                                                          @Field("status") String status);

    /**
     * Same PUT as updateConsultationStatus, with cancelReason as an extra form field.
     */
    @PUT("consultations/{id}/status")
    @FormUrlEncoded
    ServiceCall<SuccessResponse> updateConsultationStatusWithReason(@Path("id") int consultationId,
                                                                    @Field("status") String status,
                                                                    @Field("cancelReason") String cancelReason);


    /**
     * Sends only notes, to the consultation path itself rather than its /status sub-path.
     */
    @FormUrlEncoded
    @PUT("consultations/{id}")
    ServiceCall<SuccessResponse> updateConsultation(@Path("id") int consultationId, @Field("notes") String notes);


    /**
     * Takes no parameters and decodes one consultation, not a list.
     */
    @GET("consultations/active")
    ServiceCall<ConsultationResponseSK> fetchActiveConsultation();

    /**
     * A null parentId is dropped from the form, so calling the two-argument overload with null
     * sends the same body as this one.
     */
    @FormUrlEncoded
    @POST("consultations")
    ServiceCall<SuccessEmptyResponseSK> createConsultation(@Field("otherUserId") String otherUserId);

    @FormUrlEncoded
    @POST("consultations")
    ServiceCall<SuccessEmptyResponseSK> createConsultation(@Field("otherUserId") String otherUserId,
                                                           @Field("parentId") String parentId);

    /**
     * Same POST, but links the new consultation to an appointment id, sent as an int form field.
     */
    @FormUrlEncoded
    @POST("consultations")
    ServiceCall<SuccessEmptyResponseSK> createConsultationByAppointment(
            @Field("otherUserId") String otherUserId,
            @Field("appointmentId") int appointmentId);

    /**
     * Like fetchConsultations but with no status query at all.
     */
    @GET("consultations")
    ServiceCall<ConsultationListResponse> allConsultations(@Query("limit") int limit,
                                                           @Query("offset") int offset,
                                                           @Query("sort") String sort);
}
