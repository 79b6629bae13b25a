/*
 * After the parent parses the envelope, builds an OpenTokSession from a data object if one is
 * present and stores it in the inherited value. Without a data object, this method leaves value
 * unchanged.
 */
package com.tallevan.sehatkahani.service.response;

import com.tallevan.sehatkahani.entities.chat.OpenTokSession;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class OpenTokSessionResponseSK extends SKBaseResponse {

	@Override
	public void loadJson(JsonElement genericObject) {
		super.loadJson(genericObject);

		if (getDataObject() == null)
			return;

		JsonObject jsonObject = getDataObject();

		OpenTokSession openTokSession = new OpenTokSession();
		openTokSession.loadJson(jsonObject);

		value = openTokSession;
	}
}
