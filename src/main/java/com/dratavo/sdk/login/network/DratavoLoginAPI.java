/*
 * Wraps the login server's HTTP endpoints in an object shared through getInstance. It signs users
 * or counselors up and in, reads and updates their profiles, registers and uses products, lists
 * counselors, and manages push tokens and notifications. initialize must run first. It stores the
 * Context and server type in statics and builds the configuration, refresh-token helper,
 * LoginCache and OkHttp client that the request methods read. Most request methods choose a user
 * or counselor URL from ServerProtocol, build a form or query request, store it in currentCall and
 * enqueue it. The OkHttp callback then turns a 200 into callback.onSuccess and anything else into
 * onError or onFailure. Successful logins and profile calls rebuild userAccount or
 * counselorAccount and write tokens into the LoginCache, which resolveToken and ensureTokenValid
 * read later to authorize calls.
 */
package com.dratavo.sdk.login.network;

import android.content.Context;
import android.os.Build;

import com.dratavo.sdk.login.IConfiguration;
import com.dratavo.sdk.login.helper.LoginCache;
import com.dratavo.sdk.login.network.model.CounselorAccount;
import com.dratavo.sdk.login.network.model.Notification;
import com.dratavo.sdk.login.network.model.ProductInfo;
import com.dratavo.sdk.login.network.model.UserAccount;
import com.dratavo.sdk.login.network.request.RequestGetBMListInfo;
import com.dratavo.sdk.login.network.request.RequestLoginInfo;
import com.dratavo.sdk.login.network.response.ErrorBody;
import com.dratavo.sdk.login.network.response.ResponseSignup;
import com.dratavo.sdk.util.CWErrorData;
import com.dratavo.sdk.util.DratavoRefreshTokenAPI;
import com.dratavo.sdk.util.CompanyInfo;
import com.dratavo.sdk.util.JUtility;
import com.dratavo.sdk.util.JobPosition;
import com.dratavo.sdk.util.ResponseBody;
import com.dratavo.sdk.util.ResponseCallback;
import com.dratavo.sdk.util.ServerType;
import com.dratavo.sdk.util.UserType;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.TokenRefreshRetryCallback;
import unnamed.NotificationCallback;

/**
 * The public fields act as shared state. initialize fills appContext, serverType, configuration,
 * loginCache, refreshTokenAPI and httpClient. The request methods and their OkHttp callbacks read
 * these fields when they run, not when the request was made, so reassigning one while a request is
 * pending changes what its callback sees.
 */
public class DratavoLoginAPI {
    /**
     * Static and shared by every instance. ServerProtocol.LoginAPIURL reads it, and so do the
     * EUROPE / CHINA_TENCENT checks that choose _v2 paths, extra headers and the 4010 refresh
     * branch. A null value makes LoginAPIURL throw a NullPointerException when ServerProtocol is
     * first initialized.
     */
    public static ServerType serverType;
    // ----------------------------------------------------------------------
    // MARK: - Constants
    // ----------------------------------------------------------------------

    public static final String PUT = "PUT";
    /**
     * These are passed to Request.Builder.method. GET and DELETE are sent here with a null body,
     * which OkHttp accepts for both. PUT is always paired with a FormBody.
     */
    public static final String DELETE = "DELETE";
    public static final String GET = "GET";

    // ----------------------------------------------------------------------
    // MARK: - Network Related Members
    // ----------------------------------------------------------------------

    /**
     * OkHttpClient
     */
    public OkHttpClient httpClient;
	/**
	 * Holds the most recently created Call. Every request method except onRequestGetProductInfo
	 * overwrites it, so when requests overlap it refers only to the last one started.
	 */
	public Call currentCall;

