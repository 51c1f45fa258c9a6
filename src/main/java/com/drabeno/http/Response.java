package com.drabeno.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The text of a reply. It is parsed only when asked, so building one never throws.
 */
public class Response {

	private final String json;

	public Response(String json) {
		this.json = json;
	}

	public JSONObject asJSONObject() throws DrabenoException {
		try {
			return new JSONObject(json);
		} catch (JSONException | NullPointerException e) {
			throw new DrabenoException(json, e);
		}
	}

	public JSONArray asJSONArray() throws DrabenoException {
		try {
			return new JSONArray(json);
		} catch (JSONException | NullPointerException e) {
			throw new DrabenoException(json, e);
		}
	}
}
