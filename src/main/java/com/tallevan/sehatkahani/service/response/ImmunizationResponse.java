/*
 * Gson model mapping the data member of an immunization response to one Immunization record.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.Immunization;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class ImmunizationResponse extends BaseResponse {
	@SerializedName("data")
	private Immunization immunization;

	public Immunization getImmunization() {
		return immunization;
	}
}
