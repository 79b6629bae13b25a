/*
 * Declares Retrofit endpoints for the forum: paged question lists by speciality, a question
 * thread, and adding, editing and deleting questions and answers. Questions and answers share the
 * forums paths and are told apart by a type field or query. Answers carry response and threadId;
 * questions carry topic and specialityId.
 */
package com.tallevan.sehatkahani.service.interfaces;

import com.tallevan.sehatkahani.entities.responses.BaseResponse;
import com.tallevan.sehatkahani.entities.responses.ForumCategoryQuestionsResponse;
import com.tallevan.sehatkahani.entities.responses.ForumQuestionThreadResponse;
import com.tallevan.sehatkahani.entities.responses.ForumQuestionsResponse;

import app.network.ServiceCall;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ForumService {

    /**
     * The userThreads query is filled from the userSpecialities parameter;
     * getCategoryQuestionsById does the same.
     */
    @GET("forums/speciality")
    ServiceCall<ForumQuestionsResponse> getAllCategoryQuestions(
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("userThreads") boolean userSpecialities
    );

    /**
     * The speciality id fills {id} and decodes into a different response type than the list across
     * all specialities.
     */
    @GET("forums/speciality/{id}")
    ServiceCall<ForumCategoryQuestionsResponse> getCategoryQuestionsById(
            @Path("id") int id,
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("userThreads") boolean userSpecialities
    );

    /**
     * The id is a boxed Integer; a null id makes Retrofit fail while building the request, because
     * path values must not be null.
     */
    @GET("forums/{id}")
    ServiceCall<ForumQuestionThreadResponse> getQuestionThread(@Path("id") Integer id,
                                                               @Query("limit") int limit,
                                                               @Query("offset") int offset);

    /**
     * Posts an answer into the thread given by threadId.
     */
    @FormUrlEncoded
    @POST("forums")
    ServiceCall<Void> addForumAnswer(@Field("type") String type,
                                     @Field("response") String response,
                                     @Field("threadId") Integer threadId);


    /**
     * Edits the entry whose id fills the path, sending type and new response text.
     */
    @FormUrlEncoded
    @PUT("forums/{id}")
    ServiceCall<Void> updateForumAnswer(@Path("id") int id,
                                     @Field("type") String type,
                                     @Field("response") String response);

    /**
     * The type goes as a query because this DELETE sends no form body.
     */
    @DELETE("forums/{id}")
    ServiceCall<BaseResponse> deleteQuestion(@Path("id") int id, @Query("type") String type);

    /**
     * Posts to the same forums path as addForumAnswer, with topic and specialityId instead; a null
     * specialityId is dropped from the form.
     */
    @FormUrlEncoded
    @POST("forums")
    ServiceCall<Void> addCategoryQuestion(@Field("type") String type,
                                      @Field("topic") String topic,
                                      @Field("specialityId") Integer specialityId);

    /**
     * Same PUT path as updateForumAnswer, but sends topic instead of response.
     */
    @FormUrlEncoded
    @PUT("forums/{id}")
    ServiceCall<Void> updateCategoryQuestion(@Path("id") int id,
                                         @Field("type") String type,
                                         @Field("topic") String topic);
    /**
     * Same speciality GET as getAllCategoryQuestions, filtered by specialityId instead of
     * userThreads.
     */
    @GET("forums/speciality")
    ServiceCall<ForumQuestionsResponse> getAllCategoryQuestionsById(
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("specialityId") long specialityId
    );
}
