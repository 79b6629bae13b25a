/*
 * Gson model for a page of consultations that decides whether more pages remain by comparing the
 * loaded count with a total.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.Consultation;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConsultationListResponse extends BaseResponse {
	@SerializedName("data")
	private ArrayList<Consultation> consultations;

	private int pageSize;

	protected int total;

	public ArrayList<Consultation> getConsultations() {
		return consultations;
	}

	public int getTotal() {
		return total;
	}

	public boolean hasMoreData() {
		return consultations != null && consultations.size() < total;
	}

	/**
	 * Call this after parsing, because until then total is 0 and hasMoreData is false. With limit
	 * 20, totalCount 15 and 12 loaded, total becomes 12. With limit 20, totalCount 30 and 20
	 * loaded, total stays 30, so hasMoreData is true.
	 */
	public void loadPageSizetotal() {
		pageSize = getLimit();
		total = getTotalCount();

		// Limit total to the number of loaded elements.
		if (total < pageSize && total > consultations.size()) {
			total = consultations.size();
		}
	}
}
