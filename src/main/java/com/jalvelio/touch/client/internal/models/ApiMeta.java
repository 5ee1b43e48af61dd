/*
 * Carries response metadata: the next session token plus flags for rotating it and for live mode.
 * It is parsed with Util.getGson, so nextSessionToken reads from next_session_token, rotateToken
 * from rotate_token and isLive from is_live.
 */
package com.jalvelio.touch.client.internal.models;

import com.jalvelio.touch.internal.utils.Strings;

import java.io.Reader;

public class ApiMeta {
	private String nextSessionToken;
	private boolean rotateToken;
	private boolean isLive;

	public ApiMeta(String nextSessionToken, boolean rotateToken, boolean isLive) {
		this.nextSessionToken = nextSessionToken;
		this.rotateToken = rotateToken;
		this.isLive = isLive;
	}

	public static ApiMeta fromJsonData(final String jsonData) {
		return Util.getGson().fromJson(jsonData, ApiMeta.class);
	}

	public static ApiMeta fromJsonReader(final Reader reader) {
		return Util.getGson().fromJson(reader, ApiMeta.class);
	}

	public String getNextSessionToken() {
		return Strings.nullToEmpty(nextSessionToken);
	}

	/**
	 * An absent key leaves these booleans false.
	 */
	public boolean shouldRotateToken() {
		return rotateToken;
	}

	public boolean isLive() {
		return isLive;
	}
}
