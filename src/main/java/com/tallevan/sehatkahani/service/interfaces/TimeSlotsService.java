/*
 * Defines Retrofit calls that read a doctor's time slots and book one as an appointment.
 */
package com.tallevan.sehatkahani.service.interfaces;

import com.tallevan.sehatkahani.service.response.AddAppointmentResponse;
import com.tallevan.sehatkahani.service.response.TimeSlotsListResponse;

import app.network.ServiceCall;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TimeSlotsService {

	/**
	 * Same endpoint as getTimeSlots with extra filters. Every numeric filter is a primitive, so
	 * each one is always sent, including zeros.
	 */
	@GET("schedules/time-slots")
	ServiceCall<TimeSlotsListResponse> getTimeSlotsByTime(@Query("doctorId") String doctorId, @Query("date") long date,
		@Query("timeStart") int timeStart, @Query("timeEnd") int timeEnd, @Query("minMinutes") int minMinutes, @Query("maxMinutes") int maxMinutes,
		@Query("dateStart") long dateStart, @Query("dateEnd") long dateEnd);

	@GET("schedules/time-slots")
	ServiceCall<TimeSlotsListResponse> getTimeSlots(@Query("doctorId") String doctorId, @Query("date") long date);

	/**
	 * Books a slot with a form post; the schedule_id argument is sent as the scheduleId field.
	 */
	@POST("appointments")
	@FormUrlEncoded
	ServiceCall<AddAppointmentResponse> addAppointmentTimeSlot(@Field("date") long date, @Field("doctorId") String doctorId,
		@Field("startTime") int startTime, @Field("endTime") int endTime,
		@Field("caseId") String caseId, @Field("scheduleId") String schedule_id, @Field("description") String description,
		@Field("timeZone") String timezone);
}
