/*
 * Gson model mapping the data member of a medication response to one Medication record.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.Medication;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class MedicationResponse extends BaseResponse {
	@SerializedName("data")
	private Medication medication;

	public Medication getMedication() {
		return medication;
	}
}
