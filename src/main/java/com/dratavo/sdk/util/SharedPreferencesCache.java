package com.dratavo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Key/value cache over the SharedPreferences file "name". Every value is kept as text (null
 * removes the key), so getInt parses it and throws NumberFormatException when it is not a number;
 * a key not held (as after clearAll) gives -1.
 */
public class SharedPreferencesCache {
    private final SharedPreferences preferences;

    public SharedPreferencesCache(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public int getInt(String key) {
        String value = getString(key);
        return value == null ? -1 : Integer.parseInt(value);
    }

    public void put(String key, Object value) {
        preferences.edit().putString(key, value == null ? null : value.toString()).apply();
    }

    public void save(Bundle bundle) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public void clearAll() {
        preferences.edit().clear().apply();
    }
}
