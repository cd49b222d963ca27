/*
 * Supplies the app and device values that the login calls send. Factory returns an anonymous
 * implementation that keeps the given Context for its whole life. Each getter asks the Context or
 * JUtility again on every call and caches nothing, so two calls can return different values.
 */
package com.dratavo.sdk.login;

import android.content.Context;

import com.dratavo.sdk.util.JUtility;
import com.dratavo.sdk.util.UserType;

/**
 * App and device values sent by DratavoLoginAPI, read through JUtility.
 */
public interface IConfiguration {
    String getPackageName();

    UserType getUserType();

    String getOS();

    String getLanguageCode();

    int getAppID();

    String getAppPassword();

    String getDate();

    String getTime();

    String getMacAddress();

    String getGPSLatitude();

    String getGPSLongitude();

    class Factory {
        /**
         * The context is captured as a final variable. The returned object holds that reference
         * for as long as it is kept.
         */
        public static IConfiguration createConfiguration(final Context context) {
            return new IConfiguration() {
                @Override
                public String getPackageName() {
                    return context.getPackageName();
                }

                @Override
                public UserType getUserType() {
                    return JUtility.getUserTypebyApp(context);
                }

                @Override
                public String getOS() {
                    // This is the only getter that returns a fixed value; it reads neither the
                    // context nor JUtility.
                    return "Android";
                }

                @Override
                public String getLanguageCode() {
                    return JUtility.getLanguageCode(context);
                }

                @Override
                public int getAppID() {
                    // This is the same JUtility.getAppID value that IAuthConfiguration.getAuthKey
                    // sends as decimal text.
                    return JUtility.getAppID(context);
                }

                @Override
                public String getAppPassword() {
                    return JUtility.getPassword(context);
                }

                @Override
                public String getDate() {
                    // Date and time come from two separate calls, so a caller that needs both
                    // reads them one after the other.
                    return JUtility.getDate();
                }

                @Override
                public String getTime() {
                    return JUtility.getTime();
                }

                @Override
                public String getMacAddress() {
                    return JUtility.getMacAddress();
                }

                @Override
                public String getGPSLatitude() {
                    // Latitude and longitude are fetched by separate calls and returned as text,
                    // not as numbers.
                    return JUtility.getGPSLatitude(context);
                }

                @Override
                public String getGPSLongitude() {
                    return JUtility.getGPSLongitude(context);
                }
            };
        }
    }
}
