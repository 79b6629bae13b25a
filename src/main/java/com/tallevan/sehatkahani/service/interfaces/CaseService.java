/*
 * Declares Retrofit POST endpoints for reading, creating and updating the status of cases, with
 * request fields sent as serialized bodies.
 */
package com.tallevan.sehatkahani.service.interfaces;

import com.tallevan.sehatkahani.entities.responses.CreateCaseModel;
import com.tallevan.sehatkahani.service.response.GetCaseResponse;

import app.network.ServiceCall;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CaseService {

    /**
     * Same path and response as GetUserCases, but posts with no body at all.
     */
    @POST("cases/getCases")
    ServiceCall<GetCaseResponse> GetmyCases();

    @POST("cases/getCases")
    ServiceCall<GetCaseResponse> GetUserCases(@Body Map<String, String> fields);

    @POST("cases/update-status")
    ServiceCall<Void> UpdateCaseStatus(@Body Map<String, String> fields);

    @POST("cases/")
    ServiceCall<Void> CreateNewCase(@Body CreateCaseModel modelReq);

}
