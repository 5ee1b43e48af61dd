/*
 * Issues the backend calls for cards, card verification, session confirmation, analytics and
 * logout, each as a synchronous request on the calling thread. Every call builds a GsonRequest
 * with the User-Agent header and the default parameters, runs it through one Volley BasicNetwork
 * over the given HttpStack, and parses the body with that request's own parser. Volley errors come
 * back as IOException, so callers handle a single exception type.
 */
package com.jalvelio.touch.client.internal.api;

import android.util.Log;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.jalvelio.touch.client.internal.device.DeviceInterface;
import com.jalvelio.touch.client.internal.models.AuthenticationAnswer;
import com.jalvelio.touch.client.internal.models.Card;
import com.jalvelio.touch.internal.utils.Strings;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// TODO: Handle and log network timeouts/errors

// Wraps around the network stack to provide specific functions to talk to Venmo Touch backend.
public class VenmoTouchApi {
    private static final String TAG = VenmoTouchApi.class.getSimpleName();
    private static final boolean DEBUG = true;

    private final String mBaseUrl;
    private final HttpStack mHttpStack;
    private final Network mNetwork;
    private final String mMerchantId;
    private final DeviceInterface mDeviceInterface;
    private final String mUserAgent;

    public VenmoTouchApi(final HttpStack httpStack, final String baseUrl, final String merchantId,
            final DeviceInterface deviceInterface, final String userAgent) {
        mHttpStack = httpStack;
        // Trailing slashes are trimmed so url() adds exactly one: "base/api//" becomes "base/api",
        // and url("cards") then gives "base/api/cards".
        mBaseUrl = baseUrl.replaceAll("/+$", "");
        mMerchantId = merchantId;
        // A BasicNetwork used without a RequestQueue runs each request directly, so every public
        // method blocks until its response arrives.
        mNetwork = new BasicNetwork(mHttpStack);
        mDeviceInterface = deviceInterface;
        mUserAgent = userAgent;
    }

    public GetCardsResponse getCards() throws IOException {
        return requestGson("cards", GetCardsResponse.class);
    }

    public VerifyCardResponse verifyCard(final Card card, final List<AuthenticationAnswer> answers) throws IOException {
        // The card id and answers travel as one JSON string in a form parameter named data, next
        // to the default parameters.
        final Map<String, String> params = getDefaultParameters();
        VerifyCardRequest msg = new VerifyCardRequest(card.getCardId(), answers);
        params.put("data", msg.toJson());

        final GsonRequest<VerifyCardResponse> request = GsonRequest
                .newBuilder(url("authentication/verify"), VerifyCardResponse.class)
                .setMethod(GsonRequest.Method.POST)
                .addHeaders(getDefaultHeaders())
                .addParameters(params)
                .build();

        final NetworkResponse response = performRequest(request);
        // parseNetworkResponse returns a Volley Response; its result field holds the parsed
        // VerifyCardResponse.
        return request.parseNetworkResponse(response).result;
    }

    public void sendTokenRenewed() throws IOException {
        final GsonRequest<String> request = GsonRequest
                .newBuilder(url("session/confirm"), String.class)
                .addHeaders(getDefaultHeaders())
                .addParameters(getDefaultParameters())
                .setMethod(GsonRequest.Method.POST)
                .build();

        final NetworkResponse response = performRequest(request);
        // The parsed result is discarded; callers learn of a network failure through the
        // IOException from performRequest.
        request.parseNetworkResponse(response);
    }

    public void sendAnalyticsWithName(final String eventName) throws IOException {
        final Map<String, String> params = getDefaultParameters();
        // event_name is put after the default parameters, so it comes last in the ordered map.
        params.put("event_name", eventName);

        final GsonRequest<String> request = GsonRequest
                .newBuilder(url("analytics/event"), String.class)
                .addHeaders(getDefaultHeaders())
                .addParameters(params)
                .setMethod(GsonRequest.Method.POST)
                .build();

        final NetworkResponse response = performRequest(request);
        request.parseNetworkResponse(response);
    }

    public LogoutResponse logout() throws IOException {
        final GsonRequest<LogoutResponse> request = GsonRequest
                .newBuilder(url("logout"), LogoutResponse.class)
                .addHeaders(getDefaultHeaders())
                .addParameters(getDefaultParameters())
                .setMethod(GsonRequest.Method.POST)
                .build();

        final NetworkResponse response = performRequest(request);
        return request.parseNetworkResponse(response).result;

    }

    // TODO This really should take parameters, and use them.
    private String url(final String path) {
        // Joins the trimmed base URL and the path with a single slash.
        return String.format("%s/%s", mBaseUrl, path.replace("^/", ""));
    }

    private Map<String, String> getDefaultHeaders() {
        final Map<String, String> result = new LinkedHashMap<String, String>();
        result.put("User-Agent", mUserAgent);
        return result;
    }

    /**
     * Builds a fresh ordered map on each call, so callers can add keys such as data or event_name
     * without affecting other requests. Each of merchant_id, hdevice_id and session_token is left
     * out when Strings.isNullOrEmpty holds for its value, so a device without a session token
     * sends no session_token key.
     */
    private Map<String, String> getDefaultParameters() {
        final Map<String, String> result = new LinkedHashMap<String, String>();
        if (!Strings.isNullOrEmpty(mMerchantId)) {
            result.put("merchant_id", mMerchantId);
        }

        // Device id and session token are read on every call, so a token stored after construction
        // is used by the next request.
        final String deviceId = mDeviceInterface.getDeviceIdentifier();
        if (!Strings.isNullOrEmpty(deviceId)) {
            result.put("hdevice_id", deviceId);
        }

        final String sessionToken = mDeviceInterface.getSessionToken();
        if (!Strings.isNullOrEmpty(sessionToken)) {
            result.put("session_token", sessionToken);
        }
        return result;
    }

    private <T> T parseAndReturn(final GsonRequest<T> request, final NetworkResponse response) {
        return request.parseNetworkResponse(response).result;
    }

    /**
     * Used by getCards; unlike the other calls it sets no method, so the builder's default
     * applies.
     */
    private <T> T requestGson(String path, Class<T> clazz) throws IOException {
        final GsonRequest<T> request = GsonRequest.newBuilder(url(path), clazz)
                .addHeaders(getDefaultHeaders())
                .addParameters(getDefaultParameters())
                .build();

        Log.d(TAG, String.format("%s: %s", request.getMethod(), request.getUrl()));
        final NetworkResponse response = performRequest(request);
        return parseAndReturn(request, response);
    }

    /**
     * Any VolleyError from the network is rethrown as an IOException with the original as its
     * cause, which is what Tracker catches.
     */
    private NetworkResponse performRequest(Request<?> request) throws IOException {
        // DEBUG is a constant true, so this always logs; requestGson also logs method and URL, so
        // getCards logs its URL twice.
        if (DEBUG) {
            Log.d(TAG, "---> " + request.getUrl());
        }

        try {
            return mNetwork.performRequest(request);
        } catch (VolleyError volleyError) {
            // TODO: catch the specific errors here so we can control what we give back if something bad happens.
            // For example... VolleyError.class and AuthFailure...
            throw new IOException(volleyError);
        }
    }
}
