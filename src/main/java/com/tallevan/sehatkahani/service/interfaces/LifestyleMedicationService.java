/*
 * Declares Retrofit CRUD endpoints for two kinds of record: medications and lifestyle entries.
 * Each kind has a paged list, a form-encoded add and update, and a delete by path id. The
 * lifestyle list, add and update also carry a type that separates kinds of lifestyle entry. Both
 * deletes decode into StringResponse.
 */
package com.tallevan.sehatkahani.service.interfaces;

import com.tallevan.sehatkahani.entities.ActivityPhysicalSocial;
import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.entities.chat.StringResponse;
import com.tallevan.sehatkahani.service.response.ActivityPhysicalSocialResponse;
import com.tallevan.sehatkahani.service.response.ActivityPhysicalSocialUpdateResponse;
import com.tallevan.sehatkahani.service.response.LifestyleMedicationListResponse;
import com.tallevan.sehatkahani.service.response.MedicationResponse;
import com.tallevan.sehatkahani.service.response.MedicationUpdateResponse;

import app.network.ServiceCall;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LifestyleMedicationService {

    /**
     * Decodes into the generic LifestyleMedicationListResponse with Medication as the item type.
     */
    @GET("medications")
    ServiceCall<LifestyleMedicationListResponse<Medication>> getMedication(@Query("limit") int limit, @Query("offset") int offset);

    /**
     * Sends drugName, dosage and comments as form fields; any null one is left out.
     */
    @FormUrlEncoded
    @POST("medications")
    ServiceCall<MedicationResponse> addMedication(@Field("drugName") String drugName, @Field("dosage")String dosage,
                                            @Field("comments")String comments);

    /**
     * The id is a long here but a String in deleteMedication; both fill {id} through their string
     * form.
     */
    @FormUrlEncoded
    @PUT("medications/{id}")
    ServiceCall<MedicationUpdateResponse> updateMedication(@Path("id") long id, @Field("drugName") String drugName, @Field("dosage")String dosage,
                                                     @Field("comments")String comments);

    /**
     * Deletes by id in the path, with no body.
     */
    @DELETE("medications/{id}")
    ServiceCall<StringResponse> deleteMedication(@Path("id") String id);

    /**
     * Sends limit, offset and type as queries; a null type is dropped, so the list is then not
     * narrowed by type.
     */
    @GET("life-styles")
    ServiceCall<LifestyleMedicationListResponse<ActivityPhysicalSocial>> getActivityPS(@Query("limit") int limit, @Query("offset") int offset, @Query("type") String type);

    /**
     * The type form field sets which kind of lifestyle entry is created.
     */
    @FormUrlEncoded
    @POST("life-styles")
    ServiceCall<ActivityPhysicalSocialResponse> addActivityPS(@Field("type") String type, @Field("name")String name,
                                         @Field("frequency")String frequency);

    /**
     * Same fields as addActivityPS, with the entry id in the path.
     */
    @FormUrlEncoded
    @PUT("life-styles/{id}")
    ServiceCall<ActivityPhysicalSocialUpdateResponse> updateActivityPS(@Path("id") long id, @Field("type") String type, @Field("name")String name,
                                            @Field("frequency")String frequency);

    /**
     * Deletes by path id with no type.
     */
    @DELETE("life-styles/{id}")
    ServiceCall<StringResponse> deleteActivityPS(@Path("id") String id);
}
