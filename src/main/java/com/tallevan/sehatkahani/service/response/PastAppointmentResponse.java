/*
 * Gson model mapping the data member to one PastAppointment; it stays null when data is absent.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.PastAppointment;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class PastAppointmentResponse extends BaseResponse {
	@SerializedName("data")
	private PastAppointment pastAppointment;

	public PastAppointment getPastAppointment() {
		return pastAppointment;
	}
}
