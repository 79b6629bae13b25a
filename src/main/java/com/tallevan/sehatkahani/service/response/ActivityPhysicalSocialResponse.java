/*
 * Gson model whose data member maps to one ActivityPhysicalSocial; it stays null when the JSON has
 * no data member.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.ActivityPhysicalSocial;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class ActivityPhysicalSocialResponse extends BaseResponse {
	@SerializedName("data")
	private ActivityPhysicalSocial activityPhysicalSocial;

	public ActivityPhysicalSocial getActivityPhysicalSocial() {
		return activityPhysicalSocial;
	}
}
