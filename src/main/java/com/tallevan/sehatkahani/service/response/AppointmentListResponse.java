/*
 * Gson model whose data member is an array of PastAppointment records; the package-visible list
 * stays null if data is absent.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.PastAppointment;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppointmentListResponse extends BaseResponse {
	@SerializedName("data")
	ArrayList<PastAppointment> appointments;

	public ArrayList<PastAppointment> getAppointments() {
		return appointments;
	}
}
