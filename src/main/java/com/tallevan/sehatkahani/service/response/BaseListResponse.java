/*
 * Parses a list envelope by hand: status, message and paging values come from a meta object. The
 * records stay as an unparsed JSON array for the caller to map.
 */
package com.tallevan.sehatkahani.service.response;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import app.network.base.BaseListHolder;
import app.util.JsonUtils;

public class BaseListResponse extends BaseListHolder {
	JsonArray data;
	String limit;
	String message;
	String offset;
	String status;
	String totalCount;

	public JsonArray getDataArray() {
		return data;
	}

	public String getLimit() {
		return limit;
	}

	public String getMessage() {
		return message;
	}

	public String getOffset() {
		return offset;
	}

	public String getStatus() {
		return status;
	}

	public String getTotalCount() {
		return totalCount;
	}

	@Override
	public void loadJson(JsonElement genericObject) {
		// The top level must be a JSON object; getAsJsonObject throws otherwise.
		JsonObject jsonObject = genericObject.getAsJsonObject();
		JsonObject metaObj = jsonObject.getAsJsonObject("meta");
		this.status = JsonUtils.getString(metaObj, "status");
		this.message = JsonUtils.getString(metaObj, "message");
		// limit, offset and totalCount are kept as strings, so callers must convert them before
		// doing paging arithmetic.
		this.limit = JsonUtils.getString(metaObj, "limit");
		this.offset = JsonUtils.getString(metaObj, "offset");
		this.totalCount = JsonUtils.getString(metaObj, "totalCount");
		// The records are kept as a raw JsonArray, which getDataArray returns.
		this.data = jsonObject.getAsJsonArray("data");
	}
}
