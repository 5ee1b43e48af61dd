/*
 * Reports whether an authentication answer was verified, along with a response message. type has
 * no annotation and is read from the type key, verified from authentication_verified and message
 * from authentication_response.
 */
package com.jalvelio.touch.client.internal.models;

import com.google.gson.annotations.SerializedName;
import com.jalvelio.touch.internal.utils.Strings;

import java.io.Reader;

public class AuthenticationResult {
	private final String type;

	@SerializedName("authentication_verified")
	private final boolean verified;

	@SerializedName("authentication_response")
	private final String message;

	public AuthenticationResult(String type, boolean verified, String message) {
		this.type = type;
		this.verified = verified;
		this.message = message;
	}

	public static AuthenticationResult fromJsonData(final String jsonData) {
		return Util.getGson().fromJson(jsonData, AuthenticationResult.class);
	}

	public static AuthenticationResult fromJsonReader(final Reader reader) {
		return Util.getGson().fromJson(reader, AuthenticationResult.class);
	}

	public String getType() {
		return Strings.nullToEmpty(type);
	}

	/**
	 * False when authentication_verified is absent, since Gson leaves the primitive at its
	 * default.
	 */
	public boolean isVerified() {
		return verified;
	}

	public String getMessage() {
		return Strings.nullToEmpty(message);
	}

}
