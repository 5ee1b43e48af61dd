/*
 * Body of the card verification call: the card's id as payment_method_code and the answers under
 * authentication. VenmoTouchApi.verifyCard serializes it with toJson and sends the string as the
 * data parameter; the static helpers read the same JSON back through the shared Gson from Util.
 */
package com.jalvelio.touch.client.internal.api;

import com.google.gson.annotations.SerializedName;
import com.jalvelio.touch.client.internal.models.AuthenticationAnswer;
import com.jalvelio.touch.client.internal.models.Util;
import com.jalvelio.touch.internal.utils.Strings;

import java.io.Reader;
import java.util.Collections;
import java.util.List;

public class VerifyCardRequest {

    @SerializedName("payment_method_code")
    private final String paymentMethodCode;

    @SerializedName("authentication")
    private final List<AuthenticationAnswer> answers;

    public VerifyCardRequest(final String paymentMethodCode, final List<AuthenticationAnswer> answers) {
        this.paymentMethodCode = paymentMethodCode;
        this.answers = answers;
    }

    // Some static method to deserialize json...
    public static VerifyCardRequest fromJsonData(final String jsonData) {
        return Util.getGson().fromJson(jsonData, VerifyCardRequest.class);
    }

    public static VerifyCardRequest fromJsonReader(final Reader reader) {
        return Util.getGson().fromJson(reader, VerifyCardRequest.class);
    }

    public String toJson() {
        return Util.getGson().toJson(this);
    }

    /**
     * A null code, such as one absent from parsed JSON, comes back as an empty string.
     */
    public String getPaymentMethodCode() {
        return Strings.nullToEmpty(paymentMethodCode);
    }

    /**
     * Returns an empty list when the answers were null or missing from the JSON.
     */
    public List<AuthenticationAnswer> getAnswers() {
        if (this.answers == null) {
            return Collections.emptyList();
        }
        return answers;
    }
}
