/*
 * Keeps one process-wide client that renews the stored login token pair over HTTP. getInstance
 * hands out a lazily created singleton. initialize must run first, because it records the
 * application context, loads the auth configuration, opens the AuthCache and rebuilds the OkHttp
 * client. refreshToken reads the current tokens from preferences via JUtility and posts them to
 * the user or BM refresh path. On success it writes the new pair to both preferences and the
 * AuthCache, so getToken and getRefreshToken see it. Results reach the caller through a
 * ResponseCallback, and 400 responses are retried against a shared counter.
 */
package com.dratavo.sdk.util;

import android.content.Context;
import android.os.Build;

import com.dratavo.sdk.login.network.DratavoLoginAPI;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class DratavoRefreshTokenAPI {

    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String GET = "GET";
    /**
     * Lazily created by getInstance and never reset, so every caller shares the same tokens, cache
     * and retry counter.
     */
    public static DratavoRefreshTokenAPI instance = null;
    /**
     * Static, so the last context passed to any initialize call is the one refreshToken uses for
     * preferences.
     */
    public static Context appContext;

    /**
     * Starts as a plain client with OkHttp defaults; initialize replaces it with the configured
     * one, so requests made before initialize skip those settings.
     */
    public OkHttpClient httpClient = new OkHttpClient();
    /**
     * BASIC logs each request line and each response status with its duration, but no headers or
     * bodies.
     */
    public final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);

    public IAuthConfiguration authConfiguration;

    // cache
    public AuthCache authCache;

    /**
     * Counts consecutive 400 responses and is shared by every refreshToken call on this instance.
     * It is reset by initialize, by a 200 carrying both tokens, by the fourth 400, by any other
     * status and by a parse failure.
     */
    public int refreshRetryCount = 0;

    /**
     * Synchronized so two threads racing on the first call cannot build two instances.
     */
    public static synchronized DratavoRefreshTokenAPI getInstance() {
        if (null == instance) {
            instance = new DratavoRefreshTokenAPI();
        }
        return instance;
    }

    /**
     * Reads from authCache, so it needs initialize first; a missing token comes back as the
     * literal NONE rather than null.
     */
    public String getRefreshToken() {
        return authCache.getRefreshToken() == null ? "NONE" : authCache.getRefreshToken();
    }

    public String getToken() {
        return authCache.getAuthToken() == null ? "NONE" : authCache.getAuthToken();
    }

    public String getSDKVersion() {
        return "1.1.7";
    }

    public void setDebugMode(boolean debugMode, int appId) {
    }

    /**
     * Can be called again: it keeps an existing authConfiguration, but always opens a new
     * AuthCache, builds a new httpClient and clears the retry counter.
     */
    public synchronized void initialize(Context context) {

        refreshRetryCount = 0;

        appContext = context;

        try {
            if (authConfiguration == null) {
                authConfiguration = IAuthConfiguration.Factory.createConfiguration(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cache is opened under the configuration's package name.
        authCache = new AuthCache(context, authConfiguration.getPackageName());

        authConfiguration.getAuthKey();
        authConfiguration.getAuthPassword();

        // Both branches share 30-second timeouts, HTTP/1.1 only, a pool that keeps zero idle
        // connections, the logging interceptor, and a TLS socket factory over the platform default
        // trust managers. Only the branch below API 23 also installs TrustAllHostnameVerifier,
        // which defers to the default verifier.
        if (Build.VERSION.SDK_INT < 23) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(0, 5, TimeUnit.MINUTES))
                    .protocols(Arrays.asList(Protocol.HTTP_1_1))
                    .addInterceptor(loggingInterceptor)
                    .sslSocketFactory(JUtility.createSSLSocketFactory(), (X509TrustManager) JUtility.trustAllCerts[0])
                    .hostnameVerifier(new TrustAllHostnameVerifier())
                    .build();
        } else {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(0, 5, TimeUnit.MINUTES))
                    .protocols(Arrays.asList(Protocol.HTTP_1_1))
                    .sslSocketFactory(JUtility.createSSLSocketFactory(), (X509TrustManager) JUtility.trustAllCerts[0])
                    .addInterceptor(loggingInterceptor)
                    .build();
        }

        return;
    }

    /**
     * Asynchronous: it returns at once and reports through callback on OkHttp's dispatcher thread,
     * not the main thread.
     */
    public void refreshToken(final ResponseCallback<Integer> callback) {
        // The stored user type picks the endpoint: USER goes to the user refresh path, and any
        // other value goes to the BM path.
        UserType _userType = JUtility.getUserTypebyApp(appContext);

        final CWErrorData errorData = new CWErrorData();

        // Post values
        FormBody.Builder paramsBuilder = new FormBody.Builder();
        // Both tokens come from preferences rather than authCache, so they are whatever
        // setUserToken and setRefreshToken last stored.
        paramsBuilder.add(StringSet.refresh_token, JUtility.getRefreshToken(appContext));

        String userToken = JUtility.getUserToken(appContext);
        paramsBuilder.add(StringSet.token,userToken);
        FormBody formBody = paramsBuilder.build();

        String requestURL;
        if (_userType == UserType.USER) {
            // user refresh token
            requestURL = DratavoLoginAPI.ServerProtocol.USER_REFRESH_TOKEN_PATH;
        } else {
            // bm refresh token
            requestURL = DratavoLoginAPI.ServerProtocol.BM_REFRESH_TOKEN_PATH;
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(requestURL)
                .post(formBody)
                .addHeader(StringSet.X_DRATAVO_LOCALE, JUtility.getLanguageCode());

        Request request = requestBuilder.build();

        Call call = httpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failures such as no connection, a timeout or a cancel go to
                // onFailure with the exception message and leave refreshRetryCount unchanged.
                errorData.setErrorMessage(e.getMessage());
                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so it is buffered here before the status
                // switch and parsed inside each case.
                String responseContent = response.body().string();
                int code = response.code();
                try {
                    switch (code) {
                        case HttpURLConnection.HTTP_OK: {//200:
                            ResponseBody jsonResponse = new ResponseBody(responseContent);
                            // Success requires both keys. A 200 missing either one is reported
                            // through onError with result_code, which defaults to 100000 when
                            // absent.
                            if (jsonResponse.has(StringSet.token) && jsonResponse.has(StringSet.refresh_token)) {
                                refreshRetryCount = 0;

                                // new token
                                String token = null;

                                if (jsonResponse.has(StringSet.token)) {
                                    token = jsonResponse.getString(StringSet.token);

                                    //Save token to local preference
                                    JUtility.setUserToken(appContext, token);
                                }

                                String refresh_token = null;

                                if (jsonResponse.has(StringSet.refresh_token)) {
                                    refresh_token = jsonResponse.getString(StringSet.refresh_token);
                                    JUtility.setRefreshToken(appContext, refresh_token);
                                }

                                // The same values go to authCache, so getToken and getRefreshToken
                                // return the new pair without rereading preferences.
                                authCache.putAuthToken(token);
                                authCache.putAuthRefreshToken(refresh_token);

                                // The callback receives the literal 200, not the status variable.
                                callback.onSuccess(200);
                            } else {
                                errorData.setErrorCode(jsonResponse.optInt(StringSet.result_code, 100000));

                                if (jsonResponse.has(StringSet.error)) {
                                    errorData.setErrorMessage(jsonResponse.getString(StringSet.error));
                                }

                                callback.onError(errorData);
                            }
                            break;
                        }
                        case HttpURLConnection.HTTP_BAD_REQUEST: { //400
                            ResponseBody jsonResponse = new ResponseBody(responseContent);

                            // Each 400 bumps the shared counter and fires a fresh request from
                            // inside this callback. The first 400 sets the counter to 1 and
                            // retries, the second sets 2, the third sets 3, and the fourth sets 4
                            // and stops. At most four requests are sent before onError reports the
                            // last body's result_code and error.
                            refreshRetryCount += 1;

                            if (refreshRetryCount < 4) {
                                refreshToken(callback);
                            } else {
                                refreshRetryCount = 0;

                                errorData.setErrorCode(jsonResponse.optInt(StringSet.result_code, 100000));

                                if (jsonResponse.has(StringSet.error)) {
                                    errorData.setErrorMessage(jsonResponse.getString(StringSet.error));
                                }

                                callback.onError(errorData);
                            }
                            break;
                        }
                        default:
                            // Any other status, such as 401 or 500, is reported through onError
                            // with the HTTP code and reason phrase rather than a body field.
                            refreshRetryCount = 0;

                            errorData.setErrorCode(code);
                            errorData.setErrorMessage(response.message());

                            callback.onError(errorData);

                            break;
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    // A body that ResponseBody cannot parse counts as a failure, not an error, so
                    // callers see it through onFailure.
                    refreshRetryCount = 0;
                    e.printStackTrace();
                    errorData.setErrorMessage(e.getMessage());
                    callback.onFailure(errorData);
                }
            }
        });
    }
}
