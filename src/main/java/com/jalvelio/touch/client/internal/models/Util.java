package com.jalvelio.touch.client.internal.models;

import com.jalvelio.thirdparty.com.google.gson.FieldNamingPolicy;
import com.jalvelio.thirdparty.com.google.gson.Gson;
import com.jalvelio.thirdparty.com.google.gson.GsonBuilder;

public class Util {
	private Util() {
		throw new IllegalStateException("Non-instantiable class.");
	}

	public static Gson getGson() {
		return new GsonBuilder()
				.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.create();
	}
}
