/*
 * Result of the card verification call, returned by VenmoTouchApi.verifyCard: ApiResponse's meta
 * and errors plus the payment method code and a list of authentication results. Instances come
 * from Gson, either through the request's parser or through the static helpers using Util's shared
 * Gson.
 */
package com.jalvelio.touch.client.internal.api;

import com.jalvelio.touch.client.internal.models.ApiError;
import com.jalvelio.touch.client.internal.models.ApiMeta;
import com.jalvelio.touch.client.internal.models.AuthenticationResult;
import com.jalvelio.touch.client.internal.models.Util;
import com.jalvelio.touch.internal.utils.Strings;

import java.io.Reader;
import java.util.Collections;
import java.util.List;

public class VerifyCardResponse extends ApiResponse {
    /**
     * Either field stays null when its key is absent from the JSON; the getters below turn that
     * into an empty list or an empty string.
     */
    private final List<AuthenticationResult> authenticationResponses;
    private final String paymentMethodCode;

    public VerifyCardResponse(final ApiMeta meta,
                              final List<ApiError> errors,
                              final String paymentMethodCode,
                              final List<AuthenticationResult> authenticationResponses) {
        super(meta, errors);
        this.paymentMethodCode = paymentMethodCode;
        this.authenticationResponses = authenticationResponses;
    }

    // Some static method to deserialize json...
    public static VerifyCardResponse fromJsonData(final String jsonData) {
        return Util.getGson().fromJson(jsonData, VerifyCardResponse.class);
    }

    public static VerifyCardResponse fromJsonReader(final Reader reader) {
        return Util.getGson().fromJson(reader, VerifyCardResponse.class);
    }

    /**
     * Null becomes an empty string, so callers can compare codes without a null check.
     */
    public String getPaymentMethodCode() {
        return Strings.nullToEmpty(this.paymentMethodCode);
    }

    /**
     * An empty list stands in for a missing list, letting callers loop over the results directly.
     */
    public List<AuthenticationResult> getAuthenticationResponses() {
        if (this.authenticationResponses == null) {
            return Collections.emptyList();
        }
        return authenticationResponses;
    }
}
