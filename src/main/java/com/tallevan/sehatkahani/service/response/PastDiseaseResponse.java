/*
 * Gson model mapping the data member of a past disease response to one PastDisease record.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.PastDisease;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class PastDiseaseResponse extends BaseResponse {
	@SerializedName("data")
	private PastDisease pastDisease;

	public PastDisease getPastDisease() {
		return pastDisease;
	}
}
