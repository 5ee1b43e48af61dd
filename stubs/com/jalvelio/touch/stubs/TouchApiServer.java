/*
 * Keeps every session, device confirmation and analytics event in memory for the life of one
 * server object, with handle and the test-facing getters synchronized on it, so a test can make
 * requests over HTTP and then read back what the server recorded.
 */
package com.jalvelio.touch.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the touch API server, which cannot be had here. An in-process HTTP server on
 * 127.0.0.1 that answers cards, authentication/verify, session/confirm, analytics/event and logout
 * from the form parameters merchant_id, hdevice_id, session_token, data and event_name. Its
 * sessions, users, merchants and cards come from touch_api_data.json beside it; each card's
 * questions carry their expected answers, which are never sent. An unknown or missing session gets
 * an errors list.
 */
public class TouchApiServer {

    private final HttpServer mServer;
    private final JsonObject mMerchants;
    private final JsonObject mUsers;
    private final JsonObject mCards;
    private final Map<String, String> mSessions = new HashMap<String, String>();
    private final Map<String, String> mConfirmedDevices = new HashMap<String, String>();
    private final List<String> mEvents = new ArrayList<String>();

    private TouchApiServer(JsonObject data) throws IOException {
        mMerchants = data.getAsJsonObject("merchants");
        mUsers = data.getAsJsonObject("users");
        mCards = data.getAsJsonObject("cards");
        for (Map.Entry<String, JsonElement> session : data.getAsJsonObject("sessions").entrySet()) {
            mSessions.put(session.getKey(), session.getValue().getAsString());
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
    }

    /**
     * Starts a server on a free port of 127.0.0.1 with the data file's state.
     */
    public static TouchApiServer start() throws IOException {
        InputStreamReader reader = new InputStreamReader(
                TouchApiServer.class.getResourceAsStream("touch_api_data.json"), StandardCharsets.UTF_8);
        TouchApiServer server = new TouchApiServer(JsonParser.parseReader(reader).getAsJsonObject());
        server.mServer.start();
        return server;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The hdevice_id that confirmed the session token, or null when none did.
     */
    public synchronized String getConfirmedDevice(String sessionToken) {
        return mConfirmedDevices.get(sessionToken);
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<String>(mEvents);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        Map<String, String> params = readForm(exchange);
        String token = params.get("session_token");
        String userId = token == null ? null : mSessions.get(token);

        JsonObject body = new JsonObject();
        JsonArray errors = new JsonArray();
        if (!path.matches("cards|authentication/verify|session/confirm|analytics/event|logout")) {
            send(exchange, 404, "{}");
            return;
        }
        if (userId == null) {
            errors.add(error("invalid_session", "Unknown or missing session token"));
        } else if (path.equals("cards")) {
            JsonArray cards = new JsonArray();
            for (JsonElement card : userCards(userId)) {
                JsonObject sent = card.getAsJsonObject().deepCopy();
                for (JsonElement question : sent.getAsJsonArray("authentication")) {
                    question.getAsJsonObject().remove("expected_answer");
                }
                cards.add(sent);
            }
            body.add("cards", cards);
            body.add("user", mUsers.get(userId));
            if (params.containsKey("merchant_id")) {
                body.add("merchant_info", mMerchants.get(params.get("merchant_id")));
            }
        } else if (path.equals("authentication/verify")) {
            verify(userId, JsonParser.parseString(params.get("data")).getAsJsonObject(), body, errors);
        } else if (path.equals("session/confirm")) {
            mConfirmedDevices.put(token, params.get("hdevice_id"));
        } else if (path.equals("analytics/event")) {
            mEvents.add(params.get("event_name"));
        } else {
            mSessions.remove(token);
            mConfirmedDevices.remove(token);
        }
        if (userId != null) {
            JsonObject meta = new JsonObject();
            meta.addProperty("next_session_token", token);
            meta.addProperty("rotate_token", false);
            meta.addProperty("is_live", false);
            body.add("meta", meta);
        }
        body.add("errors", errors);
        send(exchange, 200, body.toString());
    }

    /**
     * Checks each answer against the expected answer of the card's question of that type. The
     * payment method code is sent only when every question of the card is answered correctly.
     */
    private void verify(String userId, JsonObject data, JsonObject body, JsonArray errors) {
        JsonObject card = null;
        for (JsonElement candidate : userCards(userId)) {
            if (candidate.getAsJsonObject().get("card_authentication_code").getAsString()
                    .equals(data.get("payment_method_code").getAsString())) {
                card = candidate.getAsJsonObject();
            }
        }
        if (card == null) {
            errors.add(error("unknown_card", "No such card for this session"));
            return;
        }
        Map<String, String> expected = new HashMap<String, String>();
        for (JsonElement question : card.getAsJsonArray("authentication")) {
            expected.put(question.getAsJsonObject().get("question_type").getAsString(),
                    question.getAsJsonObject().get("expected_answer").getAsString());
        }
        JsonArray results = new JsonArray();
        Set<String> verifiedTypes = new HashSet<String>();
        for (JsonElement answer : data.getAsJsonArray("authentication")) {
            String type = answer.getAsJsonObject().get("authentication_id").getAsString();
            boolean verified = answer.getAsJsonObject().get("user_response").getAsString()
                    .equals(expected.get(type));
            if (verified) {
                verifiedTypes.add(type);
            }
            JsonObject result = new JsonObject();
            result.addProperty("type", type);
            result.addProperty("authentication_verified", verified);
            result.addProperty("authentication_response", verified ? "Verified" : "Incorrect answer");
            results.add(result);
        }
        body.add("authentication_responses", results);
        if (verifiedTypes.equals(expected.keySet())) {
            body.add("payment_method_code", card.get("payment_method_authorization_code"));
        }
    }

    private JsonArray userCards(String userId) {
        return mCards.has(userId) ? mCards.getAsJsonArray(userId) : new JsonArray();
    }

    private static JsonObject error(String id, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("id", id);
        error.addProperty("type", "request");
        error.addProperty("description", description);
        return error;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form = form + "&" + query;
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
