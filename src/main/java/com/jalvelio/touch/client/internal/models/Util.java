/*
 * Builds the Gson the models use, mapping camelCase fields to lower-case underscored keys.
 */
package com.jalvelio.touch.client.internal.models;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Util {
	private Util() {
		throw new IllegalStateException("Non-instantiable class.");
	}

	/**
	 * A new Gson is built on every call.
	 */
	public static Gson getGson() {
		return new GsonBuilder()
				.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.create();
	}
}
