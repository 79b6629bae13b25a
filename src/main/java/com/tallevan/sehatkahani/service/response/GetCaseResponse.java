/*
 * Gson model whose data member is an array of CaseWiseData; getcaseslist returns null if data is
 * absent.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.models.CaseWiseData;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetCaseResponse extends BaseResponse {
	@SerializedName("data")
	private ArrayList<CaseWiseData> currentcaseslist;

	public ArrayList<CaseWiseData> getcaseslist() {
		return currentcaseslist;
	}
}
