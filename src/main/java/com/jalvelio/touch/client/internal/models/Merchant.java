/*
 * Names a merchant with its image URL and a flag to hide its logo; under Util.getGson, hideLogo
 * maps to hide_logo, and getters turn null strings into "".
 */
package com.jalvelio.touch.client.internal.models;

import com.jalvelio.touch.internal.utils.Strings;

public class Merchant {
	private final String name;
	private final String imageUrl;
	private final boolean hideLogo;

	public Merchant(String name, String imageUrl, boolean hideLogo) {
		this.name = name;
		this.imageUrl = imageUrl;
		this.hideLogo = hideLogo;
	}

	public String getName() {
		return Strings.nullToEmpty(name);
	}

	public String getImageUrl() {
		return Strings.nullToEmpty(imageUrl);
	}

	public boolean hideLogo() {
		return hideLogo;
	}
}
