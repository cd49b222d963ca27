/*
 * Stand-in for the weather service (api.openweathermap.org) that can't be had here; StandIns serves it
 * on 127.0.0.1:443. It answers the dashboard's two calls, current weather and UV index, from the
 * values the run holds for a place (hold(): system properties, so every Robolectric sandbox sees them).
 */
package com.dratavo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WeatherServer implements HttpHandler {

    /** Holds a place's weather: temperatures in °C (the app asks units=metric), humidity in %. */
    public static void hold(double lat, double lon, double temp, double tempMin, double tempMax,
                            double humidity, double uvIndex) {
        System.setProperty(key(lat, lon), temp + " " + tempMin + " " + tempMax + " " + humidity + " " + uvIndex);
    }

    private static String key(double lat, double lon) {
        return "stub.weather." + lat + "," + lon;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            String held = System.getProperty(key(lat, lon));
            if (held == null) {
                AccountServer.answer(exchange, 404, AccountServer.error(404, "no data for the place"));
                return;
            }
            String[] v = held.split(" ");
            JSONObject coord = new JSONObject().put("lat", lat).put("lon", lon);
            switch (exchange.getRequestURI().getPath()) {
                case "/data/2.5/weather":
                    AccountServer.answer(exchange, 200, new JSONObject().put("coord", coord).put("main", new JSONObject()
                            .put("temp", Double.parseDouble(v[0])).put("temp_min", Double.parseDouble(v[1]))
                            .put("temp_max", Double.parseDouble(v[2])).put("humidity", Double.parseDouble(v[3]))));
                    break;
                case "/data/2.5/uvi":
                    AccountServer.answer(exchange, 200, coord.put("value", Double.parseDouble(v[4])));
                    break;
                default:
                    AccountServer.answer(exchange, 404, AccountServer.error(404, "no route"));
            }
        } catch (NumberFormatException | NullPointerException | JSONException e) {
            AccountServer.answer(exchange, 400, AccountServer.error(400, "wrong lat or lon"));
        }
    }
}
