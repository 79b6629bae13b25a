/*
 * Generic Gson list page whose element type T is chosen by the caller; it derives a capped total
 * to tell whether more pages remain.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LifestyleMedicationListResponse<T> extends BaseResponse {
	@SerializedName("data")
	private ArrayList<T> lifestyleMedication;

	private int pageSize;

	protected int total;

	/**
	 * Returns the same list through an unchecked cast to List<Object>, so callers cast each
	 * element back to their type.
	 */
	public List<Object> getLifestyleMedication() {
		return (List<Object>) lifestyleMedication;
	}

	public int getTotal() {
		return total;
	}

	public boolean hasMoreData() {
		return lifestyleMedication != null && lifestyleMedication.size() < total;
	}

	/**
	 * Call this after parsing. With limit 10, totalCount 8 and 5 loaded, total becomes 5 and
	 * hasMoreData is false.
	 */
	public void loadPageSizetotal() {
		pageSize = getLimit();
		total = getTotalCount();

		// Limit total to the number of loaded elements.
		if (total < pageSize && total > lifestyleMedication.size()) {
			total = lifestyleMedication.size();
		}
	}
}
