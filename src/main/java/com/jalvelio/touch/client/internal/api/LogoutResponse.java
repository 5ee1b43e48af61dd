/*
 * Result of the logout call, carrying only the meta and errors of ApiResponse;
 * VenmoTouchApi.logout returns it, and the two static helpers parse the same shape from a JSON
 * string or reader.
 */
package com.jalvelio.touch.client.internal.api;

import com.jalvelio.touch.client.internal.models.ApiError;
import com.jalvelio.touch.client.internal.models.ApiMeta;
import com.jalvelio.touch.client.internal.models.Util;

import java.io.Reader;
import java.util.List;

public class LogoutResponse extends ApiResponse {
    public LogoutResponse(ApiMeta meta, List<ApiError> errors) {
        super(meta, errors);
    }
    public static LogoutResponse fromJsonData(final String jsonData) {
        return Util.getGson().fromJson(jsonData, LogoutResponse.class);
    }

    public static LogoutResponse fromJsonReader(final Reader reader) {
        return Util.getGson().fromJson(reader, LogoutResponse.class);
    }
}
