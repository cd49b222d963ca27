package com.dratavo.sdk.crm.network;

import android.content.Context;

import com.dratavo.sdk.util.SharedPreferencesCache;

/**
 * Cache of the CRM records (see CounselorInfo).
 */
public class AppCache extends SharedPreferencesCache {

    public AppCache(Context context, String name) {
        super(context, name);
    }
}
