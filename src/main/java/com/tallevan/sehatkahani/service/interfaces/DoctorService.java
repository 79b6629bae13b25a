/*
 * Declares Retrofit endpoints for finding doctors, marking favourites, reading doctor status and
 * profiles, updating settings and rerouting a consultation. Most searches hit the same doctors GET
 * and differ only in their filter queries. All of those except fetchDoctors also send the online
 * and isReservedForCovid flags and decode into FindDoctorResponse. Three settings methods PUT form
 * fields to the one settings path, and Retrofit drops any null field, so each call changes only
 * what it sends.
 */
package com.tallevan.sehatkahani.service.interfaces;

import com.tallevan.sehatkahani.entities.responses.BaseResponse;
import com.tallevan.sehatkahani.entities.responses.DoctorProfileResponse;
import com.tallevan.sehatkahani.entities.responses.DoctorStatusResponse;
import com.tallevan.sehatkahani.entities.responses.DoctorsListResponse;
import com.tallevan.sehatkahani.entities.responses.FindDoctorResponse;
import com.tallevan.sehatkahani.entities.responses.ReRouteResponse;
import com.tallevan.sehatkahani.service.input.DoctorStatusListInput;

import app.network.ServiceCall;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DoctorService {

    /**
     * The speciality id is a long, so it is always sent. The boolean flags are primitives and
     * always appear in the query as true or false.
     */
    @GET("doctors")
    ServiceCall<FindDoctorResponse> getDoctorsBySpecialityId(@Query("specialityId") long id,
                                                             @Query("offset") int offset,
                                                             @Query("limit") int limit,
                                                             @Query("online") boolean online,
                                                             @Query("isReservedForCovid") boolean isReserved);

    /**
     * Ids are Strings here, so a null id is dropped from the query; one method covers any mix of
     * speciality, symptom and area-of-expertise filters. isInstant and isAppointment are always
     * sent.
     */
    @GET("doctors")
    ServiceCall<FindDoctorResponse> getDoctorsByFilter(
            @Query("specialityId") String specialityId,
            @Query("symptomId") String symptomId,
            @Query("areaOfExpertiseId") String areaOfExpertiseId,
            @Query("isInstant") boolean isInstant,
            @Query("isAppointment") boolean isAppointment,
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("online") boolean online,
            @Query("isReservedForCovid") boolean isReserved);

    /**
     * Uses the favDoctor flag instead of an id filter, with the same paging and flags.
     */
    @GET("doctors")
    ServiceCall<FindDoctorResponse> getFavouriteDoctors(@Query("favDoctor") boolean favDoctor,
                                                        @Query("offset") int offset,
                                                        @Query("limit") int limit,
                                                        @Query("online") boolean online,
                                                        @Query("isReservedForCovid") boolean isReserved);

    /**
     * The name is sent as a query value, which Retrofit URL-encodes.
     */
    @GET("doctors")
    ServiceCall<FindDoctorResponse> getDoctorsByName(@Query("name")  String name,
                                                           @Query("offset") int offset,
                                                           @Query("limit")int limit,
                                                           @Query("online") boolean online,
                                                           @Query("isReservedForCovid") boolean isReserved);

    /**
     * The doctor id goes as a form field here, while the removal below puts it in the path.
     */
    @FormUrlEncoded
    @POST("favourite-doctors")
    ServiceCall<BaseResponse> markDoctorAsFavorite(
            @Field("doctorId") String id);

    /**
     * A DELETE with no body, keyed by the doctor id in the path.
     */
    @DELETE("favourite-doctors/doctor/{id}")
    ServiceCall<BaseResponse> removeFavoriteMarkFromDoctor(@Path("id") String id);


    /**
     * Search with no filter query, only paging and the two flags.
     */
    @GET("doctors")
    ServiceCall<FindDoctorResponse> getAllDoctors(
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("online")boolean online,
            @Query("isReservedForCovid")boolean isReserved);

    /**
     * Same shape as getDoctorsBySpecialityId, with a long symptom id.
     */
    @GET("doctors")
    ServiceCall<FindDoctorResponse> getDoctorsBySymptomId(
            @Query("symptomId") long id,
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("online") boolean online,
            @Query("isReservedForCovid") boolean isReserved);


    /**
     * Uses POST so the DoctorStatusListInput can travel as a serialized body.
     */
    @POST("doctors/status")
    ServiceCall<DoctorStatusResponse> getDoctorsStatus(@Body DoctorStatusListInput statusList);

    /**
     * muteNotifications is a boxed Boolean, so null sends an empty form.
     */
    @FormUrlEncoded
    @PUT("settings")
    ServiceCall<Void> updatePatientSettings(@Field("muteNotifications") Boolean muteNotifications);

    /**
     * Each null argument is left out of the form; for example (null, true, null) sends only
     * muteNotifications=true and leaves the other settings alone.
     */
    @FormUrlEncoded
    @PUT("settings")
    ServiceCall<Void> updateDoctorSettings(@Field("instantConsultation") Boolean instantConsultation,
                                           @Field("muteNotifications") Boolean muteNotifications,
                                           @Field("timeToBookAppointment")Integer timeToBookAppointment);

    /**
     * Sends the time zone string as its only settings field.
     */
    @FormUrlEncoded
    @PUT("settings")
    ServiceCall<Void> sendTimeZone(@Field("timeZone")String timeZn);

    /**
     * Passes the consultation id as a query and decodes into ReRouteResponse.
     */
    @GET("doctors/auto-route")
    ServiceCall<ReRouteResponse> getDataForRerouting(@Query("consultationId") int consultationId);


    /**
     * Reads the profile of the doctor whose id is given as a query; a null id gives the same
     * request as fetchDoctorDetails.
     */
    @GET("profile/doctor")
    ServiceCall<DoctorProfileResponse> getDoctorById(@Query("id") String id);


    /**
     * Same profile path with no id query.
     */
    @GET("profile/doctor")
    ServiceCall<DoctorProfileResponse> fetchDoctorDetails();

    /**
     * Same doctors GET with only paging, and limit before offset, decoded into DoctorsListResponse
     * instead of FindDoctorResponse.
     */
    @GET("doctors")
    ServiceCall<DoctorsListResponse> fetchDoctors(@Query("limit") int limit, @Query("offset") int offset);
}
