/*
 * Static helpers shared by the SDK: package and signature data, SHA hashing, device details,
 * locale mapping, and settings and tokens kept in preferences through PreferenceHandler. Tokens,
 * app id, user type, server choices and language code each live under a fixed preference key. A
 * value written by one setter is therefore what the matching getter, and DratavoRefreshTokenAPI,
 * later read. It also builds the TLS socket factory that DratavoRefreshTokenAPI plugs into OkHttp,
 * paired with the trust manager array held in trustAllCerts.
 */
package com.dratavo.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.dratavo.sdk.hair.helper.PreferenceHandler;

import java.net.NetworkInterface;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class JUtility {
    /**
     * Keys for PreferenceHandler; renaming one leaves values saved under the old key unreachable.
     */
    public static final String PREF_KEY_IS_APP_ID = "PREF_KEY_IS_APP_ID";
    public static final String PREF_KEY_IS_USER_TYPE = "PREF_KEY_IS_USER_TYPE";
    public static final String PREF_KEY_LANGUAGE_CODE = "PREF_KEY_LANGUAGE_CODE";
    public static final String PREF_SERVER_KEY_LOGIN = "PREF_SERVER_KEY_LOGIN";
    public static final String PREF_SERVER_KEY_USER_TOKEN = "PREF_SERVER_KEY_USER_TOKEN";
    public static final String PREF_SERVER_KEY_REFRESH_TOKEN = "PREF_SERVER_KEY_REFRESH_TOKEN";
    public static final String PREF_SERVER_KEY_USER_ID = "PREF_SERVER_KEY_USER_ID";

    /**
     * Builds a TLS context over trustAllCerts and returns its socket factory, or null if the
     * context cannot be created or initialized.
     */
    public static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            ssfFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }
    /**
     * Filled once at class load from defaultTrustManagers; DratavoRefreshTokenAPI casts element 0
     * to X509TrustManager.
     */
    public static TrustManager[] trustAllCerts = defaultTrustManagers();

    private static TrustManager[] defaultTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's installed CA certificates. Any
            // failure becomes an IllegalStateException, so loading JUtility itself fails.
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hashes only the first signing certificate with SHA-1 and returns unwrapped Base64, so 20
     * digest bytes give a 28-character string. Later signatures are tried only when the algorithm
     * is missing, and null comes back when the package info or the algorithm is unavailable.
     */
    public static String getKeyHash(Context ctx) {
        PackageInfo packageInfo = getPackageInfo(ctx, PackageManager.GET_SIGNATURES);
        if (packageInfo == null) {
            return null;
        }

        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                // try the next signature
            }
        }
        return null;
    }

    public static PackageInfo getPackageInfo(Context ctx, int flags) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Takes the same SHA-1 digest over the password's bytes in the platform charset, but
     * Base64.DEFAULT appends a newline: 28 Base64 characters plus a trailing newline. Returns null
     * only if SHA is unavailable.
     */
    public static String getHashKey(String password)
    {
        try {
            MessageDigest sh = MessageDigest.getInstance("SHA");
            sh.update(password.getBytes());
            return new String(Base64.encode(sh.digest(), Base64.DEFAULT));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Flag 0 fetches only basic fields such as the package name and version code.
     */
    public static PackageInfo getPackageInfo(Context ctx) {
        return getPackageInfo(ctx, 0);
    }

    public static String getAppPackageName(Context ctx) {
        return getPackageInfo(ctx).packageName;
    }


    public static int getAppVersion(Context ctx) {
        return getPackageInfo(ctx).versionCode;
    }

    public static boolean isUsablePermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * DEVELOPMENT stores 0, PRODUCTION 1 and CHINA_PROXY 2; any other value, including null, falls
     * back to 1, the same as PRODUCTION.
     */
    public static void setLoginServer(Context ctx, ServerType st) {
        if (st == ServerType.DEVELOPMENT) {
            PreferenceHandler.setIntPreferences(ctx, PREF_SERVER_KEY_LOGIN, 0);
        } else if (st == ServerType.PRODUCTION) {
            PreferenceHandler.setIntPreferences(ctx, PREF_SERVER_KEY_LOGIN, 1);
        } else if (st == ServerType.CHINA_PROXY) {
            PreferenceHandler.setIntPreferences(ctx, PREF_SERVER_KEY_LOGIN, 2);
        } else {
            PreferenceHandler.setIntPreferences(ctx, PREF_SERVER_KEY_LOGIN, 1);
        }
    }

    /**
     * Returns whatever PreferenceHandler holds for the key, which setLoginServer writes as 0, 1 or
     * 2.
     */
    public static Integer getLoginServerType(Context ctx) {
        return PreferenceHandler.getIntPreferences(ctx, PREF_SERVER_KEY_LOGIN);
    }

    /**
     * Same mapping as setLoginServer, stored under a separate literal key so the two servers are
     * chosen independently.
     */
    public static void setCRMServer(Context ctx, ServerType st) {
        if (st == ServerType.DEVELOPMENT) {
            PreferenceHandler.setIntPreferences(ctx, "pref_server_key_crm", 0);
        } else if (st == ServerType.PRODUCTION) {
            PreferenceHandler.setIntPreferences(ctx, "pref_server_key_crm", 1);
        } else if (st == ServerType.CHINA_PROXY) {
            PreferenceHandler.setIntPreferences(ctx, "pref_server_key_crm", 2);
        } else {
            PreferenceHandler.setIntPreferences(ctx, "pref_server_key_crm", 1);
        }
    }

    public static Integer getCRMServerType(Context ctx) {
        return PreferenceHandler.getIntPreferences(ctx, "pref_server_key_crm");
    }

    /**
     * For example, notNull(null, "ctx") throws with the message Argument 'ctx' cannot be null.
     */
    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    /**
     * Counts a package as installed only when it has a launch intent, so an installed package
     * without a launcher activity reports false.
     */
    public static boolean isPackageInstalled(Context ctx, String packagename) {
        PackageManager pm = ctx.getPackageManager();
        Intent packageStartIntent = pm.getLaunchIntentForPackage(packagename);

        return (packageStartIntent != null);
    }

    /**
     * Looks only at the interface named wlan0, in any case. Each byte becomes two uppercase hex
     * digits plus a colon, the last colon is dropped, then all colons are removed: bytes 0x0A,
     * 0x1B, 0x2C become 0A1B2C. Any exception, no wlan0 or a null hardware address gives the empty
     * string.
     */
    public static String getMacAddress() {
        String macAddress = "";

        try {
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : networkInterfaces) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    if (nif.getHardwareAddress() == null) {
                        return macAddress;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (int i = 0; i < nif.getHardwareAddress().length; i++)
                        buf.append(String.format("%02X:", nif.getHardwareAddress()[i]));
                    if (buf.length() > 0)
                        buf.deleteCharAt(buf.length() - 1);

                    macAddress = buf.toString();
                    break;
                }
            }
        } catch (Exception e) {

        }
        return macAddress.replace(":", "");
    }

    /**
     * Formats the current moment in the default time zone as eight digits of year, month and day;
     * getTime below gives six digits of 24-hour hour, minute and second.
     */
    public static String getDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

        return dateFormat.format(new Date());
    }

    public static String getTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmss");

        return dateFormat.format(new Date());
    }

    public static int getAppID(Context context) {
        return PreferenceHandler.getIntPreferences(context, PREF_KEY_IS_APP_ID);
    }

    public static String getPassword(Context ctx) {
        return "PASSWORD_PLACEHOLDER";
    }

    public static String getGPSLatitude(Context context) {
        // A new GPSTracker is built on every call, and its coordinate is turned into text with
        // String.valueOf.
        GPSTracker gpsTracker = new GPSTracker(context);
        return String.valueOf(gpsTracker.getLatitude());
    }

    public static String getGPSLongitude(Context context) {
        GPSTracker gpsTracker = new GPSTracker(context);
        return String.valueOf(gpsTracker.getLongitude());
    }

    /**
     * Returns the stored preference, unlike the no-argument getLanguageCode, which derives a code
     * from the device locale.
     */
    public static String getLanguageCode(Context context) {
        return PreferenceHandler.getStrPreferences(context, PREF_KEY_LANGUAGE_CODE);
    }

    public static void setLanguageCode(Context context, String languageCode) {
        PreferenceHandler.setStrPreferences(context, PREF_KEY_LANGUAGE_CODE, languageCode);
    }

    /**
     * The int saved by setAppID is turned back into a UserType through UserType.getUserType.
     */
    public static UserType getUserTypebyApp(Context context) {
        return UserType.getUserType(PreferenceHandler.getIntPreferences(context, PREF_KEY_IS_USER_TYPE));
    }

    public static void setAppID(Context context, int appId, UserType uType) {
        PreferenceHandler.setIntPreferences(context, PREF_KEY_IS_APP_ID, appId);
        PreferenceHandler.setIntPreferences(context, PREF_KEY_IS_USER_TYPE, uType.getValue());
    }

    /**
     * Leaves the stored user type as it was.
     */
    public static void setAppIDOnly(Context context, int appId) {
        PreferenceHandler.setIntPreferences(context, PREF_KEY_IS_APP_ID, appId);
    }

    /**
     * DratavoRefreshTokenAPI reads this key and the refresh-token key before each refresh and
     * overwrites both after a successful one.
     */
    public static void setUserToken(Context context, String userToken) {
        PreferenceHandler.setStrPreferences(context, PREF_SERVER_KEY_USER_TOKEN, userToken);
    }

    public static void setRefreshToken(Context context, String refreshToken) {
        PreferenceHandler.setStrPreferences(context, PREF_SERVER_KEY_REFRESH_TOKEN, refreshToken);
    }

    public static void setUserId(Context context, Integer userId) {
        PreferenceHandler.setIntPreferences(context, PREF_SERVER_KEY_USER_ID, userId);
    }

    public static String getUserToken(Context context) {
        return PreferenceHandler.getStrPreferences(context, PREF_SERVER_KEY_USER_TOKEN);
    }

    public static String getRefreshToken(Context context) {
        return PreferenceHandler.getStrPreferences(context, PREF_SERVER_KEY_REFRESH_TOKEN);
    }

    public static Integer getUserId(Context context) {
        return PreferenceHandler.getIntPreferences(context, PREF_SERVER_KEY_USER_ID);
    }

    /**
     * Language codes in the list pass through unchanged, zh becomes zh-CN whatever the region, and
     * anything else, such as de, becomes en. The result is sent as the locale header on refresh
     * requests.
     */
    public static String getLanguageCode() {
        String langCode = Locale.getDefault().getLanguage();

        if (langCode.equals("el") || langCode.equals("en") || langCode.equals("es") || langCode.equals("fr") ||
                langCode.equals("hu") || langCode.equals("it") || langCode.equals("ja") || langCode.equals("ko") ||
                langCode.equals("nb") || langCode.equals("nl") || langCode.equals("pl") || langCode.equals("ru") ||
                langCode.equals("th") || langCode.equals("vi")) {
            // OK
        } else if (langCode.equals("zh")) {
            langCode = "zh-CN";
        } else {
            langCode = "en";
        }

        return langCode;
    }
}
