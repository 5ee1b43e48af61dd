/*
 * Holds the result of the cards request: the meta and errors from ApiResponse plus a card list,
 * the user and the merchant details. VenmoTouchApi.getCards builds it through GsonRequest, and the
 * static helpers parse the same JSON from a string or a reader with the shared Gson from Util.
 */
package com.jalvelio.touch.client.internal.api;

import com.google.gson.annotations.SerializedName;
import com.jalvelio.touch.client.internal.models.ApiError;
import com.jalvelio.touch.client.internal.models.ApiMeta;
import com.jalvelio.touch.client.internal.models.Card;
import com.jalvelio.touch.client.internal.models.Merchant;
import com.jalvelio.touch.client.internal.models.User;
import com.jalvelio.touch.client.internal.models.Util;

import java.io.Reader;
import java.util.Collections;
import java.util.List;

public class GetCardsResponse extends ApiResponse {

    private final List<Card> cards;
    private final User user;
    /**
     * The JSON key merchant_info fills this field.
     */
    @SerializedName("merchant_info")
    private final Merchant merchant;

    public GetCardsResponse(ApiMeta meta, List<ApiError> errors, List<Card> cards, User user, Merchant merchant) {
        super(meta, errors);
        this.cards = cards;
        this.user = user;
        this.merchant = merchant;
    }

    // Some static method to deserialize json...
    public static GetCardsResponse fromJsonData(final String jsonData) {
        return Util.getGson().fromJson(jsonData, GetCardsResponse.class);
    }
    public static GetCardsResponse fromJsonReader(final Reader reader) {
        return Util.getGson().fromJson(reader, GetCardsResponse.class);
    }

    /**
     * A missing cards key leaves the field null; callers get an empty list instead, so they can
     * iterate without a null check.
     */
    public List<Card> getCards() {
        if (cards == null) {
            return Collections.emptyList();
        }
        return cards;
    }

    public User getUser() {
        return user;
    }

    public Merchant getMerchant() {
        return merchant;
    }
}
