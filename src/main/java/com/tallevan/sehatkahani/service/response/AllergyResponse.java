/*
 * Gson model mapping the data member of an allergy response to a single Allergy, next to the
 * inherited BaseResponse fields.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.Allergy;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class AllergyResponse extends BaseResponse {
	@SerializedName("data")
	private Allergy allergy;

	public Allergy getAllergy() {
		return allergy;
	}
}
