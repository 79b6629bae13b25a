/*
 * Defines the Retrofit calls for a doctor's roster schedule and for custom schedules keyed by a
 * cluster id. The roster is read and posted with query and form fields. Custom schedules are
 * created, listed, changed and deleted using JSON bodies and path ids.
 */
package com.tallevan.sehatkahani.service.interfaces;

import com.tallevan.sehatkahani.entities.SpecialEditData;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;
import com.tallevan.sehatkahani.entities.responses.RoasterResponse;
import com.tallevan.sehatkahani.entities.responses.SpecialEditResponse;
import com.tallevan.sehatkahani.service.input.SpecialEditDataInput;

import app.network.ServiceCall;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ScheduleService {
	@GET("schedules")
	ServiceCall<RoasterResponse> getRoasterSchedule();

	@GET("schedules")
	ServiceCall<RoasterResponse> getRoasterScheduleById(@Query("doctorId") String doctorId);

	/**
	 * schedules is posted as one prebuilt string, and the addedIds argument is sent under the
	 * deleteIds field name.
	 */
	@POST("schedules")
	@FormUrlEncoded
	ServiceCall<BaseResponse> postRoasterSchedule(@Field("schedules") String schedules, @Field("deleteIds") String addedIds, @Field("timeZone") String timezone);

	@POST("custom-schedules")
	ServiceCall<BaseResponse> postCustomSchedule(@Body SpecialEditDataInput specialEditDataInput);

	@GET("custom-schedules")
	ServiceCall<SpecialEditResponse> getCustomSchedule();

	@DELETE("custom-schedules/{clusterId}")
	ServiceCall<BaseResponse> deleteCustomSchedule(@Path("clusterId") String clusterId);

	@PUT("custom-schedules/{clusterId}")
	ServiceCall<BaseResponse> updateCustomSchedule(@Path("clusterId") String clusterId, @Body SpecialEditData specialEditData);
}
