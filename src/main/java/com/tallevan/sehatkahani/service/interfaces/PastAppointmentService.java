/*
 * Declares Retrofit reads of appointments and consultations, filtered by case, status or other
 * user, plus appointment details and cancellation. Every list call decodes into
 * AppointmentListResponse, including the two that query the consultations path. Both detail
 * methods hit the same appointments/{id} path and differ only in the response type, so that type
 * follows the method the caller picks, not the instantConsultation flag it sends.
 */
package com.tallevan.sehatkahani.service.interfaces;

import com.tallevan.sehatkahani.service.response.AppointmentListResponse;
import com.tallevan.sehatkahani.service.response.ConsultationResponseSK;
import com.tallevan.sehatkahani.service.response.PastAppointmentResponse;
import com.tallevan.sehatkahani.service.response.SuccessEmptyResponseSK;

import app.network.ServiceCall;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PastAppointmentService {

    /**
     * The parameter order is offset, caseId, limit, unlike the other list calls; a null caseId is
     * dropped from the query.
     */
    @GET("appointments")
    ServiceCall<AppointmentListResponse> fetchAllAppointments(@Query("offset") int offset,
                                                              @Query("caseId") String caseId,
                                                              @Query("limit") int limit);
    /**
     * A null otherUserId or status is left out, so one method serves both filtered and unfiltered
     * reads.
     */
    @GET("appointments")
    ServiceCall<AppointmentListResponse> fetchPatientDoctorAppointments(@Query("limit") int limit,
                                                                     @Query("offset") int offset,
                                                                     @Query("otherUserId") String otherUserId,
                                                                     @Query("status") String status);

    /**
     * Queries the consultations path but decodes into AppointmentListResponse rather than
     * ConsultationListResponse.
     */
    @GET("consultations")
    ServiceCall<AppointmentListResponse> fetchConsultationByStatus(@Query("status") String status,
                                                                       @Query("limit") int limit,
                                                                       @Query("offset") int offset);

    /**
     * Adds a userId filter to fetchConsultationByStatus; a null userId makes the two requests
     * identical.
     */
    @GET("consultations")
    ServiceCall<AppointmentListResponse> fetchUserConsultationByStatus(@Query("status") String status,
                                                                       @Query("userId") String userId,
                                                                       @Query("limit") int limit,
                                                                       @Query("offset") int offset);
    /**
     * Sends no limit or offset; the overload below adds both.
     */
    @GET("appointments")
    ServiceCall<AppointmentListResponse> fetchAppointmentByStatus(@Query("status") String status, @Query("caseId") String caseId);

    /**
     * Same GET with paging, with limit given before offset.
     */
    @GET("appointments")
    ServiceCall<AppointmentListResponse> fetchAppointmentByStatus(@Query("status") String status,
                                                                  @Query("caseId") String caseId,
                                                                  @Query("limit") int limit,
                                                                  @Query("offset") int offset);

    /**
     * Decodes into PastAppointmentResponse; getInstantAppointmentDetail reads the same URL into
     * ConsultationResponseSK.
     */
    @GET("appointments/{id}")
    ServiceCall<PastAppointmentResponse> getAppointmentDetail(@Path("id") int id, @Query("instantConsultation") boolean isInstantConsult);

    /**
     * Same request as getAppointmentDetail, decoded as a consultation.
     */
    @GET("appointments/{id}")
    ServiceCall<ConsultationResponseSK> getInstantAppointmentDetail(@Path("id") int id, @Query("instantConsultation") boolean isInstantConsult);

    /**
     * Cancels through a PUT whose form carries cancelReason and status; the caller supplies the
     * status string.
     */
    @FormUrlEncoded
    @PUT("appointments/{id}")
    ServiceCall<SuccessEmptyResponseSK> cancelAppointment(@Path("id") int id, @Field("cancelReason") String reason, @Field("status") String statusStr);


}
