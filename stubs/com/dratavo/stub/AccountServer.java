/*
 * Stand-in for the login server (sign-in service) that can't be had here; StandIns serves it for the
 * app's login host on 127.0.0.1. It keeps the accounts and their notifications in memory, checks
 * passwords and tokens (a token lives an hour on the stand-in's clock) and answers from what it holds.
 * Product registration is always refused.
 */
package com.dratavo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountServer implements HttpHandler {
    /** Answer codes of the login server's error body {"result_code", "error"}. */
    static final int EMAIL_TAKEN = 4090;
    static final int WRONG_LOGIN = 4011;
    static final int TOKEN_EXPIRED = 4010;
    static final int BAD_TOKEN = 401;
    static final int NO_ACCOUNT = 4040;
    static final int REFUSED = 4030;
    static final Duration TOKEN_LIFETIME = Duration.ofHours(1);

    final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private final List<JSONObject> notifications = new CopyOnWriteArrayList<>();
    private volatile Duration clockAhead = Duration.ZERO;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        try {
            switch (route) {
                case "POST /api/customers": signup(exchange, form); break;
                case "POST /api/login": login(exchange, form); break;
                case "POST /api/customers/password": forgotPassword(exchange, form); break;
                case "POST /api/customers/password_change": changePassword(exchange, form); break;
                case "PUT /api/customers/update": updatePushToken(exchange, form); break;
                case "GET /api/notifications": notifications(exchange); break;
                case "POST /api/customers/tokens/refresh": refresh(exchange, form); break;
                case "POST /api/products/enter": answer(exchange, 400, error(REFUSED, "product registration refused")); break;
                default: answer(exchange, 404, error(404, "no route " + route));
            }
        } catch (JSONException | RuntimeException e) {
            answer(exchange, 500, error(500, String.valueOf(e.getMessage())));
        }
    }

    /** A notification to the account's holder, as the service's operators send them. */
    public void send(String email, String title, String content, String link) throws JSONException {
        notifications.add(new JSONObject().put("id", notifications.size() + 1).put("email", email).put("title", title)
                .put("content", content).put("android_link", link).put("created_at", now().toString()));
    }

    /** Moves the stand-in's clock on, so that tokens issued before run out. */
    public void passTime(Duration duration) {
        clockAhead = clockAhead.plus(duration);
    }

    private Instant now() {
        return Instant.now().plus(clockAhead);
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
                .put("ethnicity_id", JSONObject.NULL).put("gender", JSONObject.NULL).put("products", new JSONArray());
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

    private void forgotPassword(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
        if (!accounts.containsKey(form.get("email"))) {
            answer(exchange, 400, error(NO_ACCOUNT, "no account with this email"));
            return;
        }
        answer(exchange, 200, new JSONObject().put("email", form.get("email")));
    }

    private void changePassword(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
        JSONObject account = holder(exchange);
        if (account == null) return;
        if (!account.getString("password").equals(form.get("password"))) {
            answer(exchange, 400, error(WRONG_LOGIN, "wrong password"));
            return;
        }
        account.put("password", form.get("new_password"));
        answer(exchange, 200, shown(account));
    }

    private void updatePushToken(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
        JSONObject account = holder(exchange);
        if (account == null) return;
        answer(exchange, 200, shown(account.put("push_token", form.get("push_token"))));
    }

    /** The holder's notifications whose title holds the asked text, newest first, one page of them. */
    private void notifications(HttpExchange exchange) throws IOException, JSONException {
        JSONObject account = holder(exchange);
        if (account == null) return;
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String title = query.getOrDefault("title", "").toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject notification : notifications) {
            if (notification.getString("email").equals(account.getString("email"))
                    && notification.getString("title").toLowerCase().contains(title)) {
                found.add(0, notification);
            }
        }
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        int per = Math.max(1, Integer.parseInt(query.getOrDefault("per", "20")));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * per; i < Math.min(found.size(), page * per); i++) {
            JSONObject shown = new JSONObject(found.get(i).toString());
            shown.remove("email");
            data.put(shown);
        }
        answer(exchange, 200, new JSONObject().put("total_size", found.size()).put("current_page_size", data.length())
                .put("current_page", page).put("total_pages", (found.size() + per - 1) / per).put("data", data));
    }

    private void refresh(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
        for (JSONObject account : accounts.values()) {
            if (account.getString("refresh_token").equals(form.get("refresh_token"))
                    && account.getString("token").equals(form.get("token"))) {
                JSONObject tokens = issueTokens(account);
                answer(exchange, 200, new JSONObject().put("token", tokens.get("token"))
                        .put("refresh_token", tokens.get("refresh_token")));
                return;
            }
        }
        answer(exchange, 400, error(BAD_TOKEN, "invalid refresh token"));
    }

    /**
     * The account whose token the request carries, or null once the error is answered: 4010 on a 400
     * when the token has run out (the app refreshes it and repeats the request), 401 when it is unknown.
     */
    JSONObject holder(HttpExchange exchange) throws IOException, JSONException {
        String token = exchange.getRequestHeaders().getFirst("X-DRATAVO-TOKEN");
        for (JSONObject account : accounts.values()) {
            if (account.getString("token").equals(token)) {
                if (now().isBefore(Instant.parse(account.getString("token_expires")))) return account;
                answer(exchange, 400, error(TOKEN_EXPIRED, "token expired"));
                return null;
            }
        }
        answer(exchange, 401, error(BAD_TOKEN, "invalid token"));
        return null;
    }

    /** A new token pair for the account; the answer is the account without its password. */
    private JSONObject issueTokens(JSONObject account) throws JSONException {
        account.put("token", UUID.randomUUID().toString()).put("refresh_token", UUID.randomUUID().toString())
                .put("token_expires", now().plus(TOKEN_LIFETIME).toString());
        return shown(account);
    }

    private static JSONObject shown(JSONObject account) throws JSONException {
        JSONObject shown = new JSONObject(account.toString());
        shown.remove("password");
        shown.remove("token_expires");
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
