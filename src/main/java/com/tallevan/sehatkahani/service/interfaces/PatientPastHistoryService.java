/*
 * Declares the Retrofit endpoints for five kinds of past medical history: immunizations,
 * allergies, family disease histories, past diseases and surgical treatments. Each kind has a
 * paged list read, a create, an update addressed by record id in the path, and a delete.
 * Immunization, allergy and family history writes send ids as form fields. Past disease and
 * surgical treatment writes are multipart, so files can be sent along with the text parts.
 */
package com.tallevan.sehatkahani.service.interfaces;

import com.tallevan.sehatkahani.entities.Allergy;
import com.tallevan.sehatkahani.entities.FamilyHistory;
import com.tallevan.sehatkahani.entities.Immunization;
import com.tallevan.sehatkahani.entities.PastDisease;
import com.tallevan.sehatkahani.entities.SurgicalTreatment;
import com.tallevan.sehatkahani.entities.chat.StringResponse;
import com.tallevan.sehatkahani.service.response.AllergyResponse;
import com.tallevan.sehatkahani.service.response.AllergyUpdateResponse;
import com.tallevan.sehatkahani.service.response.FamilyHistoryResponse;
import com.tallevan.sehatkahani.service.response.FamilyHistoryUpdateResponse;
import com.tallevan.sehatkahani.service.response.ImmunizationResponse;
import com.tallevan.sehatkahani.service.response.ImmunizationUpdateResponse;
import com.tallevan.sehatkahani.service.response.PastDiseaseResponse;
import com.tallevan.sehatkahani.service.response.PastDiseaseUpdateResponse;
import com.tallevan.sehatkahani.service.response.PatientPastHistoryListResponse;
import com.tallevan.sehatkahani.service.response.SurgicalTreatmentResponse;
import com.tallevan.sehatkahani.service.response.SurgicalTreatmentUpdateResponse;

import app.network.ServiceCall;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.HashMap;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PatientPastHistoryService {
	/**
	 * Each list read sends limit as the page size and offset as the number of records to skip,
	 * both as query parameters. For example, limit 10 with offset 20 asks for the third page of
	 * ten.
	 */
	@GET("immunizations")
	ServiceCall<PatientPastHistoryListResponse<Immunization>> getImmunization(@Query("limit") int limit, @Query("offset") int offset);

	/**
	 * The three ids go in a form-encoded body. All are primitive longs, so this method always
	 * sends a value for each booster field.
	 */
	@FormUrlEncoded
	@POST("immunizations")
	ServiceCall<ImmunizationResponse> addImmunization(@Field("vaccinationId") long vaccinationId, @Field("boosterId") long boosterId, @Field("boosterQuantity") long boosterQuantity);

	/**
	 * Posts to the same path as addImmunization but sends only vaccinationId, with no booster
	 * fields.
	 */
	@FormUrlEncoded
	@POST("immunizations")
	ServiceCall<ImmunizationResponse> addImmunizationWithoutBooster(@Field("vaccinationId") long vaccinationId);

	/**
	 * The record to change is named in the URL, and the new values go in the form body under the
	 * same field names as the create call.
	 */
	@FormUrlEncoded
	@PUT("immunizations/{id}")
	ServiceCall<ImmunizationUpdateResponse> updateImmunization(@Path("id") long immunizationHistoryId, @Field("vaccinationId") long vaccinationId, @Field("boosterId") long boosterId, @Field("boosterQuantity") long boosterQuantity);

	/**
	 * Deletes take the id as a String while updates take a long; either way it becomes text in the
	 * path segment.
	 */
	@DELETE("immunizations/{id}")
	ServiceCall<StringResponse> deleteImmunization(@Path("id") String immunizationHistoryId);

	@GET("allergies")
	ServiceCall<PatientPastHistoryListResponse<Allergy>> getAllergy(@Query("limit") int limit, @Query("offset") int offset);

	@FormUrlEncoded
	@POST("allergies")
	ServiceCall<AllergyResponse> addAllergy(@Field("allergyId") long allergyId, @Field("allergyReactionId") long allergyReactionId, @Field("treatment") String treatment);

	@FormUrlEncoded
	@PUT("allergies/{id}")
	ServiceCall<AllergyUpdateResponse> updateAllergy(@Path("id") long allergyHistoryId, @Field("allergyId") long allergyId, @Field("allergyReactionId") long allergyReactionId, @Field("treatment") String treatment);

	@DELETE("allergies/{id}")
	ServiceCall<StringResponse> deleteAllergy(@Path("id") String allergyHistoryId);

	@GET("family-disease-histories")
	ServiceCall<PatientPastHistoryListResponse<FamilyHistory>> getFamilyHistory(@Query("limit") int limit, @Query("offset") int offset);

	@FormUrlEncoded
	@POST("family-disease-histories")
	ServiceCall<FamilyHistoryResponse> addFamilyHistory(@Field("diseaseId") long diseaseId, @Field("relationId") long relationId);

	@FormUrlEncoded
	@PUT("family-disease-histories/{id}")
	ServiceCall<FamilyHistoryUpdateResponse> updateFamilyHistory(@Path("id") long familyHistoryId, @Field("diseaseId") long diseaseId, @Field("relationId") long relationId);

	@DELETE("family-disease-histories/{id}")
	ServiceCall<StringResponse> deleteFamilyHistory(@Path("id") String familyHistoryId);

	@GET("past-diseases/details")
	ServiceCall<PatientPastHistoryListResponse<PastDisease>> getPastDisease(@Query("limit") int limit, @Query("offset") int offset);

	/**
	 * Each map entry becomes one text part named by its key. Each element of attachments is added
	 * as an already built part that carries its own name and content type.
	 */
	@Multipart
	@POST("past-diseases/details")
	ServiceCall<PastDiseaseResponse> addPastDisease(@PartMap HashMap<String, RequestBody> data, @Part MultipartBody.Part[] attachments);

	@Multipart
	@PUT("past-diseases/details/{id}")
	ServiceCall<PastDiseaseUpdateResponse> updatePastDisease(@Path("id") String pastDiseaseId, @PartMap HashMap<String, RequestBody> data, @Part MultipartBody.Part[] attachments);

	/**
	 * Deletion targets past-diseases/{id}, without the details segment used by the list, create
	 * and update calls.
	 */
	@DELETE("past-diseases/{id}")
	ServiceCall<StringResponse> deletePastDiseaseRecord(@Path("id") String pastDiseaseId);

	@GET("surgical-treatments/details")
	ServiceCall<PatientPastHistoryListResponse<SurgicalTreatment>> getSurgicalTreatment(@Query("limit") int limit, @Query("offset") int offset);

	@Multipart
	@POST("surgical-treatments/details")
	ServiceCall<SurgicalTreatmentResponse> addSurgicalTreatment(@PartMap HashMap<String, RequestBody> data, @Part MultipartBody.Part[] attachments);

	@Multipart
	@PUT("surgical-treatments/details/{id}")
	ServiceCall<SurgicalTreatmentUpdateResponse> updateSurgicalTreatment(@Path("id") String surgicalTreatmentId, @PartMap HashMap<String, RequestBody> data, @Part MultipartBody.Part[] attachments);

	/**
	 * Deletes under surgical-treatments/{id}, again without the details segment.
	 */
	@DELETE("surgical-treatments/{id}")
	ServiceCall<StringResponse> deleteSurgicalRecord(@Path("id") String surgicalTreatmentId);
}
