/*
 * Gson model that keeps data as a raw JsonElement, so an object, array or primitive there all
 * parse. The typed list is created empty, so its getter returns an empty list rather than null
 * unless the list is filled.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.ActivityPhysicalSocial;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ActivityPhysicalSocialUpdateResponse extends BaseResponse {
	@SerializedName("data")
	private JsonElement data;
	private ArrayList<ActivityPhysicalSocial> activityPhysicalSocials = new ArrayList<>();

	public ArrayList<ActivityPhysicalSocial> getActivityPhysicalSocials() {
		return activityPhysicalSocials;
	}
}
