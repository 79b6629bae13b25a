/*
 * Gson model mapping the data member of a login response to an AuthData object.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.models.AuthData;
import com.tallevan.sehatkahani.entities.responses.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends BaseResponse {
	@SerializedName("data")
	private AuthData authData;

	public AuthData getAuthData() {
		return authData;
	}
}
