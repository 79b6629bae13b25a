/*
 * Declares a single Retrofit GET on the companies path that takes no parameters and decodes into
 * CompanyResponse.
 */
package com.tallevan.sehatkahani.service.interfaces;

import com.tallevan.sehatkahani.entities.responses.CompanyResponse;

import app.network.ServiceCall;

import retrofit2.http.GET;

public interface CompanyService {
    @GET("companies")
    ServiceCall<CompanyResponse> getCompanies();

}
