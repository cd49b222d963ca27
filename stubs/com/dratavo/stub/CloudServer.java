/*
 * Stand-in for the cloud analysis service (v1 auth tokens, batch ids, the HH image analysis, its mask
 * images and the moisture save) that can't be had here; StandIns serves it on 127.0.0.1 for the app's
 * cloud hosts. It keeps tokens, batches, masks and moisture values in memory. An analysis scores the
 * uploaded image by its mean brightness (0-100) and its mask marks the pixels darker than that mean.
 * The moisture save takes the bearer token of a sign-in stand-in account.
 */
package com.dratavo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class CloudServer implements HttpHandler {
    /** Statuses of the v1 servers for a token that is invalid, missing or expired. */
    static final int INVALID_TOKEN = 40014;
    static final int MISSING_TOKEN = 41001;
    static final int EXPIRED_TOKEN = 42001;
    static final long TOKEN_LIFETIME_MS = 3600_000;
    /** The analyses the service runs: CWAnalysisCloudAPIJSONSet's algorithm ids 1-6. */
    static final int MAX_ALGORITHM_ID = 6;

    final Map<String, Long> tokenExpiry = new ConcurrentHashMap<>();
    final Map<Integer, String> batchCustomer = new ConcurrentHashMap<>();
    final Map<String, byte[]> masks = new ConcurrentHashMap<>();
    public final Map<Integer, Integer> moisture = new ConcurrentHashMap<>();
    final AtomicInteger lastBatchId = new AtomicInteger(1000);
    final AccountServer signIn;

    CloudServer(AccountServer signIn) {
        this.signIn = signIn;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String route = exchange.getRequestMethod() + " " + path;
        try {
            if (route.equals("POST /auth/getToken")) {
                token(exchange, AccountServer.form(exchange));
            } else if (route.equals("POST /batch/getBatchId")) {
                batchId(exchange, AccountServer.form(exchange));
            } else if (route.equals("POST /analysis")) {
                analyse(exchange, multipart(exchange));
            } else if (route.equals("POST /analysis/moisture")) {
                saveMoisture(exchange);
            } else if (route.startsWith("GET /masks/") && masks.containsKey(path)) {
                send(exchange, 200, "image/png", masks.get(path));
            } else {
                AccountServer.answer(exchange, 404, AccountServer.error(404, "no route " + route));
            }
        } catch (JSONException | RuntimeException e) {
            AccountServer.answer(exchange, 500, AccountServer.error(500, String.valueOf(e.getMessage())));
        }
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
        if (isEmpty(form.get("app_id")) || isEmpty(form.get("password"))) {
            AccountServer.answer(exchange, 200, status(400, "app_id and password are required"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokenExpiry.put(token, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        AccountServer.answer(exchange, 200, status(200, "ok").put("body", new JSONObject().put("access_token", token)));
    }

    private void batchId(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
        int tokenStatus = tokenStatus(exchange.getRequestHeaders().getFirst("access_token"));
        if (tokenStatus != 200) {
            AccountServer.answer(exchange, 200, status(tokenStatus, "token refused"));
            return;
        }
        int id = lastBatchId.incrementAndGet();
        batchCustomer.put(id, String.valueOf(form.get("customer_id")));
        AccountServer.answer(exchange, 200, status(200, "ok").put("body", new JSONObject().put("batch_id", id)));
    }

    private void analyse(HttpExchange exchange, Map<String, byte[]> form) throws IOException, JSONException {
        int tokenStatus = tokenStatus(text(form, "access_token"));
        int algorithm = parseInt(text(form, "algorithm_id"));
        BufferedImage image = form.containsKey("image") ? ImageIO.read(new ByteArrayInputStream(form.get("image"))) : null;
        JSONObject answer;
        if (tokenStatus != 200) {
            answer = status(tokenStatus, "token refused");
        } else if (!batchCustomer.containsKey(parseInt(text(form, "batch_id")))) {
            answer = status(404, "unknown batch").put("error", "batch_id " + text(form, "batch_id"));
        } else if (algorithm < 1 || algorithm > MAX_ALGORITHM_ID) {
            answer = status(400, "unknown algorithm").put("error", "algorithm_id " + text(form, "algorithm_id"));
        } else if (image == null) {
            answer = status(400, "image not readable");
        } else {
            String maskPath = "/masks/" + UUID.randomUUID() + ".png";
            answer = status(200, "success").put("body", new JSONObject()
                    .put("score", analyse(image, maskPath))
                    .put("maskImage", new JSONObject().put("url", exchange.getRequestHeaders().getFirst("Host") + maskPath)));
        }
        AccountServer.answer(exchange, 200, answer);
    }

    /** The mean brightness on a 0-100 scale; the mask marks in red the pixels darker than the mean. */
    private int analyse(BufferedImage image, String maskPath) throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] luma = new int[width * height];
        long sum = 0;
        for (int i = 0; i < luma.length; i++) {
            int rgb = image.getRGB(i % width, i / width);
            luma[i] = (299 * (rgb >> 16 & 0xFF) + 587 * (rgb >> 8 & 0xFF) + 114 * (rgb & 0xFF)) / 1000;
            sum += luma[i];
        }
        long mean = sum / luma.length;
        BufferedImage mask = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < luma.length; i++) {
            mask.setRGB(i % width, i / width, luma[i] < mean ? 0xFFFF0000 : 0);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(mask, "png", png);
        masks.put(maskPath, png.toByteArray());
        return (int) Math.round(mean * 100.0 / 255);
    }

    private void saveMoisture(HttpExchange exchange) throws IOException, JSONException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int batch = body.optInt("batch_id", -1);
        String token = authorization == null || !authorization.startsWith("Bearer ") ? "" : authorization.substring(7);
        if (token.isEmpty() || signIn.accounts.values().stream().noneMatch(account -> token.equals(account.optString("token")))) {
            AccountServer.answer(exchange, 401, new JSONObject().put("status", 401).put("message", new JSONObject().put("en", "no token")));
        } else if (!batchCustomer.containsKey(batch)) {
            AccountServer.answer(exchange, 404, new JSONObject().put("status", 404).put("message", new JSONObject().put("en", "unknown batch")));
        } else {
            moisture.put(batch, body.getInt("score"));
            AccountServer.answer(exchange, 200, new JSONObject().put("status", 200).put("message", new JSONObject().put("en", "saved")));
        }
    }

    private int tokenStatus(String token) {
        if (isEmpty(token) || token.equals("NONE")) return MISSING_TOKEN;
        Long expiry = tokenExpiry.get(token);
        if (expiry == null) return INVALID_TOKEN;
        return expiry < System.currentTimeMillis() ? EXPIRED_TOKEN : 200;
    }

    /** The parts of a multipart/form-data body by name; the first part of a name is kept. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        int at = type.indexOf("boundary=");
        if (at < 0) return parts;
        for (String part : body.split("--" + type.substring(at + 9).replace("\"", ""))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headerEnd < 0 || name < 0 || name > headerEnd || !part.endsWith("\r\n")) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            parts.putIfAbsent(key, part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String text(Map<String, byte[]> form, String key) {
        return form.containsKey(key) ? new String(form.get(key), StandardCharsets.UTF_8) : null;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static JSONObject status(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
