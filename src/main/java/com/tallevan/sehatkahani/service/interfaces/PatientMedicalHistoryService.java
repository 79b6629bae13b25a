/*
 * Declares Retrofit GETs for a patient's history lists, one per record type. Each method takes its
 * URL from the caller through @Url, so the path is chosen at call time and resolved against the
 * base URL if relative. Limit and offset are added as queries, and the generic
 * PatientPastHistoryListResponse fixes the item type the response is decoded into.
 */
package com.tallevan.sehatkahani.service.interfaces;

import com.tallevan.sehatkahani.entities.ActivityPhysicalSocial;
import com.tallevan.sehatkahani.entities.Allergy;
import com.tallevan.sehatkahani.entities.FamilyHistory;
import com.tallevan.sehatkahani.entities.Immunization;
import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.entities.PastDisease;
import com.tallevan.sehatkahani.entities.SurgicalTreatment;
import com.tallevan.sehatkahani.service.response.PatientPastHistoryListResponse;

import app.network.ServiceCall;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface PatientMedicalHistoryService {

    /**
     * API To fetch patient Medical History which is immunization
     */
    @GET
    ServiceCall<PatientPastHistoryListResponse<Immunization>> getImmunization(@Url String url, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * API To fetch patient Medical History which is family History
     */
    @GET
    ServiceCall<PatientPastHistoryListResponse<FamilyHistory>> getFamilyHistory(@Url String url, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * API To fetch patient Medical History which is Allergy
     */
    @GET
    ServiceCall<PatientPastHistoryListResponse<Allergy>> getAllergy(@Url String url, @Query("limit") int limit, @Query("offset") int offset);


    /**
     * Same shape as the methods above, with Medication items.
     */
    @GET
    ServiceCall<PatientPastHistoryListResponse<Medication>> getMedication(@Url String url, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * Caller-supplied URL and paging, decoded with PastDisease items.
     */
    @GET
    ServiceCall<PatientPastHistoryListResponse<PastDisease>> getPastDisease(@Url String url, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * Caller-supplied URL and paging, decoded with SurgicalTreatment items.
     */
    @GET
    ServiceCall<PatientPastHistoryListResponse<SurgicalTreatment>> getSurgicalTreatment(@Url String url, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * Adds a type query, using the same ActivityPhysicalSocial item type as the lifestyle list in
     * LifestyleMedicationService.
     */
    @GET
    ServiceCall<PatientPastHistoryListResponse<ActivityPhysicalSocial>> getActivityPS(@Url String url,@Query("type") String type, @Query("limit") int limit, @Query("offset") int offset);


    /**
     * Uses Object as the item type, so items are not bound to any of the record classes above.
     */
    @GET
    ServiceCall<PatientPastHistoryListResponse<Object>> getDataForLifestyleMedication(@Url String url, @Query("type") String type, @Query("limit") int limit, @Query("offset") int offset);


}
