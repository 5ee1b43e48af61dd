/*
 * Describes a card with display texts, a provider image, an authorization code, its merchants, a
 * selected flag and any authentication questions. It has no parser of its own; when read with
 * Util.getGson, unannotated fields map to underscored keys such as provider_image_url and
 * button_text. Getters never return null: strings become "" and lists become empty.
 */
package com.jalvelio.touch.client.internal.models;

import com.google.gson.annotations.SerializedName;
import com.jalvelio.touch.internal.utils.Strings;

import java.util.Collections;
import java.util.List;

public class Card {
	/**
	 * cardId is read from card_authentication_code, not card_id.
	 */
	@SerializedName("card_authentication_code")
	private final String cardId;
	private final String providerImageUrl;
	private final String buttonText;
	private final String listText;
	private final String descriptionText;

	/**
	 * authenticationToken comes from payment_method_authorization_code.
	 */
	@SerializedName("payment_method_authorization_code")
	private final String authenticationToken;

	private final List<Merchant> merchants;
	private final boolean selected;

    @SerializedName("authentication")
    private final List<AuthenticationQuestion> authenticationQuestions;

	public Card(String cardId, String providerImageUrl, String buttonText, String listText,
					String descriptionText, String authenticationToken, List<Merchant> merchants,
					boolean selected, List<AuthenticationQuestion> authenticationQuestions) {
		this.cardId = cardId;
		this.providerImageUrl = providerImageUrl;
		this.buttonText = buttonText;
		this.listText = listText;
		this.descriptionText = descriptionText;
		this.authenticationToken = authenticationToken;
		this.merchants = merchants;
		this.selected = selected;
		this.authenticationQuestions = authenticationQuestions;
	}

	public String getCardId() {
		return Strings.nullToEmpty(cardId);
	}

	public String getImageUrl() {
		return Strings.nullToEmpty(providerImageUrl);
	}

	public String getButtonText() {
		return Strings.nullToEmpty(buttonText);
	}

	public String getListText() {
		return Strings.nullToEmpty(listText);
	}

	public String getDescriptionText() {
		return Strings.nullToEmpty(descriptionText);
	}

	public String getAuthenticationToken() {
		return Strings.nullToEmpty(authenticationToken);
	}

	public List<Merchant> getMerchants() {
		// A non-null list is returned as stored, so callers share it with the Card.
		return merchants == null ? Collections.<Merchant>emptyList() : merchants;
	}

	public boolean isSelected() {
		return selected;
	}

    public List<AuthenticationQuestion> getAuthenticationQuestions() {
        return authenticationQuestions == null ? Collections.<AuthenticationQuestion>emptyList() : authenticationQuestions;
    }
}
