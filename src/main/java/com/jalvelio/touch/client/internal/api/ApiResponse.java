/*
 * Holds the meta and errors parts of a response, each set once in the constructor. Either may be
 * null, and getErrors hides a null list.
 */
package com.jalvelio.touch.client.internal.api;

import com.jalvelio.touch.client.internal.models.ApiError;
import com.jalvelio.touch.client.internal.models.ApiMeta;

import java.util.Collections;
import java.util.List;

/**
 * The meta and errors keys that every touch API response carries.
 */
public class ApiResponse {
    private final ApiMeta meta;
    private final List<ApiError> errors;

    public ApiResponse(ApiMeta meta, List<ApiError> errors) {
        this.meta = meta;
        // Stored as given. A null value stands for an absent errors key.
        this.errors = errors;
    }

    public ApiMeta getMeta() {
        return meta;
    }

    /**
     * Never returns null. When the errors key is absent, callers get an empty, unmodifiable list.
     */
    public List<ApiError> getErrors() {
        return errors == null ? Collections.<ApiError>emptyList() : errors;
    }
}
