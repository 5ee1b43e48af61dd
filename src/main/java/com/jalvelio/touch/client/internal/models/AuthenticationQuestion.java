/*
 * Describes one authentication question: its text, its type and the keyboard type for input.
 * SerializedName binds the fields to question_text, question_type and input_keyboard_type,
 * overriding Util.getGson's policy, and getters return "" when a key was absent.
 */
package com.jalvelio.touch.client.internal.models;

import com.google.gson.annotations.SerializedName;
import com.jalvelio.touch.internal.utils.Strings;

import java.io.Reader;

public class AuthenticationQuestion {
	@SerializedName("question_text")
	private final String text;
	@SerializedName("question_type")
	private final String type;
	@SerializedName("input_keyboard_type")
	private final String keyboardType;

	public AuthenticationQuestion(String text, String type, String keyboardType) {
		this.text = text;
		this.type = type;
		this.keyboardType = keyboardType;
	}

	/**
	 * Card holds a list of these, read from its authentication key.
	 */
	public static AuthenticationQuestion fromJsonData(final String jsonData) {
		return Util.getGson().fromJson(jsonData, AuthenticationQuestion.class);
	}

	public static AuthenticationQuestion fromJsonReader(final Reader reader) {
		return Util.getGson().fromJson(reader, AuthenticationQuestion.class);
	}

	public String getText() {
		return Strings.nullToEmpty(text);
	}

	public String getType() {
		return Strings.nullToEmpty(type);
	}

	public String getKeyboardType() {
		return Strings.nullToEmpty(keyboardType);
	}
}
