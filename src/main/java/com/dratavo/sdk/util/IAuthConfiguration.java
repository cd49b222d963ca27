/*
 * Supplies the credentials that DratavoAuthAPI.requestAuth sends as the form fields app_id and
 * password. The Factory's anonymous implementation reads them from JUtility on every call.
 * getAuthKey turns the int app id into decimal text; for example, 12 becomes "12".
 */
package com.dratavo.sdk.util;

import android.content.Context;

/**
 * Credentials of the app for the v1 auth-token call: the app id and the app password.
 */
public interface IAuthConfiguration {
    String getPackageName();

    String getAuthKey();

    String getAuthPassword();

    class Factory {
        public static IAuthConfiguration createConfiguration(final Context context) {
            return new IAuthConfiguration() {
                @Override
                public String getPackageName() {
                    return context.getPackageName();
                }

                @Override
                public String getAuthKey() {
                    return String.valueOf(JUtility.getAppID(context));
                }

                @Override
                public String getAuthPassword() {
                    return JUtility.getPassword(context);
                }
            };
        }
    }
}
