/*
 * Wraps a named SharedPreferencesCache with accessors for an access token, a refresh token and a
 * user type, each under a fixed key. All accessors are synchronized on the instance, so calls made
 * through them do not interleave with each other.
 */
package com.dratavo.sdk.login.helper;

import android.content.Context;

import com.dratavo.sdk.util.SharedPreferencesCache;

/**
 * Specific cache instance for SDK to store/retrieve login tokens and user type
 */

public class LoginCache extends SharedPreferencesCache {
    private static final String TOKEN = "token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String USER_TYPE = "user_type";

    public LoginCache(Context context, String name) {
        super(context, name);
    }

    public synchronized String getToken() {
        return getString(TOKEN);
    }

    public synchronized void putToken(Object data) {
        put(TOKEN, data);
    }

    public synchronized String getRefreshToken() {
        return getString(REFRESH_TOKEN);
    }


    public synchronized void putRefreshToken(Object data) {
        put(REFRESH_TOKEN, data);
    }


    /**
     * Returns -1 when getInt throws NumberFormatException, after printing the stack trace.
     */
    public synchronized int getUsertype() {
        int value = -1;
        try {
            value = getInt(USER_TYPE);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    public synchronized void setUsertype(Object data) {
        put(USER_TYPE, data);
    }
}