    //logging interceptor
    public final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);

    /**
     * Static so that the OkHttp callbacks, which run after initialize has returned, can still pass
     * a Context to JUtility.
     */
    public static Context appContext;

    /**
     * Builds absolute endpoint URLs from a host and port picked by the static serverType. The path
     * constants are plain static finals, so each is computed once, when this nested class is first
     * initialized.
     */
    public static class ServerProtocol {
        public static final String LOGIN_API_URL_DEV = "http://v1-service.login.example";
        public static final String LOGIN_API_URL_EUROPE = "https://v2-service.login.example";
        public static final String LOGIN_API_URL_CHINA_TENCENT = "http://203.0.113.10";
        public static final String LOGIN_API_URL_CHINA_PROXY = "http://app.cn.login.example";
        public static final String LOGIN_API_URL_PRO = "http://v1-service.login.example";

        /**
         * LoginAPIURL appends one of these to a host constant. The EUROPE host is returned without
         * any port suffix.
         */
        public static final String LOGIN_API_URL_PORT_PRO = ":8080";
        public static final String LOGIN_API_URL_PORT_DEV = ":8090";
        public static final String LOGIN_API_URL_PORT_CHINA_TENCENT = ":8080";
        public static final String LOGIN_API_URL_PORT_CHINA_PROXY = ":8080";

        /**
         * Every constant from here on calls LoginAPIURL() during class initialization. serverType
         * must therefore be set before anything touches ServerProtocol, and changing serverType
         * afterwards does not change these strings. The _v2 variants under /api/customers are
         * chosen by the request methods only when serverType is EUROPE or CHINA_TENCENT.
         */
        public static final String USER_SIGNUP_PATH_v2 = (LoginAPIURL() + "/api/customers");
        public static final String USER_SIGNUP_PATH = (LoginAPIURL() + "/api/users");
        public static final String USER_LOGIN_SNS_PATH = (LoginAPIURL() + "/api/login/social");
        public static final String USER_LOGIN_PATH = (LoginAPIURL() + "/api/login");
        public static final String USER_UPDATE_INFO_PATH_v2 = (LoginAPIURL() + "/api/customers/update");
        public static final String USER_UPDATE_INFO_PATH = (LoginAPIURL() + "/api/users/update");

        public static final String USER_GET_INFO_PATH_v2 = (LoginAPIURL() + "/api/customers/me");
        public static final String USER_GET_INFO_PATH = (LoginAPIURL() + "/api/users/me");
        public static final String USER_FIND_PASSWORD_PATH_v2 = (LoginAPIURL() + "/api/customers/password");
        public static final String USER_FIND_PASSWORD_PATH = (LoginAPIURL() + "/api/users/password");
        public static final String USER_CHANGE_PASSWORD_PATH_v2 = (LoginAPIURL() + "/api/customers/password_change");
        public static final String USER_CHANGE_PASSWORD_PATH = (LoginAPIURL() + "/api/users/password_change");
        public static final String USER_REGISTER_PRODUCT_PATH = (LoginAPIURL() + "/api/products/enter");
        public static final String USER_GET_PRODUCT_INFO_PATH = (LoginAPIURL() + "/product/info");
        public static final String USER_GET_CONSULTANT_LIST = (LoginAPIURL() + "/api/consultants");

        /**
         * BM paths under /api/consultants are used whenever configuration.getUserType() is not
         * UserType.USER. BM_SIGNUP_PATH and USER_GET_CONSULTANT_LIST build the same string. Signup
         * sends a POST to it and onRequestGetBMList sends a GET.
         */
        public static final String BM_SIGNUP_PATH = (LoginAPIURL() + "/api/consultants");
        public static final String BM_LOGIN_SNS_PATH = (LoginAPIURL() + "/api/consultants/login/social");
        public static final String BM_LOGIN_PATH = (LoginAPIURL() + "/api/consultants/login");
        public static final String BM_UPDATE_INFO_PATH = (LoginAPIURL() + "/api/consultants/update");
        public static final String BM_GET_INFO_PATH = (LoginAPIURL() + "/api/consultants/me");
        public static final String BM_FIND_PASSWORD_PATH = (LoginAPIURL() + "/api/consultants/password");
        public static final String BM_CHANGE_PASSWORD_PATH = (LoginAPIURL() + "/api/consultants/password_change");
        public static final String BM_REGISTER_PRODUCT_PATH = (LoginAPIURL() + "/api/consultants/products/enter");
        public static final String BM_COMPANY_CODE_PATH = (LoginAPIURL() + "/api/consultants/company");
        public static final String BM_REFRESH_TOKEN_PATH = (LoginAPIURL() + "/api/consultants/tokens/refresh");
        public static final String USER_REFRESH_TOKEN_PATH = (LoginAPIURL() + "/api/customers/tokens/refresh");
        /**
         * deleteNotification appends "/" and the numeric id to these paths, and getNotifications
         * adds page, per and title query parameters.
         */
        public static final String BM_NOTIFICATION_PATH = (LoginAPIURL() + "/api/consultants/notifications");
        public static final String USER_NOTIFICATION_PATH = (LoginAPIURL() + "/api/notifications");

        /**
         * Maps serverType.getValue() to a base URL. For example, 0 gives the dev host plus
         * ":8090", 2 gives the proxy host plus ":8080", and 3 gives the Europe host with no port.
         * Any value outside 0 to 4 falls back to the production host and port, the same as 1.
         */
        public static String LoginAPIURL() {
            switch (serverType.getValue()) {
                case 0: return (LOGIN_API_URL_DEV + LOGIN_API_URL_PORT_DEV);
                case 1: return (LOGIN_API_URL_PRO + LOGIN_API_URL_PORT_PRO);
                case 2:
                    return (LOGIN_API_URL_CHINA_PROXY + LOGIN_API_URL_PORT_CHINA_PROXY);
                case 3: return (LOGIN_API_URL_EUROPE);
                case 4: return (LOGIN_API_URL_CHINA_TENCENT + LOGIN_API_URL_PORT_CHINA_TENCENT);
                default: return (LOGIN_API_URL_PRO + LOGIN_API_URL_PORT_PRO);
            }
        }
    }

    /**
     * Public and mutable, so code outside getInstance can replace or clear it. The class also
     * keeps its implicit public constructor.
     */
    public static DratavoLoginAPI instance = null;

    /**
     * synchronized makes the null check and the creation atomic, so two threads calling this at
     * once get the same object.
     */
    public static synchronized DratavoLoginAPI getInstance() {
        if (instance == null) {
            instance = new DratavoLoginAPI();
        }
        return instance;
    }

    // ----------------------------------------------------------------------
    // MARK: - Members
    // ----------------------------------------------------------------------

    /**
     * IConfiguration
     */
    public IConfiguration configuration;

    /**
     * Only one of the two account fields is filled, depending on the user type. They are replaced
     * on successful signup, login, SNS login, getInfo and the update calls, and getAccountEmail
     * and getAccountID read them.
     */
    public UserAccount userAccount = null;
    public CounselorAccount counselorAccount = null;

    /**
     * Set by onRequestProductEnter and onRequestGetProductInfo, and read by onRequestUseProduct to
     * decide what its success callback returns.
     */
    public ProductInfo productInfo = null;

    /**
     * Debug mode - If true, use debugAppId and debugPassword. Default is false.
     */
    public boolean debugMode = false;
    /**
     * -1 is the sentinel for no override, checked in resolveAppId.
     */
    public int debugAppId = -1;
    /**
     * null is the sentinel for no override, checked in resolvePassword.
     */
    public String debugPassword = null;

    /**
     * Current login cache
     */
    public LoginCache loginCache;

    /**
     * Called on a 4010 error code in the EUROPE / CHINA_TENCENT branches of product enter, push
     * token, and the two notification enqueue helpers.
     */
    public DratavoRefreshTokenAPI refreshTokenAPI;

    // ----------------------------------------------------------------------
    // MARK: - Lifecycle
    // ----------------------------------------------------------------------


    public synchronized void initialize(Context context, int appId, UserType userType,
                                        ServerType serverType, String languageCode) {
        // The static context and serverType are overwritten on every call, so a second initialize
        // redirects later requests. The ServerProtocol paths keep whichever serverType was current
        // when that class was first used.
        appContext = context;
        // Must be assigned before anything touches ServerProtocol, because that class computes its
        // paths from this field once.
        DratavoLoginAPI.serverType = serverType;
        // JUtility keeps the language, the app id together with the user type, and the server type
        // against the context. getLanguageCode later feeds the locale header on most requests.
        JUtility.setLanguageCode(context, languageCode);
        JUtility.setAppID(context, appId, userType);
        JUtility.setLoginServer(context, serverType);

        // Configuration is built only once per instance. If the factory throws, the exception is
        // only printed and configuration stays null. The LoginCache construction below then throws
        // a NullPointerException on getPackageName.
        try {
            if (configuration == null) {
                configuration = IConfiguration.Factory.createConfiguration(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The refresh helper is fetched and initialized only the first time. A later initialize
        // with a different context does not re-initialize it. Failures are printed and leave
        // refreshTokenAPI null.
        try {
            if (refreshTokenAPI == null) {
                refreshTokenAPI = DratavoRefreshTokenAPI.getInstance();
                refreshTokenAPI.initialize(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new LoginCache keyed by the package name replaces any earlier one on each initialize,
        // so accounts built before this still hold the old cache object.
        loginCache = new LoginCache(context, configuration.getPackageName());

        // Both branches build the same client: 60-second connect, read and write timeouts,
        // HTTP/1.1 only, and a ConnectionPool allowing zero idle connections, so connections are
        // not kept for reuse after a request completes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            httpClient = new OkHttpClient.Builder()
            	.connectTimeout(60, TimeUnit.SECONDS)
            	.readTimeout(60, TimeUnit.SECONDS)
            	.writeTimeout(60, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(0, 5, TimeUnit.MINUTES))
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .addInterceptor(loggingInterceptor)
                .build();
        } else {
            httpClient = new OkHttpClient.Builder()
            	.connectTimeout(60, TimeUnit.SECONDS)
            	.readTimeout(60, TimeUnit.SECONDS)
            	.writeTimeout(60, TimeUnit.SECONDS)
	            .connectionPool(new ConnectionPool(0, 5, TimeUnit.MINUTES))
	            .protocols(Arrays.asList(Protocol.HTTP_1_1))
	            .addInterceptor(loggingInterceptor)
	            .build();
        }
    }

    // ----------------------------------------------------------------------
    // MARK: - Public API
    // ----------------------------------------------------------------------

    public void setDebugMode(boolean debugMode, int debugAppId, String debugPassword) {
        // The overrides only take effect while debugMode is true and the value is not its
        // sentinel. See resolveAppId and resolvePassword for the combinations.
        this.debugMode = debugMode;
        this.debugAppId = debugAppId;
        this.debugPassword = debugPassword;
    }

    /**
     * Return current user type.
     * @return User type value - int
     */
    public int getUsertype() { return configuration.getUserType().getValue(); }

    /**
     * Any user type other than UserType.USER reads counselorAccount. The result is null until a
     * signup, login or getInfo call of the matching kind has succeeded.
     */
    public String getAccountEmail() {
        if (configuration.getUserType() == UserType.USER) {
            if (userAccount != null) return userAccount.getEmail();
            else return null;
        } else {
            if (counselorAccount != null) return counselorAccount.getEmail();
            else return null;
        }
    }

    /**
     * Returns -1 when the account for the current user type has not been loaded. For example, a
     * counselor configuration with only userAccount set still yields -1.
     */
    public int getAccountID() {
        if (configuration.getUserType() == UserType.USER) {
            if (userAccount != null) return userAccount.getAccount_id();
            else return -1;
        } else {
            if (counselorAccount != null) return counselorAccount.getAccount_id();
            else return -1;
        }
    }

    /**
     * Request sign up with minimum login info.
     * @param callback ResponseCallback
     * @param info RequestLoginInfo
     */
    public void requestSignup(@NonNull ResponseCallback callback, RequestLoginInfo info) {
        // FormBody.Builder.add rejects null values. A null email or password in info, or a null OS
        // or language code from configuration, throws before onDidStart is called.
        String url = "";
        FormBody formBody = new FormBody.Builder()
                .add("email", info.email)
                .add("password", info.password)
                .add("os", configuration.getOS())
                .add("language", configuration.getLanguageCode())
                .add("app_id", String.valueOf(resolveAppId())).build();

        // URL choice, traced: a USER on the production server posts to /api/users. The same USER
        // on EUROPE or CHINA_TENCENT is switched to /api/customers (USER_SIGNUP_PATH_v2). A
        // counselor gets BM_SIGNUP_PATH in every case.
        if (configuration.getUserType() == UserType.USER) {
            url = ServerProtocol.USER_SIGNUP_PATH;
        } else {
            url = ServerProtocol.BM_SIGNUP_PATH;
        }
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            if (configuration.getUserType() == UserType.USER) {
                url = ServerProtocol.USER_SIGNUP_PATH_v2;
            } else {
                url = ServerProtocol.BM_SIGNUP_PATH;
            }
        }

        // Signup always carries the locale header, taken from JUtility's stored language code
        // rather than from the form's language field.
        Request request = new Request.Builder().url(url).post(formBody).
                addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode()).build();

        // onDidStart runs synchronously on the caller's thread before the request is queued.
        // onSuccess, onError and onFailure come later from OkHttp's callback thread.
        callback.onDidStart();
        currentCall = httpClient.newCall(request);

        // One CWErrorData per request, captured by the anonymous Callback. It is filled only on
        // the failure and error paths.
        CWErrorData errorData = new CWErrorData();

        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());
                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and closes it. The body must be read
                // before the status branch because both branches parse it.
                String responseContent = response.body().string();
                int responseCode = response.code();

                try {
                    // Only exactly 200 counts as success. A 201 or 204, for example, goes through
                    // the ErrorBody path and ends in onError.
                    if (responseCode != 200) {
                        ErrorBody errorBody = new ErrorBody(responseContent);

                        // The code stays -1 when the error body has no parsable code. The message
                        // is only set when an "error" key exists, otherwise it keeps CWErrorData's
                        // default.
                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        errorData.setErrorCode(errorCode);

                        if (errorBody.has("error")) {
                            errorData.setErrorMessage(errorBody.getString("error"));
                        }

                        callback.onError(errorData);

                    } else {
                        // The response is parsed twice: as ResponseSignup for the tokens and as
                        // ResponseBody for the account. The account is built with the current
                        // resolveAppId() and the shared loginCache.
                        ResponseSignup json = new ResponseSignup(responseContent);

                        if (configuration.getUserType() == UserType.USER) {
                            userAccount = new UserAccount(new ResponseBody(responseContent), resolveAppId(), loginCache);
                            JUtility.setUserId(appContext, userAccount.getAccount_id());
                            // The tokens are written to the cache before onSuccess, so a caller
                            // that issues a token-checked request from inside onSuccess already
                            // passes ensureTokenValid.
                            saveTokens(DratavoLoginAPI.this, json);

                            callback.onSuccess(userAccount);
                        } else {
                            counselorAccount = new CounselorAccount(new ResponseBody(responseContent), resolveAppId(), loginCache);
                            JUtility.setUserId(appContext, counselorAccount.getAccount_id());
                            saveTokens(DratavoLoginAPI.this, json);

                            callback.onSuccess(counselorAccount);
                        }
                    }

                } catch (ResponseBody.ResponseBodyException e) {
                    // Only ResponseBody.ResponseBodyException is caught here and reported as
                    // onFailure with its message. The request itself had reached the server.
                    e.printStackTrace();
                    errorData.setErrorMessage(e.getMessage());
                    callback.onFailure(errorData);
                }
            }
        });
    }

    /**
     * Save tokens to the local
     * @param api DratavoLoginAPI whose login cache receives the tokens
     * @param json ResponseSignup
     */
    public static void saveTokens(DratavoLoginAPI api, ResponseSignup json) {
        // Static, so callers pass the instance whose loginCache receives the tokens. A missing
        // "token" or "refresh_token" key passes null to the corresponding put call. Both keys are
        // written on every call.
        String accessToken = null;

        if (json.has("token")) {
            accessToken = json.getString("token");
        }

        String refreshToken = null;
        if (json.has("refresh_token")) {
            refreshToken = json.getString("refresh_token");
        }

        api.loginCache.putToken(accessToken);
        api.loginCache.putRefreshToken(refreshToken);
    }

    /**
     * Worked cases: debugAppId -1 returns the configured id whatever debugMode is. debugAppId 7
     * with debugMode false still returns the configured id. debugAppId 7 with debugMode true
     * returns 7.
     */
    public final int resolveAppId() {
        if (debugAppId == -1) {
            return configuration.getAppID();
        } else {
            return debugMode == false ? configuration.getAppID() : debugAppId;
        }
    }

    /**
     * Same rule as resolveAppId: the debug password is returned only when it is non-null and
     * debugMode is true.
     */
    public final String resolvePassword() {
        if (debugPassword == null) {
            return configuration.getAppPassword();
        } else {
            return this.debugMode == false ? configuration.getAppPassword() : debugPassword;
        }
    }

    /**
     * Request login with minimum login info
     * @param callback ResponseCallback
     * @param email Email address
     * @param password Password
     */
    public void requestLogin(@NonNull final ResponseCallback callback,
                             final String email, final String password) {
        // The cache is cleared before the request, so the previous tokens are gone even if this
        // login then fails or never completes.
        loginCache.clearAll();

        String url = "";

        // Unlike signup, the login form sends no os or language fields, only the credentials and
        // the resolved app id.
        FormBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("password", password)
                .add("app_id", String.valueOf(resolveAppId()))
                .build();

        Request request;

        // Both branches choose the same USER or BM login path. Only EUROPE and CHINA_TENCENT add
        // the locale header.
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            if (configuration.getUserType() == UserType.USER) {
                url = ServerProtocol.USER_LOGIN_PATH;
            } else {
                url = ServerProtocol.BM_LOGIN_PATH;
            }

            request = new Request.Builder().url(url).post(formBody)
                    .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode()).build();

        } else {
            if (configuration.getUserType() == UserType.USER) {
                url = ServerProtocol.USER_LOGIN_PATH;
            } else {
                url = ServerProtocol.BM_LOGIN_PATH;
            }

            request = new Request.Builder().url(url).post(formBody).build();
        }

        callback.onDidStart();
        currentCall = httpClient.newCall(request);

        CWErrorData errorData = new CWErrorData();

        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());
                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseContent = response.body().string();
                int responseCode = response.code();

                try {
                    if (responseCode != 200) {
                        ErrorBody errorBody = new ErrorBody(responseContent);

                        // The message defaults to an empty string. If getErrorCode throws,
                        // getError is skipped as well, so both the code -1 and the message "" are
                        // reported.
                        String errorMessage = "";
                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                            errorMessage = errorBody.getError();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        errorData.setErrorCode(errorCode);
                        errorData.setErrorMessage(errorMessage);

                        callback.onError(errorData);

                    } else {
                        // Login and SNS login also copy the token, refresh token and account id
                        // into JUtility. The EUROPE / CHINA_TENCENT product calls and the push and
                        // notification calls read the token from there instead of from loginCache.
                        ResponseSignup json = new ResponseSignup(responseContent);

                        if (configuration.getUserType() == UserType.USER) {
                            userAccount = new UserAccount(new ResponseBody(responseContent), resolveAppId(), loginCache);

                            JUtility.setUserToken(appContext, userAccount.getToken());
                            JUtility.setRefreshToken(appContext, userAccount.getRefresh_token());
                            JUtility.setUserId(appContext, userAccount.getAccount_id());
                            saveTokens(DratavoLoginAPI.this, json);

                            callback.onSuccess(userAccount);
                        } else {
                            counselorAccount = new CounselorAccount(new ResponseBody(responseContent), resolveAppId(), loginCache);
                            JUtility.setUserToken(appContext, counselorAccount.getToken());
                            JUtility.setRefreshToken(appContext, counselorAccount.getRefresh_token());
                            JUtility.setUserId(appContext, counselorAccount.getAccount_id());
                            saveTokens(DratavoLoginAPI.this, json);

                            callback.onSuccess(counselorAccount);
                        }
                    }

                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    errorData.setErrorMessage(e.getMessage());
                    callback.onFailure(errorData);
                }
            }
        });
    }

    /**
     * Request login with minimum login info via SNS.
     * @param callback ResponseCallback
     * @param socialType Social login type - String
     * @param token Social login token - String
     */
    public void requestLoginSNS(@NonNull final ResponseCallback callback,
                                final String socialType,
                                final String token) {
        // Clears the cache first, like requestLogin. This path never adds the locale header and
        // uses the same SNS URL on every server type.
        loginCache.clearAll();

        String url = "";

        // The social type and the social token go into the social and social_id fields. A null for
        // either throws inside FormBody.Builder.add.
        FormBody formBody = new FormBody.Builder()
                .add("social", socialType)
                .add("social_id", token)
                .add("app_id", String.valueOf(resolveAppId()))
                .build();

        if (configuration.getUserType() == UserType.USER) {
            url = ServerProtocol.USER_LOGIN_SNS_PATH;
        } else {
            url = ServerProtocol.BM_LOGIN_SNS_PATH;
        }

        Request request = new Request.Builder().url(url).post(formBody).build();

        callback.onDidStart();
        currentCall = httpClient.newCall(request);

        CWErrorData errorData = new CWErrorData();

        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());
                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseContent = response.body().string();
                int responseCode = response.code();

                try {
                    if (responseCode != 200) {
                        ErrorBody errorBody = new ErrorBody(responseContent);

                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        errorData.setErrorCode(errorCode);

                        if (errorBody.has("error")) {
                            errorData.setErrorMessage(errorBody.getString("error"));
                        }

                        callback.onError(errorData);

                    } else {
                        ResponseSignup json = new ResponseSignup(responseContent);

                        if (configuration.getUserType() == UserType.USER) {
                            userAccount = new UserAccount(new ResponseBody(responseContent), resolveAppId(), loginCache);

                            JUtility.setUserToken(appContext, userAccount.getToken());
                            JUtility.setRefreshToken(appContext, userAccount.getRefresh_token());
                            JUtility.setUserId(appContext, userAccount.getAccount_id());
                            saveTokens(DratavoLoginAPI.this, json);

                            callback.onSuccess(userAccount);
                        } else {
                            counselorAccount = new CounselorAccount(new ResponseBody(responseContent), resolveAppId(), loginCache);
                            JUtility.setUserToken(appContext, counselorAccount.getToken());
                            JUtility.setRefreshToken(appContext, counselorAccount.getRefresh_token());
                            JUtility.setUserId(appContext, counselorAccount.getAccount_id());
                            saveTokens(DratavoLoginAPI.this, json);

                            callback.onSuccess(counselorAccount);
                        }
                    }

                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    errorData.setErrorMessage(e.getMessage());
                    callback.onFailure(errorData);
                }
            }
        });
    }

    /**
     * Request logout.
     * @param callback ResponseCallback
     * @return Return 203 in the callback if it logout successfully.
     */
    public void onRequestLogout(@NonNull ResponseCallback callback) {
        // Logout is local only and sends no request. It empties the cache and reports 203
        // immediately on the caller's thread, without calling onDidStart. The JUtility token and
        // the account fields are left as they are.
        loginCache.clearAll();

        callback.onSuccess(203);
    }

    /**
     * Request find password with email address.
     * @param callback ResponseCallback
     * @param email Email address - String
     */
    public void requestFindPassword(@NonNull final ResponseCallback callback, @NonNull String email) {

        // Needs no stored token, so it works when logged out. Only the email and app id are sent.
        String url = "";

        FormBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("app_id", String.valueOf(resolveAppId()))
                .build();

        // As with signup, a USER on EUROPE or CHINA_TENCENT is moved to the /api/customers
        // variant, while counselors keep the BM path everywhere.
        if (configuration.getUserType() == UserType.USER) {
            url = ServerProtocol.USER_FIND_PASSWORD_PATH;
        } else {
            url = ServerProtocol.BM_FIND_PASSWORD_PATH;
        }
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            if (configuration.getUserType() == UserType.USER) {
                url = ServerProtocol.USER_FIND_PASSWORD_PATH_v2;
            } else {
                url = ServerProtocol.BM_FIND_PASSWORD_PATH;
            }
        }

        Request request = new Request.Builder().url(url).post(formBody)
                .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode()).build();

        callback.onDidStart();

        currentCall = httpClient.newCall(request);

        CWErrorData errorData = new CWErrorData();

        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());
                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseContent = response.body().string();
                int responseCode = response.code();

                try {
                    if (responseCode != 200) {
                        ErrorBody errorBody = new ErrorBody(responseContent);

                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        errorData.setErrorCode(errorCode);

                        if (errorBody.has("error")) {
                            errorData.setErrorMessage(errorBody.getString("error"));
                        }

                        callback.onError(errorData);

                    } else {
                        // A 200 clears the local cache before reporting 201, so any session that
                        // existed is logged out locally.
                        loginCache.clearAll();

                        callback.onSuccess(201);
                    }

                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    errorData.setErrorMessage(e.getMessage());
                    callback.onFailure(errorData);
                }
            }
        });
    }

    /**
     * Request change password with new password.
     * @param callback ResponseCallback
     * @param oldPassword Current or old password - String
     * @param newPassword New password - String
     */
    public void requestChangePassword(@NonNull final ResponseCallback callback,
                                      final String oldPassword, final String newPassword) {
        // Without a cached token this reports -101 through onError and returns before onDidStart,
        // so the caller sees an error with no matching start.
        if (!ensureTokenValid(callback)) return;

        String url = "";

        FormBody formBody = new FormBody.Builder()
                .add("password", oldPassword)
                .add("new_password", newPassword)
                .build();

        if (configuration.getUserType() == UserType.USER) {
            url = ServerProtocol.USER_CHANGE_PASSWORD_PATH;
        } else {
            url = ServerProtocol.BM_CHANGE_PASSWORD_PATH;
        }

        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            if (configuration.getUserType() == UserType.USER) {
                url = ServerProtocol.USER_CHANGE_PASSWORD_PATH_v2;
            } else {
                url = ServerProtocol.BM_CHANGE_PASSWORD_PATH;
            }
        }

        // The token header name depends on the user type: the user header for USER and the
        // consultant header otherwise. Both carry resolveToken(), which is "NONE" only when no
        // token is cached.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                .addHeader(configuration.getUserType() == UserType.USER ? "X-DRATAVO-TOKEN" : "X-DRATAVO-CONSULTANT-TOKEN", resolveToken())
                .post(formBody).build();

        callback.onDidStart();

        currentCall = httpClient.newCall(request);

        CWErrorData errorData = new CWErrorData();

        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());
                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseContent = response.body().string();
                int responseCode = response.code();

                try {
                    if (responseCode != 200) {
                        ErrorBody errorBody = new ErrorBody(responseContent);

                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        errorData.setErrorCode(errorCode);

                        if (errorBody.has("error")) {
                            errorData.setErrorMessage(errorBody.getString("error"));
                        }

                        callback.onError(errorData);

                    } else {
                        // A successful change clears the cache, so the caller must log in again
                        // before any token-checked call passes ensureTokenValid. The result code
                        // reported is 202.
                        loginCache.clearAll();

                        callback.onSuccess(202);
                    }

                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    errorData.setErrorMessage(e.getMessage());
                    callback.onFailure(errorData);
                }
            }
        });
    }

    /**
     * Request update info to server.
     * @param callback ResponseCallback
     * @param userName Current user name - String
     * @param phone Current counselor phone - String
     * @param address Current user address - String
     * @param note Current user note - String
     * @param jobPosition Current counselor job position - JobPosition
     */
    public void requestUpdateBMInfo(@NonNull final ResponseCallback callback, String userName, String phone, String address, String note, JobPosition jobPosition) {
        // The form is built after the token check. The company, branch and shop ids all come from
        // the same CompanyInfo constant, and a null jobPosition throws a NullPointerException on
        // getStrValue.
        if (!ensureTokenValid(callback)) return;

        String url = "";

        FormBody formBody = new FormBody.Builder()
                .add("name", userName)
                .add("os", configuration.getOS())
                .add("language", configuration.getLanguageCode())
                .add("phone", phone)
                .add("address", address)
                .add("note", note)
                .add("consultant_company_id", String.valueOf(CompanyInfo.DRATAVO_COMPANY.getValue()))
                .add("consultant_branch_id", String.valueOf(CompanyInfo.DRATAVO_COMPANY.getValue()))
                .add("consultant_shop_id", String.valueOf(CompanyInfo.DRATAVO_COMPANY.getValue()))
                .add("consultant_position_id", jobPosition.getStrValue())
                .build();

        if (configuration.getUserType() == UserType.USER) {
            url = ServerProtocol.USER_UPDATE_INFO_PATH;
        } else {
            url = ServerProtocol.BM_UPDATE_INFO_PATH;
        }
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            if (configuration.getUserType() == UserType.USER) {
                url = ServerProtocol.USER_UPDATE_INFO_PATH_v2;
            } else {
                url = ServerProtocol.BM_UPDATE_INFO_PATH;
            }
        }

        // This request always sends the consultant token header, whatever the user type, together
        // with the locale header.
        Request request = new Request.Builder().url(url).method(PUT, formBody)
                .addHeader("X-DRATAVO-CONSULTANT-TOKEN", resolveToken())
                .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode()).build();

        callback.onDidStart();

        currentCall = httpClient.newCall(request);

        CWErrorData errorData = new CWErrorData();

        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());
                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseContent = response.body().string();
                int responseCode = response.code();

                try {
                    if (responseCode != 200) {
                        ErrorBody errorBody = new ErrorBody(responseContent);

                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        errorData.setErrorCode(errorCode);

                        if (errorBody.has("error")) {
                            errorData.setErrorMessage(errorBody.getString("error"));
                        }

                        callback.onError(errorData);

                    } else {
                        // On success this always rebuilds counselorAccount, never userAccount, and
                        // then saves whatever tokens the response carries.
                        ResponseSignup json = new ResponseSignup(responseContent);
                        counselorAccount = new CounselorAccount(new ResponseBody(responseContent), resolveAppId(), loginCache);
                        saveTokens(DratavoLoginAPI.this, json);

                        callback.onSuccess(counselorAccount);
                    }

                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    errorData.setErrorMessage(e.getMessage());
                    callback.onFailure(errorData);
                }
            }
        });
    }

    /**
     * Request update info to server.
     * @param callback ResponseCallback
     * @param userName Current user name - String
     * @param phone Current user phone - String
     * @param birthday Current user birthday - String
     * @param address Current user address - String
     * @param note Current user note - String
     */
    public void requestUpdateInfo(@NonNull final ResponseCallback callback,
                                  String userName,
                                  String phone,
                                  String birthday,
                                  String address,
                                  String note) {
        // The user profile update. It sends a birth field instead of the consultant company fields
        // and reports the updated account on success.
        if (!ensureTokenValid(callback)) return;

        String url = "";

        FormBody formBody = new FormBody.Builder()
                .add("name", userName)
                .add("os", configuration.getOS())
                .add("language", configuration.getLanguageCode())
                .add("phone", phone)
                .add("birth", birthday)
                .add("address", address)
                .add("note", note)
                .build();

        if (configuration.getUserType() == UserType.USER) {
            url = ServerProtocol.USER_UPDATE_INFO_PATH;
        } else {
            url = ServerProtocol.BM_UPDATE_INFO_PATH;
        }
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            if (configuration.getUserType() == UserType.USER) {
                url = ServerProtocol.USER_UPDATE_INFO_PATH_v2;
            } else {
                url = ServerProtocol.BM_UPDATE_INFO_PATH;
            }
        }

        // The token header follows the user type here, unlike requestUpdateBMInfo.
        Request request = new Request.Builder().url(url).method(PUT, formBody)
                .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                .addHeader(configuration.getUserType() == UserType.USER ? "X-DRATAVO-TOKEN" : "X-DRATAVO-CONSULTANT-TOKEN", resolveToken())
                .build();

        callback.onDidStart();

        currentCall = httpClient.newCall(request);

        CWErrorData errorData = new CWErrorData();

        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());
                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseContent = response.body().string();
                int responseCode = response.code();

                try {
                    if (responseCode != 200) {
                        ErrorBody errorBody = new ErrorBody(responseContent);

                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        errorData.setErrorCode(errorCode);

                        if (errorBody.has("error")) {
                            errorData.setErrorMessage(errorBody.getString("error"));
                        }

                        callback.onError(errorData);

                    } else {
                        // On success this always rebuilds userAccount, even when the configured
                        // type is a counselor.
                        ResponseSignup json = new ResponseSignup(responseContent);
                        userAccount = new UserAccount(new ResponseBody(responseContent), resolveAppId(), loginCache);
                        saveTokens(DratavoLoginAPI.this, json);

                        callback.onSuccess(userAccount);
                    }

                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    errorData.setErrorMessage(e.getMessage());
                    callback.onFailure(errorData);
                }
            }
        });
    }

    /**
     * Request the current account info from the server.
     * @param callback ResponseCallback
     * @return Returns the account info in the callback, a UserAccount or a CounselorAccount.
     */
    public void requestGetInfo(@NonNull final ResponseCallback callback) {
        // Reads the profile with GET and no body. It returns early with -101 when no token is
        // cached.
        if (!ensureTokenValid(callback)) return;

        String url = "";

        if (configuration.getUserType() == UserType.USER) {
            url = ServerProtocol.USER_GET_INFO_PATH;
        } else {
            url = ServerProtocol.BM_GET_INFO_PATH;
        }
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            if (configuration.getUserType() == UserType.USER) {
                url = ServerProtocol.USER_GET_INFO_PATH_v2;
            } else {
                url = ServerProtocol.BM_GET_INFO_PATH;
            }
        }

        Request request = new Request.Builder().url(url).method(GET, null)
                .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                .addHeader(configuration.getUserType() == UserType.USER ? "X-DRATAVO-TOKEN" : "X-DRATAVO-CONSULTANT-TOKEN", resolveToken())
                .build();

        callback.onDidStart();

        currentCall = httpClient.newCall(request);

        CWErrorData errorData = new CWErrorData();

        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());
                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseContent = response.body().string();
                int responseCode = response.code();

                try {
                    if (responseCode != 200) {
                        ErrorBody errorBody = new ErrorBody(responseContent);

                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        errorData.setErrorCode(errorCode);

                        if (errorBody.has("error")) {
                            errorData.setErrorMessage(errorBody.getString("error"));
                        }

                        callback.onError(errorData);

                    } else {
                        // Here the tokens are saved before the account is built. If the response
                        // has no token keys, null is passed to both cache puts.
                        ResponseSignup json = new ResponseSignup(responseContent);
                        saveTokens(DratavoLoginAPI.this, json);

                        if (configuration.getUserType() == UserType.USER) {
                            userAccount = new UserAccount(new ResponseBody(responseContent), resolveAppId(), loginCache);
                            callback.onSuccess(userAccount);
                        } else {
                            counselorAccount = new CounselorAccount(new ResponseBody(responseContent), resolveAppId(), loginCache);
                            callback.onSuccess(counselorAccount);
                        }
                    }

                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    errorData.setErrorMessage(e.getMessage());
                    callback.onFailure(errorData);
                }
            }
        });
    }

    /**
     * Register product
     * @param callback ResponseCallback
     * @param opticNumber Optic number - String
     */
    public void onRequestProductEnter(@NonNull final ResponseCallback callback, String opticNumber) {
        // No ensureTokenValid check and no onDidStart here. The token starts as "NONE" but is
        // replaced in both branches: from JUtility on EUROPE / CHINA_TENCENT, and from the
        // LoginCache elsewhere.
        String url = "";
        String token = "NONE";
        FormBody formBody = null;
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            token = JUtility.getUserToken(appContext);
            // The two forms differ only in the key that carries the app id: application_id here
            // and apk_url_mng_id in the other branch. first_use_date is always sent as "Y".
            formBody = new FormBody.Builder()
                    .add("optic_number", opticNumber)
                    .add("password", resolvePassword())
                    .add("application_id", String.valueOf(resolveAppId()))
                    .add("use_date", configuration.getDate())
                    .add("use_time", configuration.getTime())
                    .add("mac_address", configuration.getMacAddress())
                    .add("first_use_date", "Y")
                    .add("lat", configuration.getGPSLatitude())
                    .add("lng", configuration.getGPSLongitude())
                    .build();
        } else {
            token = resolveToken();
            formBody = new FormBody.Builder()
                    .add("optic_number", opticNumber)
                    .add("password", resolvePassword())
                    .add("apk_url_mng_id", String.valueOf(resolveAppId()))
                    .add("use_date", configuration.getDate())
                    .add("use_time", configuration.getTime())
                    .add("mac_address", configuration.getMacAddress())
                    .add("first_use_date", "Y")
                    .add("lat", configuration.getGPSLatitude())
                    .add("lng", configuration.getGPSLongitude())
                    .build();
        }
        // The product paths are chosen only by user type. Unlike the account endpoints, there is
        // no _v2 variant per server.
        if (configuration.getUserType() == UserType.USER) {
            url = ServerProtocol.USER_REGISTER_PRODUCT_PATH;
        } else {
            url = ServerProtocol.BM_REGISTER_PRODUCT_PATH;
        }

        Request request = new Request.Builder().url(url).post(formBody)
                .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                .addHeader(configuration.getUserType() == UserType.USER ? "X-DRATAVO-TOKEN" : "X-DRATAVO-CONSULTANT-TOKEN", token)
                .build();

        currentCall = httpClient.newCall(request);

        CWErrorData errorData = new CWErrorData();

        // The URL and optic number are copied into finals so the 4010 branch can hand them to
        // TokenRefreshRetryCallback along with the original callback.
        final String refUrl = url;
        final String refOpticNumber = opticNumber;
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());
                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                int responseCode = response.code();

                try {
                    if (responseCode != 200) {
                        ErrorBody errorBody = new ErrorBody(string);

                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        errorData.setErrorCode(errorCode);

                        if (errorBody.has("error")) {
                            errorData.setErrorMessage(errorBody.getString("error"));
                        }

                        // On EUROPE / CHINA_TENCENT, error code 4010 calls
                        // refreshTokenAPI.refreshToken instead of onError, so the original
                        // callback gets no error from this method on that path. Any other code, or
                        // any other server, goes straight to onError.
                        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
                            // 4010: expired authentication, refresh the token and retry
                            if (errorCode == 4010) {
                                refreshTokenAPI.refreshToken(new TokenRefreshRetryCallback(DratavoLoginAPI.this, callback, refUrl, refOpticNumber));
                            } else {
                                callback.onError(errorData);
                            }
                        } else {
                            callback.onError(errorData);
                        }
                    } else {
                        // An HTTP 200 is not enough: the body's result_code must be the string
                        // "0". Any other value becomes the error code through Integer.parseInt,
                        // which throws NumberFormatException for a non-numeric code, and the
                        // ResponseBodyException handler does not catch that.
                        ResponseBody responseBody = new ResponseBody(string);
                        String result_code = responseBody.getString("result_code");
                        if (result_code.equals("0")) {
                            // productInfo is replaced before the callback, so a later
                            // onRequestUseProduct can return its getObjectForApp() view.
                            productInfo = new ProductInfo(new ResponseBody(string), resolveAppId(), loginCache);

                            callback.onSuccess(productInfo.getObjectForApp());
                        } else {
                            errorData.setErrorCode(Integer.parseInt(result_code));

                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    errorData.setErrorMessage(e.getMessage());
                    callback.onFailure(errorData);
                }
            }
        });
    }

    /**
     * Product use start
     * @param callback ResponseCallback
     * @param opticNumber Product's optic number
     */
    public void onRequestUseProduct(@NonNull final ResponseCallback callback, String opticNumber) {
        // Sends the same form to the same register-product path as onRequestProductEnter, but with
        // no 4010 refresh branch and without updating productInfo.
        String url = "";
        String token = "NONE";
        FormBody formBody = null;
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            token = JUtility.getUserToken(appContext);
            formBody = new FormBody.Builder()
                    .add("optic_number", opticNumber)
                    .add("password", resolvePassword())
                    .add("application_id", String.valueOf(resolveAppId()))
                    .add("use_date", configuration.getDate())
                    .add("use_time", configuration.getTime())
                    .add("mac_address", configuration.getMacAddress())
                    .add("first_use_date", "Y")
                    .add("lat", configuration.getGPSLatitude())
                    .add("lng", configuration.getGPSLongitude())
                    .build();
        } else {
            token = resolveToken();
            formBody = new FormBody.Builder()
                    .add("optic_number", opticNumber)
                    .add("password", resolvePassword())
                    .add("apk_url_mng_id", String.valueOf(resolveAppId()))
                    .add("use_date", configuration.getDate())
                    .add("use_time", configuration.getTime())
                    .add("mac_address", configuration.getMacAddress())
                    .add("first_use_date", "Y")
                    .add("lat", configuration.getGPSLatitude())
                    .add("lng", configuration.getGPSLongitude())
                    .build();
        }
        if (configuration.getUserType() == UserType.USER) {
            url = ServerProtocol.USER_REGISTER_PRODUCT_PATH;
        } else {
            url = ServerProtocol.BM_REGISTER_PRODUCT_PATH;
        }

        Request request = new Request.Builder().url(url).post(formBody)
                .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                .addHeader(configuration.getUserType() == UserType.USER ? "X-DRATAVO-TOKEN" : "X-DRATAVO-CONSULTANT-TOKEN", token)
                .build();

        currentCall = httpClient.newCall(request);

        CWErrorData errorData = new CWErrorData();

        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());
                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                int responseCode = response.code();

                try {
                    if (responseCode != 200) {
                        ErrorBody errorBody = new ErrorBody(string);

                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        errorData.setErrorCode(errorCode);

                        if (errorBody.has("error")) {
                            errorData.setErrorMessage(errorBody.getString("error"));
                        }

                        callback.onError(errorData);
                    } else {
                        ResponseBody responseBody = new ResponseBody(string);
                        String result_code = responseBody.getString("result_code");
                        if (result_code.equals("0")) {
                            // On success the result depends on earlier calls. If no product info
                            // was ever loaded, the raw ResponseBody is passed on. Otherwise the
                            // previously stored productInfo.getObjectForApp() is returned, not
                            // data from this response.
                            if (productInfo == null) {
                                callback.onSuccess(responseBody);
                            } else {
                                callback.onSuccess(productInfo.getObjectForApp());
                            }
                        } else {
                            errorData.setErrorCode(Integer.parseInt(result_code));

                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    errorData.setErrorMessage(e.getMessage());
                    callback.onFailure(errorData);
                }
            }
        });
    }

    /**
     * "NONE" is the sentinel for no cached token. ensureTokenValid compares against it, and it is
     * also sent as the header value when a request goes out without a token.
     */
    public final String resolveToken() {
        return loginCache.getToken() == null ? "NONE" : loginCache.getToken();
    }

    /**
     * Passes ensureTokenValid but adds no token header, only the locale header. It always uses the
     * user product-info path, whatever the user type. This call is not stored in currentCall and
     * does not call onDidStart.
     */
    public void onRequestGetProductInfo(@NonNull  final ResponseCallback callback,
                                        final String opticNumber) {
        if (!ensureTokenValid(callback)) return;

        String url = ServerProtocol.USER_GET_PRODUCT_INFO_PATH;

        // HttpUrl.parse returns null for a string it cannot parse as an http or https URL, and
        // newBuilder would then throw a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

        // The optic number and the resolved app password go in the query string, percent-encoded
        // by addQueryParameter.
        urlBuilder.addQueryParameter("optic_number", opticNumber);
        urlBuilder.addQueryParameter("password", resolvePassword());

        Request request = new Request.Builder().url(urlBuilder.build()).method(GET, null)
                .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                .build();

        CWErrorData errorData = new CWErrorData();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());
                // Unlike the other methods, a transport failure here is reported through onError,
                // not onFailure.
                callback.onError(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                int responseCode = response.code();
                try {
                    if (responseCode != 200) {
                        // A non-200 reports the HTTP status and reason phrase directly, without
                        // parsing an error body.
                        errorData.setErrorCode(responseCode);
                        errorData.setErrorMessage(response.message());
                        callback.onError(errorData);
                    } else {
                        productInfo = new ProductInfo(new ResponseBody(string), resolveAppId(), loginCache);

                        callback.onSuccess(productInfo.getObjectForApp());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorData.setErrorMessage(e.getMessage());
                    callback.onError(errorData);
                }
            }
        });
    }

    /**
     * Call all counselor list
     * @param callback ResponseCallback
     * @param info RequestGetBMListInfo
     */
    public void onRequestGetBMList(@NonNull final ResponseCallback callback, @NonNull RequestGetBMListInfo info) {
        // Lists consultants filtered by whichever of the four id strings are non-null. Null
        // filters are left out of the query entirely rather than sent empty.
        if (!ensureTokenValid(callback)) return;

        String url = ServerProtocol.USER_GET_CONSULTANT_LIST;

        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

        if (info.company_ids != null) {
            urlBuilder.addQueryParameter("company_ids", info.company_ids);
        }
        if (info.branch_ids != null) {
            urlBuilder.addQueryParameter("branch_ids", info.branch_ids);
        }
        if (info.shop_ids != null) {
            urlBuilder.addQueryParameter("shop_ids", info.shop_ids);
        }
        if (info.position_ids != null) {
            urlBuilder.addQueryParameter("position_ids", info.position_ids);
        }

        // Always sends the consultant token header, even though the path is the USER
        // consultant-list constant.
        Request request = new Request.Builder().url(urlBuilder.build()).method(GET, null)
                .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                .addHeader("X-DRATAVO-CONSULTANT-TOKEN", resolveToken()).build();

        callback.onDidStart();

        currentCall = httpClient.newCall(request);

        CWErrorData errorData = new CWErrorData();

        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());
                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseContent = response.body().string();
                int responseCode = response.code();

                try {
                    if (responseCode != 200) {
                        ErrorBody errorBody = new ErrorBody(responseContent);

                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        errorData.setErrorCode(errorCode);

                        if (errorBody.has("error")) {
                            errorData.setErrorMessage(errorBody.getString("error"));
                        }

                        callback.onError(errorData);

                    } else {
                        // A 200 succeeds only when the body parses as a non-empty JSON array. For
                        // example, "[]" or a JSON object body both end in onError with -205 and
                        // "List is empty." On success the raw JSON text is passed on, not the
                        // parsed array.
                        JSONArray json = null;
                        try {
                            json = new JSONArray(responseContent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        errorData.setErrorCode(-205);
                        errorData.setErrorMessage("List is empty.");
                        if (json != null) {
                            if (json.length() > 0) {
                                callback.onSuccess(responseContent);
                            } else {
                                callback.onError(errorData);
                            }
                        } else {
                            callback.onError(errorData);
                        }
                    }

                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    errorData.setErrorMessage(e.getMessage());
                    callback.onFailure(errorData);
                }
            }
        });
    }

    /**
     * Despite the message, this checks only whether a token is cached, not whether it has expired.
     * It reports -101 synchronously on the caller's thread and returns false so the caller can
     * stop before building its request.
     */
    public final boolean ensureTokenValid(ResponseCallback callback) {
        if (resolveToken().equals("NONE")) {
            CWErrorData errorData = new CWErrorData();
            errorData.setErrorCode(-101);
            errorData.setErrorMessage("Token expired!");
            callback.onError(errorData);
            return false;
        }
        return true;
    }

    /**
     * API for update user device token
     * @param callback ResponseCallback
     * @param email User or counselor account
     * @param pushToken Push token
     */
    public void updatePushToken(@NonNull final ResponseCallback callback, String email, String pushToken) {
        // Needs no ensureTokenValid check. The token comes from JUtility, so it is the one stored
        // by login or SNS login, not by signup. A null email or push token throws inside
        // FormBody.Builder.add.
        FormBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("push_token", pushToken)
                .build();

        // For USER the path is always USER_UPDATE_INFO_PATH_v2, whatever the server type.
        // Counselors use BM_UPDATE_INFO_PATH. The form is sent with PUT.
        Request request = new Request.Builder()
                .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                .addHeader(configuration.getUserType() == UserType.USER ? "X-DRATAVO-TOKEN" : "X-DRATAVO-CONSULTANT-TOKEN", JUtility.getUserToken(appContext))
                .url(configuration.getUserType() == UserType.USER ? ServerProtocol.USER_UPDATE_INFO_PATH_v2 : ServerProtocol.BM_UPDATE_INFO_PATH)
                .put(formBody)
                .build();

        callback.onDidStart();
        currentCall = httpClient.newCall(request);

        CWErrorData errorData = new CWErrorData();

        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());
                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseContent = response.body().string();
                int responseCode = response.code();
                // Declared outside the try so that both the non-200 branch and the error-in-200
                // branch fill the same variable. It stays -1 whenever getErrorCode throws.
                int errorCode = -1;
                try {
                    if (responseCode != 200) {
                        ErrorBody errorBody = new ErrorBody(responseContent);

                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        errorData.setErrorCode(errorCode);

                        if (errorBody.has("error")) {
                            errorData.setErrorMessage(errorBody.getString("error"));
                        }
                        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
                            // 4010: expired authentication, refresh the token and retry
                            if (errorCode == 4010) {
                                // On a 4010 the email and push token are handed to
                                // TokenRefreshRetryCallback instead of a URL and optic number.
                                // Nothing is reported to the callback here on that path.
                                refreshTokenAPI.refreshToken(new TokenRefreshRetryCallback(DratavoLoginAPI.this, callback, email, pushToken));
                            } else {
                                callback.onError(errorData);
                            }
                        } else {
                            callback.onError(errorData);
                        }
                    } else {
                        // A 200 can still carry an "error" key. That case is reported through a
                        // fresh CWErrorData, with no transport message in it, via onError. Only a
                        // 200 without "error" passes the ResponseBody to onSuccess.
                        ResponseBody responseBody = new ResponseBody(responseContent);
                        if (responseBody.has("error")) {
                            ErrorBody errorBody = new ErrorBody(responseContent);
                            try {
                                errorCode = errorBody.getErrorCode();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            CWErrorData bodyErrorData = new CWErrorData();
                            bodyErrorData.setErrorCode(errorCode);

                            if (errorBody.has("error")) {
                                bodyErrorData.setErrorMessage(errorBody.getString("error"));
                            }

                            callback.onError(bodyErrorData);
                        } else {
                            callback.onSuccess(responseBody);
                        }
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    errorData.setErrorMessage(e.getMessage());
                    callback.onFailure(errorData);
                }
            }
        });
    }

    /**
     * API for delete notification
     * @param callback ResponseCallback
     * @param id Notification's id
     */
    public void deleteNotification(@NonNull ResponseCallback callback, int id) {
        // Builds the notification path plus "/" plus the id. For example, id 42 for a USER gives
        // the user notification path followed by "/42". The token comes from JUtility.
        StringBuilder sb = new StringBuilder();
        sb.append(configuration.getUserType() == UserType.USER ? ServerProtocol.USER_NOTIFICATION_PATH : ServerProtocol.BM_NOTIFICATION_PATH).append("/").append(id);
        Request request = new Request.Builder()
                .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                .addHeader(configuration.getUserType() == UserType.USER ? "X-DRATAVO-TOKEN" : "X-DRATAVO-CONSULTANT-TOKEN", JUtility.getUserToken(appContext))
                .url(sb.toString())
                .method(DELETE, null)
                .build();
        // DELETE with a null body. The 200, error and 4010 handling is shared through
        // enqueueForString, which returns the raw response text.
        enqueueForString(callback,  request);
    }

    /**
     * Call notification list
     * @param callback ResponseCallback
     * @param page Page number
     * @param per Page size
     * @param status Value sent as the title query parameter
     */
    public void getNotifications(@NonNull ResponseCallback callback, int page, int per, String status) {
        // The token header follows the user type and its value is read from JUtility, not from
        // loginCache. HttpUrl.parse returns null for an unparsable URL, and the newBuilder call
        // would then throw.
        HttpUrl httpUrl = HttpUrl.parse(configuration.getUserType() == UserType.USER ? ServerProtocol.USER_NOTIFICATION_PATH : ServerProtocol.BM_NOTIFICATION_PATH);
        HttpUrl.Builder httpBuilder = httpUrl.newBuilder();
        // Worked query: page 2, per 20 and status "x" produce ?page=2&per=20&title=x. The status
        // argument is sent under the title key.
        httpBuilder.addQueryParameter("page", String.valueOf(page));
        httpBuilder.addQueryParameter("per", String.valueOf(per));
        httpBuilder.addQueryParameter("title", status);
        Request request = new Request.Builder()
                .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                .addHeader(configuration.getUserType() == UserType.USER ? "X-DRATAVO-TOKEN" : "X-DRATAVO-CONSULTANT-TOKEN", JUtility.getUserToken(appContext))
                .url(httpBuilder.build())
                .method(GET, null)
                .build();
        enqueueForNotification(callback, request);
    }

    // ----------------------------------------------------------------------
    // MARK: - Private
    // ----------------------------------------------------------------------

    public final void enqueueForString(@NonNull ResponseCallback callback,  Request request) {
        // Sends any prepared Request and returns the raw body text on a 200. onDidStart fires
        // before the call is created, and currentCall is overwritten.
        callback.onDidStart();
        currentCall = httpClient.newCall(request);
        CWErrorData errorData = new CWErrorData();
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());
                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseContent = response.body().string();
                int responseCode = response.code();
                try {
                    if (responseCode != 200) {
                        ErrorBody errorBody = new ErrorBody(responseContent);
                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        errorData.setErrorCode(errorCode);

                        if (errorBody.has("error")) {
                            errorData.setErrorMessage(errorBody.getString("error"));
                        }
                        // On EUROPE / CHINA_TENCENT with error code 4010, the original Request is
                        // handed to NotificationCallback under the label
                        // "processDeleteNotification", whichever method built the request. The
                        // caller's callback gets no error from here on that path.
                        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
                            // 4010: expired authentication, refresh the token and retry
                            if (errorCode == 4010) {
                                refreshTokenAPI.refreshToken(new NotificationCallback(DratavoLoginAPI.this, callback, "processDeleteNotification", request));
                            } else {
                                callback.onError(errorData);
                            }
                        } else {
                            callback.onError(errorData);
                        }
                    } else {
                        callback.onSuccess(responseContent);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    errorData.setErrorMessage(e.getMessage());
                    callback.onFailure(errorData);
                }
            }
        });
    }

    /**
     * Same flow as enqueueForString, except that on success the body is parsed into a
     * Notification, and the 4010 retry is labelled "processGettingNotifications".
     */
    public final void enqueueForNotification(@NonNull ResponseCallback callback,  Request request) {
        callback.onDidStart();
        currentCall = httpClient.newCall(request);
        CWErrorData errorData = new CWErrorData();
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());
                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseContent = response.body().string();
                int responseCode = response.code();
                try {
                    if (responseCode != 200) {
                        ErrorBody errorBody = new ErrorBody(responseContent);
                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        errorData.setErrorCode(errorCode);

                        if (errorBody.has("error")) {
                            errorData.setErrorMessage(errorBody.getString("error"));
                        }
                        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
                            // 4010: expired authentication, refresh the token and retry
                            if (errorCode == 4010) {
                                refreshTokenAPI.refreshToken(new NotificationCallback(DratavoLoginAPI.this, callback, "processGettingNotifications", request));
                            } else {
                                callback.onError(errorData);
                            }
                        } else {
                            callback.onError(errorData);
                        }
                    } else {
                        // A body that is not valid for ResponseBody throws ResponseBodyException,
                        // which the handler below reports as onFailure rather than onError.
                        ResponseBody responseBody = new ResponseBody(responseContent);
                        callback.onSuccess(new Notification(responseBody));
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    errorData.setErrorMessage(e.getMessage());
                    callback.onFailure(errorData);
                }
            }
        });
    }
}
