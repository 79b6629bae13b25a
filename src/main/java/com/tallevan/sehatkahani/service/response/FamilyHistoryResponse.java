/*
 * Gson model mapping the data member of a family history response to one FamilyHistory record.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.FamilyHistory;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class FamilyHistoryResponse extends BaseResponse {
	@SerializedName("data")
	private FamilyHistory familyHistory;

	public FamilyHistory getFamilyHistory() {
		return familyHistory;
	}
}
