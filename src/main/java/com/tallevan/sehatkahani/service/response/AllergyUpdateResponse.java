/*
 * Gson model that keeps data as a raw JsonElement, so any JSON shape there parses. The Allergy
 * list starts empty rather than null.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.Allergy;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AllergyUpdateResponse extends BaseResponse {
	@SerializedName("data")
	private JsonElement data;
	private ArrayList<Allergy> allergy = new ArrayList<>();

	public ArrayList<Allergy> getAllergy() {
		return allergy;
	}
}
