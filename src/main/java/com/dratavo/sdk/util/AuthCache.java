/*
 * Stores the access and refresh tokens as text in the named SharedPreferences file. The methods
 * are synchronized on the instance, so calls on one cache object don't overlap. A getter returns
 * null when nothing has been stored.
 */
package com.dratavo.sdk.util;

import android.content.Context;

/**
 * Token pair kept by DratavoRefreshTokenAPI.
 */
public class AuthCache extends SharedPreferencesCache {
    private static final String AUTH_TOKEN = "auth_token";
    private static final String AUTH_REFRESH_TOKEN = "auth_refresh_token";

    public AuthCache(Context context, String name) {
        super(context, name);
    }

    public synchronized String getAuthToken() {
        return getString(AUTH_TOKEN);
    }

    /**
     * Passing null removes the key, because the put in SharedPreferencesCache turns null into a
     * removal.
     */
    public synchronized void putAuthToken(String token) {
        put(AUTH_TOKEN, token);
    }

    public synchronized String getRefreshToken() {
        return getString(AUTH_REFRESH_TOKEN);
    }

    public synchronized void putAuthRefreshToken(String refreshToken) {
        put(AUTH_REFRESH_TOKEN, refreshToken);
    }
}
