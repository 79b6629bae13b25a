/*
 * Gson model mapping the data member to one Consultation; it stays null when data is absent.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class ConsultationResponseSK extends BaseResponse {
	@SerializedName("data")
	private Consultation consultation;

	public Consultation getConsultation() {
		return consultation;
	}
}
