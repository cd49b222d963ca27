/*
 * Supplies the package name, app id and user type that the CRM layer asks for. The factory's
 * anonymous implementation keeps the given context and queries it or JUtility again on every
 * getter call, so no value is cached.
 */
package com.dratavo.sdk.crm;

import android.content.Context;

import com.dratavo.sdk.util.JUtility;
import com.dratavo.sdk.util.UserType;

/**
 * App values used by DratavoCRMAPI, read through JUtility.
 */
public interface ICRMConfiguration {
    String getPackageName();

    int getAppID();

    UserType getUserType();

    class Factory {
        public static ICRMConfiguration createConfiguration(final Context context) {
            return new ICRMConfiguration() {
                @Override
                public String getPackageName() {
                    return context.getPackageName();
                }

                @Override
                public int getAppID() {
                    return JUtility.getAppID(context);
                }

                @Override
                public UserType getUserType() {
                    return JUtility.getUserTypebyApp(context);
                }
            };
        }
    }
}
