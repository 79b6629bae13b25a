/*
 * Defines the Retrofit calls that create, fetch and update a prescription; create and update send
 * a PrescriptionInput as the converted request body.
 */
package com.tallevan.sehatkahani.service.interfaces;

import com.tallevan.sehatkahani.service.input.PrescriptionInput;
import com.tallevan.sehatkahani.service.response.PrescriptionResponse;

import app.network.ServiceCall;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface PrescriptionService {
	@POST("prescriptions")
	ServiceCall<PrescriptionResponse> addPrescription(@Body PrescriptionInput prescriptionInput);

	/**
	 * Reads from the consultation sub-path, whereas updatePrescription addresses
	 * prescriptions/{id} directly.
	 */
	@GET("prescriptions/consultation/{id}")
	ServiceCall<PrescriptionResponse> getPrescription(@Path("id") int id);

	@PUT("prescriptions/{id}")
	ServiceCall<PrescriptionResponse> updatePrescription(@Path("id") int id, @Body PrescriptionInput prescriptionInput);
}
