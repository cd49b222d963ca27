package com.dratavo.sdk.login.network.model;

import com.dratavo.sdk.login.helper.LoginCache;
import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONObject;

/**
 * Product answer of the login server. The object for the app is the answer itself, as JSON: it
 * carries the product's "license" object.
 */
public class ProductInfo {
    public JSONObject response;

    public ProductInfo(ResponseBody responseBody, int appId, LoginCache loginCache) {
        response = responseBody.getJson();
    }

    public Object getObjectForApp() {
        return response;
    }
}
