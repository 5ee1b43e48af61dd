/*
 * Wraps one HTTP call for Volley. A Builder gathers the URL, target class, method, headers and
 * form parameters, and build() hands them to a request. parseNetworkResponse decodes the body into
 * the target class with the shared Gson from Util. getHeaders and getParams return the builder's
 * own maps. deliverResponse does nothing, so the parsed value is read from Volley's Response by
 * whoever performs the request.
 */
package com.jalvelio.touch.client.internal.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonParseException;
import com.jalvelio.touch.client.internal.models.Util;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Volley request whose body is parsed into T by Gson. VenmoTouchApi performs it itself and reads
 * the parsed result, so nothing is delivered to a listener.
 */
public class GsonRequest<T> extends Request<T> {

    private final Class<T> mClazz;
    private final Map<String, String> mHeaders;
    private final Map<String, String> mParameters;

    private GsonRequest(Builder<T> builder) {
        // The null error listener goes with the empty deliverResponse: both results and failures
        // are read by the caller, not through callbacks.
        super(builder.mMethod, builder.mUrl, null);
        mClazz = builder.mClazz;
        // The maps are shared with the builder, not copied. Calling addHeaders or addParameters on
        // the builder after build() therefore changes this request as well.
        mHeaders = builder.mHeaders;
        mParameters = builder.mParameters;
    }

    /**
     * The method defaults to Volley's DEPRECATED_GET_OR_POST, which posts the parameters when there
     * are any.
     */
    public static <T> Builder<T> newBuilder(String url, Class<T> clazz) {
        return new Builder<T>(url, clazz);
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParameters;
    }

    /**
     * A body that does not parse into T is returned as a ParseError, never thrown.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header. HttpHeaderParser falls back to its
            // default when the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(Util.getGson().fromJson(json, mClazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
    }

    public static class Builder<T> {
        private final String mUrl;
        private final Class<T> mClazz;
        private int mMethod = Method.DEPRECATED_GET_OR_POST;
        /**
         * LinkedHashMap keeps insertion order, so headers and parameters go out in the order they
         * were added. A repeated key passed to putAll overwrites the earlier value.
         */
        private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
        private final Map<String, String> mParameters = new LinkedHashMap<String, String>();

        private Builder(String url, Class<T> clazz) {
            mUrl = url;
            mClazz = clazz;
        }

        public Builder<T> setMethod(int method) {
            mMethod = method;
            return this;
        }

        public Builder<T> addHeaders(Map<String, String> headers) {
            mHeaders.putAll(headers);
            return this;
        }

        public Builder<T> addParameters(Map<String, String> parameters) {
            mParameters.putAll(parameters);
            return this;
        }

        public GsonRequest<T> build() {
            return new GsonRequest<T>(this);
        }
    }
}
