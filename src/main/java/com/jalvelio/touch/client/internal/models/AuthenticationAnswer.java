/*
 * Pairs an authentication id with the user's reply. The SerializedName annotations take precedence
 * over Util.getGson's naming policy, so type maps to authentication_id and answer to
 * user_response; getters return "" for absent values.
 */
package com.jalvelio.touch.client.internal.models;

import com.google.gson.annotations.SerializedName;
import com.jalvelio.touch.internal.utils.Strings;

import java.io.Reader;

public class AuthenticationAnswer {
	@SerializedName("authentication_id")
	private final String type;
	@SerializedName("user_response")
	private final String answer;

	public AuthenticationAnswer(String type, String answer) {
		this.type = type;
		this.answer = answer;
	}

	public static AuthenticationAnswer fromJsonData(final String jsonData) {
		return Util.getGson().fromJson(jsonData, AuthenticationAnswer.class);
	}

	public static AuthenticationAnswer fromJsonReader(final Reader reader) {
		return Util.getGson().fromJson(reader, AuthenticationAnswer.class);
	}

	/**
	 * The field named type holds the authentication_id value.
	 */
	public String getType() {
		return Strings.nullToEmpty(type);
	}

	public String getAnswer() {
		return Strings.nullToEmpty(answer);
	}
}
