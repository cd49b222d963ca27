/*
 * Stand-in for the customer store (CRM server) that can't be had here; StandIns serves it for the app's
 * CRM host on 127.0.0.1. The same service holds the sign-in accounts, so its customers are the login
 * stand-in's accounts, found by the X-DRATAVO-TOKEN the request carries and kept in the same memory.
 */
package com.dratavo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

public class CustomerServer implements HttpHandler {
    private static final String[] TEXTS = {"email", "name", "surname", "phone", "birth", "address", "city", "state", "country", "notes"};
    private static final String[] NUMBERS = {"gender", "age", "skin_color_group_id", "ethnicity_id", "program_code_id", "license_version_id"};

    private final AccountServer accounts;

    CustomerServer(AccountServer accounts) {
        this.accounts = accounts;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = AccountServer.form(exchange);
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        try {
            if (!route.equals("GET /api/customers/me") && !route.equals("PUT /api/customers/update")) {
                AccountServer.answer(exchange, 404, AccountServer.error(404, "no route " + route));
                return;
            }
            JSONObject account = accounts.holder(exchange);
            if (account == null) return;
            if (route.startsWith("PUT")) {
                for (String key : TEXTS) {
                    if (form.containsKey(key) && !key.equals("email")) account.put(key, form.get(key));
                }
                for (String key : NUMBERS) {
                    if (form.containsKey(key)) account.put(key, Integer.parseInt(form.get(key)));
                }
            }
            AccountServer.answer(exchange, 200, customer(account));
        } catch (JSONException | NumberFormatException e) {
            AccountServer.answer(exchange, 400, AccountServer.error(400, String.valueOf(e.getMessage())));
        }
    }

    /** The account as the customer record {id, loginserver_id, ...}, with only the fields it holds. */
    private static JSONObject customer(JSONObject account) throws JSONException {
        JSONObject customer = new JSONObject().put("id", account.getInt("id")).put("loginserver_id", account.getInt("id"));
        for (String[] keys : new String[][] {TEXTS, NUMBERS}) {
            for (String key : keys) {
                if (!account.isNull(key)) customer.put(key, account.get(key));
            }
        }
        return customer;
    }
}
