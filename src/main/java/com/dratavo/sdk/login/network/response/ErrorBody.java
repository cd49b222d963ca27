/*
 * Reads the two error fields through the inherited json. Unlike the ResponseBody getters, these
 * throw the checked JSONException when a key is missing.
 */
package com.dratavo.sdk.login.network.response;

import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONException;

/**
 * Error answer {"result_code": int, "error": text}.
 */
public class ErrorBody extends ResponseBody {

    public ErrorBody(String jsonString) {
        super(jsonString);
    }

    public int getErrorCode() throws JSONException {
        return json.getInt("result_code");
    }

    public String getError() throws JSONException {
        return json.getString("error");
    }
}
