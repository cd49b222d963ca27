/*
 * Stand-in for the login server (sign-in service) that can't be had here; StandIns serves it for the
 * app's login host on 127.0.0.1. It keeps the accounts in memory and answers from what it holds.
 */
package com.dratavo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer implements HttpHandler {
    /** Answer codes of the login server's error body {"result_code", "error"}. */
    static final int EMAIL_TAKEN = 4090;
    static final int WRONG_LOGIN = 4011;
    static final int PRODUCT_REFUSED = 4030;

    final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        try {
            switch (route) {
                case "POST /api/customers": signup(exchange, form); break;
                case "POST /api/login": login(exchange, form); break;
                // product registration is a licence step: this stand-in registers no product
                case "POST /api/products/enter": answer(exchange, 403, error(PRODUCT_REFUSED, "product registration refused")); break;
                default: answer(exchange, 404, error(404, "no route " + route));
            }
        } catch (JSONException e) {
            answer(exchange, 500, error(500, e.getMessage()));
        }
    }

    private void signup(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
        String email = form.get("email");
        if (accounts.containsKey(email)) {
            answer(exchange, 400, error(EMAIL_TAKEN, "email already registered"));
            return;
        }
        JSONObject account = new JSONObject().put("id", accounts.size() + 1).put("email", email)
                .put("password", form.get("password")).put("os", form.get("os"))
                .put("language", form.get("language")).put("skin_color_group_id", JSONObject.NULL)
                .put("ethnicity_id", JSONObject.NULL).put("gender", JSONObject.NULL);
        accounts.put(email, account);
        answer(exchange, 200, issueTokens(account));
    }

    private void login(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
        JSONObject account = accounts.get(form.get("email"));
        if (account == null || !account.getString("password").equals(form.get("password"))) {
            answer(exchange, 400, error(WRONG_LOGIN, "wrong email or password"));
            return;
        }
        answer(exchange, 200, issueTokens(account));
    }

    /** A new token pair for the account; the answer is the account without its password. */
    private JSONObject issueTokens(JSONObject account) throws JSONException {
        account.put("token", UUID.randomUUID().toString()).put("refresh_token", UUID.randomUUID().toString());
        JSONObject shown = new JSONObject(account.toString());
        shown.remove("password");
        return shown;
    }

    static JSONObject error(int code, String message) {
        return new JSONObject(Map.of("result_code", code, "error", message));
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void answer(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
