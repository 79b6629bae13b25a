/*
 * Declares Retrofit GETs that decode into LookupResponse: lookups by type, optionally narrowed by
 * code, plus symptoms and specialities per company.
 */
package com.tallevan.sehatkahani.service.interfaces;

import com.tallevan.sehatkahani.entities.responses.LookupResponse;

import app.network.ServiceCall;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LookupService {

    @GET("lookups")
    ServiceCall<LookupResponse> getLooks(@Query("type")String type);

    /**
     * A null code is dropped from the query, so the request then matches the one-argument form.
     */
    @GET("lookups")
    ServiceCall<LookupResponse> getLooks(@Query("type")String type,@Query("code")String code);


    @GET("companies/symptoms")
    ServiceCall<LookupResponse> getSymptomsCompanyWise();

    @GET("companies/specialities")
    ServiceCall<LookupResponse> getSpecialitiesCompanyWise();

}
