/*
 * Defines the Retrofit calls that read and write doctor and patient profiles, plus two auth calls
 * that register a push token and report online or offline status. Profile writes are multipart:
 * text fields go in a map of named parts, and one attachment travels as its own part.
 */
package com.tallevan.sehatkahani.service.interfaces;

import com.tallevan.sehatkahani.entities.RegisterFCMTokenInput;
import com.tallevan.sehatkahani.entities.responses.DoctorProfileResponse;
import com.tallevan.sehatkahani.entities.responses.FCMTokenRegisterResponse;
import com.tallevan.sehatkahani.entities.responses.PatientProfileResponse;
import com.tallevan.sehatkahani.service.input.UserOnlineOfflineStatusInput;
import com.tallevan.sehatkahani.service.response.SuccessEmptyResponseSK;

import app.network.ServiceCall;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface ProfileService {

	@GET("profile/doctor")
	ServiceCall<DoctorProfileResponse> getDoctorProfile();

	/**
	 * isProfileCreated is sent as an extra named part next to the map; passing null makes Retrofit
	 * leave it out.
	 */
	@PUT("profile/doctor")
	@Multipart
	ServiceCall<DoctorProfileResponse> updateDoctorProfile(@PartMap HashMap<String, RequestBody> args, @Part MultipartBody.Part attachment,
		@Part(value = "isProfileCreated") Boolean isProfileCreated);

	/**
	 * Uses the same PUT path as updateDoctorProfile but sends no isProfileCreated part. The
	 * patient insert below uses POST instead.
	 */
	@PUT("profile/doctor")
	@Multipart
	ServiceCall<DoctorProfileResponse> insertDoctorProfile(@PartMap HashMap<String, RequestBody> args, @Part MultipartBody.Part attachment);

	@GET("profile/patient")
	ServiceCall<PatientProfileResponse> getPatientProfile();

	/**
	 * Same path as getPatientProfile, with an id query parameter added.
	 */
	@GET("profile/patient")
	ServiceCall<PatientProfileResponse> getPatientById(@Query("id") String id);

	@PUT("profile/patient")
	@Multipart
	ServiceCall<PatientProfileResponse> updatePatientProfile(@PartMap HashMap<String, RequestBody> args, @Part MultipartBody.Part attachment,
		@Part(value = "isProfileCreated") Boolean isProfileCreated);

	@POST("profile/patient")
	@Multipart
	ServiceCall<PatientProfileResponse> insertPatientProfile(@PartMap HashMap<String, RequestBody> args, @Part MultipartBody.Part attachment);

	@POST("auth/register-fcm-token")
	ServiceCall<FCMTokenRegisterResponse> updateUserFCMTokenForPubnub(@Body RegisterFCMTokenInput registerFCMTokenInput);

	@POST("auth/user-status")
	ServiceCall<SuccessEmptyResponseSK> updateUserOnlineOfflineStatus(@Body UserOnlineOfflineStatusInput userStatusInput);
}
