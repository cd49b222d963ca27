/*
 * Wraps a JSONObject and turns org.json's checked JSONException into the unchecked
 * ResponseBodyException. This lets callers handle every parse or lookup failure in one catch, as
 * the API classes do before calling onFailure. has and optInt never throw.
 */
package com.dratavo.sdk.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON object of a server answer. Text that is not a JSON object, and a getter whose key is
 * missing or of another type, throw the unchecked ResponseBodyException.
 */
public class ResponseBody {

    /**
     * The field is protected so subclasses such as ErrorBody can read it directly and keep
     * org.json's checked exceptions.
     */
    protected JSONObject json;

    public ResponseBody(String jsonString) {
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            throw new ResponseBodyException(e);
        }
    }

    /**
     * The given object is wrapped as is, without parsing or copying.
     */
    public ResponseBody(JSONObject jsonObject) {
        json = jsonObject;
    }

    public JSONObject getJson() {
        return json;
    }

    public boolean has(String key) {
        return json.has(key);
    }

    public String getString(String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            throw new ResponseBodyException(e);
        }
    }

    public int getInt(String key) {
        try {
            // org.json coerces numeric text, so "200" and 200 both return 200.
            return json.getInt(key);
        } catch (JSONException e) {
            throw new ResponseBodyException(e);
        }
    }

    /**
     * Returns defaultValue when the key is missing or its value can't be turned into a number.
     */
    public int optInt(String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    public JSONObject getJSONObject(String key) {
        try {
            return json.getJSONObject(key);
        } catch (JSONException e) {
            throw new ResponseBodyException(e);
        }
    }

    public JSONArray getJSONArray(String key) {
        try {
            return json.getJSONArray(key);
        } catch (JSONException e) {
            throw new ResponseBodyException(e);
        }
    }

    public static class ResponseBodyException extends RuntimeException {
        public ResponseBodyException(JSONException cause) {
            // Keeps the JSON error's message for errorData and keeps the error itself as the
            // cause.
            super(cause.getMessage(), cause);
        }
    }
}
