/*
 * Holds a user's id, image URL and name parts, each kept as given. Under Util.getGson the keys are
 * user_id, image_url, first_name, last_name and full_name. fullName is stored separately and never
 * built from the other two, and getters return "" for absent values.
 */
package com.jalvelio.touch.client.internal.models;

import com.jalvelio.touch.internal.utils.Strings;

public class User {
	private final String userId;
	private final String imageUrl;
	private final String firstName;
	private final String lastName;
	private final String fullName;

	public User(String userId, String imageUrl, String firstName, String lastName, String fullName) {
		this.userId = userId;
		this.imageUrl = imageUrl;
		this.firstName = firstName;
		this.lastName = lastName;
		this.fullName = fullName;
	}

	public String getUserId() {
		return Strings.nullToEmpty(userId);
	}

	public String getImageUrl() {
		return Strings.nullToEmpty(imageUrl);
	}

	public String getFirstName() {
		return Strings.nullToEmpty(firstName);
	}

	public String getLastName() {
		return Strings.nullToEmpty(lastName);
	}

	public String getFullName() {
		return Strings.nullToEmpty(fullName);
	}
}
