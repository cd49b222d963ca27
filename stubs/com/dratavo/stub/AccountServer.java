/*
 * Stand-in for the login server (sign-in service) that can't be had here. It listens on 127.0.0.1 over
 * TLS; the runs map the app's login host name to it through the JVM's jdk.net.hosts.file and trust its
 * self-signed certificate through javax.net.ssl.trustStore (made by scripts/test-tls.sh). It keeps the
 * accounts in memory and answers from what it holds.
 */
package com.dratavo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AccountServer {
    /** Answer codes of the login server's error body {"result_code", "error"}. */
    static final int EMAIL_TAKEN = 4090;
    static final int WRONG_LOGIN = 4011;

    final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private final HttpsServer server;

    public AccountServer(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
    }

    public AccountServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        try {
            switch (route) {
                case "POST /api/customers": signup(exchange, form); break;
                case "POST /api/login": login(exchange, form); break;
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

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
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
