/*
 * Holds an error returned by an API, with getters that turn absent fields into empty strings.
 */
package com.jalvelio.touch.client.internal.models;

import com.google.gson.Gson;
import com.jalvelio.touch.internal.utils.Strings;

import java.io.Reader;

public class ApiError {
	private final String id;
	private final String type;
	private final String description;

	public ApiError(String id, String type, String description) {
		this.id = id;
		this.type = type;
		this.description = description;
	}

	/**
	 * A default Gson is used here, so JSON keys must match id, type and description exactly; for
	 * these one-word names, Util.getGson would read the same keys.
	 */
	public static ApiError fromJsonData(final String jsonData) {
		Gson gson = new Gson();
		return gson.fromJson(jsonData, ApiError.class);
	}

	public static ApiError fromJsonReader(final Reader reader) {
		Gson gson = new Gson();
		return gson.fromJson(reader, ApiError.class);
	}

	public String getId() {
		return Strings.nullToEmpty(id);
	}

	public String getType() {
		return Strings.nullToEmpty(type);
	}

	public String getDescription() {
		return Strings.nullToEmpty(description);
	}
}
