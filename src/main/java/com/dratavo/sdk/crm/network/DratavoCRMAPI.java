/*
 * Client for a remote CRM service that registers, reads, updates and deletes counselor and
 * customer records, lists customers, and fetches product recommendations over OkHttp. initialize
 * must run first. It stores the context and the static serverType, builds the shared OkHttpClient,
 * and sets up the auth and refresh-token helpers. Each public request method validates its input
 * and packs it into a form body or map, then hands it to a final sender that picks the endpoint,
 * HTTP verb and token header from serverType and enqueues the call. Responses pass through a
 * shared status ladder that leads to onSuccess, a token refresh or re-auth retry helper, onError
 * or onFailure. The endpoint strings in ServerProtocol are computed from serverType once, when
 * that nested class first loads.
 */
package com.dratavo.sdk.crm.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dratavo.sdk.crm.ICRMConfiguration;
import com.dratavo.sdk.crm.network.model.CounselorAccount;
import com.dratavo.sdk.crm.network.model.CounselorInfo;
import com.dratavo.sdk.crm.network.model.CustomerInfo;
import com.dratavo.sdk.crm.network.model.ProductRecommendation;
import com.dratavo.sdk.crm.network.model.UserAccount;
import com.dratavo.sdk.crm.network.model.UserList;
import com.dratavo.sdk.crm.network.request.RequestB2BCustomerInfo;
import com.dratavo.sdk.crm.network.request.RequestB2CCustomerInfo;
import com.dratavo.sdk.crm.network.request.RequestCounselorInfo;
import com.dratavo.sdk.login.network.response.ErrorBody;
import com.dratavo.sdk.util.CWErrorData;
import com.dratavo.sdk.util.DratavoAuthAPI;
import com.dratavo.sdk.util.DratavoRefreshTokenAPI;
import com.dratavo.sdk.util.CompanyInfo;
import com.dratavo.sdk.util.ErrorCode;
import com.dratavo.sdk.util.JUtility;
import com.dratavo.sdk.util.LicenseID;
import com.dratavo.sdk.util.ResponseBody;
import com.dratavo.sdk.util.ResponseCallback;
import com.dratavo.sdk.util.ServerType;
import com.dratavo.sdk.util.UserType;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;

import unnamed.AuthRetryCallback;
import unnamed.RefreshCallback;
import unnamed.RefreshRetryCallback;

/**
 * Holds the client state in public fields that every request method shares. All requests therefore
 * go through one httpClient, one call slot and one params map, whichever thread starts them.
 */
public class DratavoCRMAPI {
    /**
     * Created lazily by getInstance. Because it is static, every caller reaches the same object
     * and the same shared fields.
     */
    public static DratavoCRMAPI instance;
    /**
     * Static, so ServerProtocol.getTokenUrl and the JUtility token lookups can reach it without an
     * instance. It is set by initialize and passed to JUtility whenever a sender needs the stored
     * user token.
     */
    public static Context appContext;
    /**
     * Supplies the app ID, package name and user type. It is created at most once by initialize,
     * and most request builders read it, so it must be non-null before any request method runs.
     */
    public ICRMConfiguration configuration;
    public DratavoAuthAPI authAPI;
    public DratavoRefreshTokenAPI refreshTokenAPI;

    /**
     * Static and read both by the senders and by ServerProtocol.CRMAPIURL. EUROPE and
     * CHINA_TENCENT count as v2 servers: they select the _v2 paths, the PUT/GET/DELETE verbs and
     * the consultant or user token headers. Every other value selects the older POST paths, which
     * carry the access_token header from authAPI.
     */
    public static ServerType serverType;
    /**
     * A new client is built on every initialize call. Every sender calls newCall on it, so no
     * request may run before initialize.
     */
    public OkHttpClient httpClient;
    /**
     * Handed to CounselorInfo by getCounselor. It is recreated on each initialize from the
     * configuration's package name.
     */
    public AppCache cache;
    /**
     * Every sender overwrites this field, so it only ever refers to the most recently created
     * call. The anonymous callbacks work with their own Call parameter instead.
     */
    public Call call;
    /**
     * Carries customer_id from the B2B request methods to getBusinessCustomer,
     * updateBusinessCustomer and deleteBusinessCustomer, which append it to their v2 URLs. Each of
     * those request methods replaces the map just before calling its sender, so the sender reads
     * the ID stored by the latest such call.
     */
    public Map<String, String> params = new HashMap<>();

    /**
     * Passed to Request.Builder.method together with a null body for the v2 read endpoints, the
     * customer list and the product recommendations.
     */
    public static final String GET = "GET";
    /**
     * Used only by deleteBusinessCustomer on v2 servers, also with a null body.
     */
    public static final String DELETE = "DELETE";

    /**
     * BASIC-level logger added to every client built in initialize. initialize also registers the
     * three token header names that it redacts.
     */
    public final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().
            setLevel(HttpLoggingInterceptor.Level.BASIC);

    /**
     * Returns singleton instance of {@link DratavoCRMAPI}
     */
    public static synchronized DratavoCRMAPI getInstance () {
        // Because the method is synchronized, two threads racing on the first call still get one
        // instance. The instance is not initialized here, so callers must follow with initialize
        // before sending anything.
        if (instance == null) {
            instance = new DratavoCRMAPI();
        }
        return instance;
    }

    /**
     * Initializes the CRM API client.
     * @param context The {@link Context}
     * @param companyID The {@link Integer}
     * @param serverType The {@link ServerType}
     * @param appID The {@link Integer} The Application ID that retrieved from the server.
     * @param userType The {@link UserType}
     */
    public synchronized void initialize(Context context, int companyID, ServerType serverType, int appID, UserType userType) {
        // The context is stored statically before anything else because it is passed to the
        // JUtility setters just below and read again later by JUtility.getUserToken in the v2
        // senders.
        appContext = context;
        // Assigns the static field through this. ServerProtocol derives its endpoint constants
        // from this value when it first loads, so nothing may touch ServerProtocol before this
        // line runs.
        this.serverType = serverType;
        // Persists the server choice and the app ID through JUtility. getTokenUrl later reads the
        // server type back through JUtility.getCRMServerType rather than from the static field.
        JUtility.setCRMServer(appContext, serverType);
        JUtility.setAppID(appContext, appID, userType);
        try{
            // The configuration is created only when absent, so a second initialize keeps the
            // first one. An exception from the factory is printed and swallowed, which leaves
            // configuration null.
            if(configuration == null){
                configuration = ICRMConfiguration.Factory.createConfiguration(context);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // authAPI is fetched and initialized only once. Any failure is printed and otherwise
            // ignored, and the older-server senders that call authAPI.getToken need this to have
            // succeeded.
            if (authAPI == null) {
                authAPI = DratavoAuthAPI.getInstance();
                authAPI.initialize(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This line sits outside every try block and reads configuration, so it needs the factory
        // call above to have produced one. Unlike the two helpers, the cache is replaced on every
        // initialize.
        cache = new AppCache(context, configuration.getPackageName());

        try {
            // Same once-only pattern as authAPI. refreshTokenAPI is the helper that
            // refreshAndRetry and retryAfterTokenRefresh call when a reply carries code 4010.
            if (refreshTokenAPI == null) {
                refreshTokenAPI = DratavoRefreshTokenAPI.getInstance();
                refreshTokenAPI.initialize(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // keep auth tokens out of the HTTP log
        loggingInterceptor.redactHeader("access_token");
        loggingInterceptor.redactHeader("X-DRATAVO-TOKEN");
        loggingInterceptor.redactHeader("X-DRATAVO-CONSULTANT-TOKEN");

        // Both SDK branches build the same kind of client. Each sets 60-second connect, read and
        // write timeouts, a connection pool that keeps no idle connections (max idle 0, keep-alive
        // 5 minutes), HTTP/1.1 only, and the logging interceptor. The new client replaces any
        // earlier one.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            httpClient = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(0, 5, TimeUnit.MINUTES))
                    .protocols(Arrays.asList(Protocol.HTTP_1_1))
                    .addInterceptor(loggingInterceptor)
                    .build();
        } else {
            httpClient = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(0, 5, TimeUnit.MINUTES))
                    .protocols(Arrays.asList(Protocol.HTTP_1_1))
                    .addInterceptor(loggingInterceptor)
                    .build();
        }
    }

    /**
     * Register counselor on the server.
     * @param callback The {@link ResponseCallback}
     * @param counselorInfo The {@link RequestCounselorInfo}
     */
    public void requestRegisterCounselor (ResponseCallback callback, RequestCounselorInfo counselorInfo) {
        // Validation runs before any network work. A non-empty message means a rule failed: it is
        // reported through onError with code -100 and no request is sent.
        String err = validateCounselorInfo(counselorInfo);
        if (!TextUtils.isEmpty(err)) {
            CWErrorData errorData = new CWErrorData();
            errorData.setErrorCode(-100);
            errorData.setErrorMessage(err);
            callback.onError(errorData);
            return;
        }

        RequestBody formBody;
        // On v2 servers no registration request is made. The user ID stored through JUtility goes
        // straight to onSuccess, and formBody stays unassigned.
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            callback.onSuccess(JUtility.getUserId(appContext));
        } else {
            // The caller's object is changed in place. Register date, branch, app ID and the
            // standard license overwrite whatever the caller set in those fields.
            counselorInfo.register_date = JUtility.getDate();
            counselorInfo.branch_id = CompanyInfo.DRATAVO_COMPANY.getValue();
            counselorInfo.program_code_id = configuration.getAppID();
            counselorInfo.license_version_id = LicenseID.STANDARD.getValue();

            // Blank optional fields become empty strings so the form always carries these keys.
            // TextUtils.isEmpty treats null and "" alike, so a null memo, for example, is sent as
            // memo with an empty value.
            if (TextUtils.isEmpty(counselorInfo.birthDate)) counselorInfo.birthDate = "";
            if (TextUtils.isEmpty(counselorInfo.address)) counselorInfo.address = "";
            if (TextUtils.isEmpty(counselorInfo.city)) counselorInfo.city = "";
            if (TextUtils.isEmpty(counselorInfo.memo)) counselorInfo.memo = "";

            // The country key is filled from phone_country_code, the same value that
            // validateCounselorInfo required to be present and numeric.
            formBody = new FormBody.Builder()
                    .add("loginserver_id", String.valueOf(counselorInfo.loginserver_id))
                    .add("name", counselorInfo.name)
                    .add("surname", counselorInfo.surname)
                    .add("phone", counselorInfo.phone)
                    .add("email", counselorInfo.email)
                    .add("gender", String.valueOf(counselorInfo.gender))
                    .add("register_date", counselorInfo.register_date)
                    .add("birthdate", counselorInfo.birthDate)
                    .add("address", counselorInfo.address)
                    .add("city", counselorInfo.city)
                    .add("country", counselorInfo.phone_country_code)
                    .add("memo", counselorInfo.memo)
                    .add("company_id", String.valueOf(counselorInfo.company_id))
                    .add("branch_id", String.valueOf(counselorInfo.branch_id))
                    .add("store_id", String.valueOf(counselorInfo.store_id))
                    .add("rank_id", String.valueOf(counselorInfo.rank_id))
                    .add("program_code_id", String.valueOf(counselorInfo.program_code_id))
                    .add("license_version_id", String.valueOf(counselorInfo.license_version_id))
                    .build();

            // On success, registerCounselor reports the new counselor ID read from the reply.
            registerCounselor(callback, formBody);
        }
    }

    /**
     * Get counselor from the server.
     * @param callback The {@link ResponseCallback}
     */
    public void requestGetCounselor (ResponseCallback callback, int loginserverId) {

        // Only the older-server branch of getCounselor sends this body. On v2 servers it issues a
        // bodiless GET whose only credential is the consultant token header, so loginserverId is
        // not sent there.
        RequestBody formBody = new FormBody.Builder()
                .add("loginserver_id", String.valueOf(loginserverId))
                .build();

        getCounselor(callback, formBody);
    }

    /**
     * Update counselor on the server.
     * @param callback The {@link ResponseCallback}
     * @param counselorInfo The {@link RequestCounselorInfo}
     */
    public void requestUpdateCounselor(ResponseCallback callback, RequestCounselorInfo counselorInfo) {
        // Same validation gate as registration: a non-empty message goes to onError with code
        // -100, and nothing is sent.
        String err = validateCounselorInfo(counselorInfo);
        if (!TextUtils.isEmpty(err)) {
            CWErrorData errorData = new CWErrorData();
            errorData.setErrorCode(-100);
            errorData.setErrorMessage(err);
            callback.onError(errorData);
            return;
        }

        // Branch, app ID and license are overwritten on the caller's object for either server
        // type, before the forms are chosen.
        counselorInfo.branch_id = CompanyInfo.DRATAVO_COMPANY.getValue();
        counselorInfo.program_code_id = configuration.getAppID();
        counselorInfo.license_version_id = LicenseID.STANDARD.getValue();

        RequestBody formBody;
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            // The v2 form starts with the four required keys and adds each optional one only when
            // it has text, so blank fields are left out of the PUT rather than sent empty. Email
            // is not sent on this path.
            FormBody.Builder builder = new FormBody.Builder()
                    .add("counselor_id", String.valueOf(counselorInfo.counselor_id))
                    .add("name", counselorInfo.name)
                    .add("surname", counselorInfo.surname)
                    .add("phone", counselorInfo.phone);
            if (!TextUtils.isEmpty(String.valueOf(counselorInfo.gender))) builder.add("gender", String.valueOf(counselorInfo.gender));
            if (!TextUtils.isEmpty(counselorInfo.birthDate)) builder.add("birthdate", counselorInfo.birthDate);
            if (!TextUtils.isEmpty(counselorInfo.address)) builder.add("address", counselorInfo.address);
            if (!TextUtils.isEmpty(counselorInfo.city)) builder.add("city", counselorInfo.city);
            if (!TextUtils.isEmpty(counselorInfo.phone_country_code)) builder.add("country", counselorInfo.phone_country_code);
            if (!TextUtils.isEmpty(counselorInfo.memo)) builder.add("memo", counselorInfo.memo);

            formBody = builder.build();
        } else {
            // The older form always sends every key, including email and the company, branch,
            // store and rank IDs. Unlike registration, blank optional fields are not turned into
            // empty strings first.
            formBody = new FormBody.Builder()
                    .add("counselor_id", String.valueOf(counselorInfo.counselor_id))
                    .add("name", counselorInfo.name)
                    .add("surname", counselorInfo.surname)
                    .add("phone", counselorInfo.phone)
                    .add("email", counselorInfo.email)
                    .add("gender", String.valueOf(counselorInfo.gender))
                    .add("birthdate", counselorInfo.birthDate)
                    .add("address", counselorInfo.address)
                    .add("city", counselorInfo.city)
                    .add("country", counselorInfo.phone_country_code)
                    .add("memo", counselorInfo.memo)
                    .add("company_id", String.valueOf(counselorInfo.company_id))
                    .add("branch_id", String.valueOf(counselorInfo.branch_id))
                    .add("store_id", String.valueOf(counselorInfo.store_id))
                    .add("rank_id", String.valueOf(counselorInfo.rank_id))
                    .build();
        }

        // On success, updateCounselor reports the status 200 through onSuccess rather than the
        // updated record.
        updateCounselor(callback, formBody);
    }

    /**
     * Delete counselor on the server.
     * @param callback The {@link ResponseCallback}
     */
    public void requestDeleteCounselor (ResponseCallback callback, int counselorId) {

        // deleteCounselor has no v2 path. It always posts this body with authAPI's token, whatever
        // the server type.
        RequestBody formBody = new FormBody.Builder()
                .add("counselor_id", String.valueOf(counselorId))
                .build();

        deleteCounselor(callback, formBody);
    }

    /**
     * Get user list from the server.
     * @param callback The {@link ResponseCallback}
     */
    public void requestUserList (ResponseCallback callback, int counselorId, int licenseVersionId, int page, int per) {
        // A local map, not the shared params field. On v2 servers getCustomerList sends only page
        // and per, as query parameters. Page 2 and per 20, for example, become ?page=2&per=20. The
        // other keys matter only for the older form.
        Map<String, String> params = new HashMap<>();
        params.put("counselor_id", String.valueOf(counselorId));
        params.put("program_code_id", String.valueOf(configuration.getAppID()));
        params.put("license_version_id", String.valueOf(licenseVersionId));
        params.put("page", String.valueOf(page));
        params.put("per", String.valueOf(per));

        getCustomerList(callback, params);
    }

    /**
     * Register B2C customer on the server.
     * @param callback The {@link ResponseCallback}
     * @param customerInfo The {@link RequestB2CCustomerInfo}
     */
    public void requestB2CRegisterCustomer (ResponseCallback callback, RequestB2CCustomerInfo customerInfo) {
        // A validation failure ends the call here, reporting code -100 through onError.
        String err = validateCustomerInfo(customerInfo);
        if (!TextUtils.isEmpty(err)) {
            CWErrorData errorData = new CWErrorData();
            errorData.setErrorCode(-100);
            errorData.setErrorMessage(err);
            callback.onError(errorData);
            return;
        }

        RequestBody formBody;
        // As with counselor registration, v2 servers get no request: the stored user ID is
        // returned directly through onSuccess.
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            callback.onSuccess(JUtility.getUserId(appContext));
        } else {
            // Register date and app ID are written onto the caller's object. Blank address, city,
            // state and notes become empty strings so those keys are always sent.
            customerInfo.register_date = JUtility.getDate();
            customerInfo.program_code_id = configuration.getAppID();
            if (TextUtils.isEmpty(customerInfo.address)) customerInfo.address = "";
            if (TextUtils.isEmpty(customerInfo.city)) customerInfo.city = "";
            if (TextUtils.isEmpty(customerInfo.state)) customerInfo.state = "";
            if (TextUtils.isEmpty(customerInfo.notes)) customerInfo.notes = "";

            // birthDate is sent under the key birth. validateCustomerInfo has already required it
            // to be exactly 10 characters long.
            formBody = new FormBody.Builder()
                    .add("loginserver_id", String.valueOf(customerInfo.loginserver_id))
                    .add("customer_name", customerInfo.customer_name)
                    .add("surname", customerInfo.surname)
                    .add("phone", customerInfo.phone)
                    .add("email", customerInfo.email)
                    .add("gender", String.valueOf(customerInfo.gender))
                    .add("age", String.valueOf(customerInfo.age))
                    .add("birth", customerInfo.birthDate)
                    .add("register_date", customerInfo.register_date)
                    .add("skin_color_group_id", String.valueOf(customerInfo.skin_color_group_id))
                    .add("ethnicity_id", String.valueOf(customerInfo.ethnicity_id))
                    .add("address", customerInfo.address)
                    .add("city", customerInfo.city)
                    .add("state", customerInfo.state)
                    .add("notes", customerInfo.notes)
                    .add("program_code_id", String.valueOf(customerInfo.program_code_id))
                    .add("license_version_id", String.valueOf(customerInfo.license_version_id))
                    .build();

            // registerCustomer posts to its single add path with the access_token header and, on
            // success, returns the customer ID that UserAccount reads from the reply.
            registerCustomer(callback, formBody);
        }
    }

    /**
     * Get B2C customer from the server.
     * @param callback The {@link ResponseCallback}
     */
    public void requestB2CGetCustomer (ResponseCallback callback, int loginserverId) {
        // getCustomer sends this body only on older servers. On v2 servers it uses a bodiless GET
        // with the user token header.
        RequestBody formBody = new FormBody.Builder()
                .add("loginserver_id", String.valueOf(loginserverId))
                .build();

        getCustomer(callback, formBody);
    }

    /**
     * Update B2C customer on the server.
     * @param callback The {@link ResponseCallback}
     * @param customerInfo The {@link RequestB2CCustomerInfo}
     */
    public void requestB2CUpdateCustomer (ResponseCallback callback, RequestB2CCustomerInfo customerInfo) {
        // A validation failure ends the call here with code -100 through onError.
        String err = validateCustomerInfo(customerInfo);
        if (!TextUtils.isEmpty(err)) {
            CWErrorData errorData = new CWErrorData();
            errorData.setErrorCode(-100);
            errorData.setErrorMessage(err);
            callback.onError(errorData);
            return;
        }

        // Only the app ID is refreshed on the caller's object. The form sends the name twice,
        // under customer_name and under name, and fills country from phone_country_code.
        customerInfo.program_code_id = configuration.getAppID();
        RequestBody formBody = new FormBody.Builder()
                .add("customer_id", String.valueOf(customerInfo.customer_id))
                .add("customer_name", customerInfo.customer_name)
                .add("name", customerInfo.customer_name)
                .add("surname", customerInfo.surname)
                .add("phone", customerInfo.phone)
                .add("email", customerInfo.email)
                .add("gender", String.valueOf(customerInfo.gender))
                .add("age", String.valueOf(customerInfo.age))
                .add("birth", customerInfo.birthDate)
                .add("skin_color_group_id", String.valueOf(customerInfo.skin_color_group_id))
                .add("ethnicity_id", String.valueOf(customerInfo.ethnicity_id))
                .add("address", String.valueOf(customerInfo.address))
                .add("city", customerInfo.city)
                .add("state", customerInfo.state)
                .add("country", customerInfo.phone_country_code)
                .add("notes", customerInfo.notes)
                .add("program_code_id", String.valueOf(customerInfo.program_code_id))
                .add("license_version_id", String.valueOf(customerInfo.license_version_id))
                .build();

        // On v2 servers updateCustomer uses PUT with the user token header, and elsewhere POST
        // with access_token. On success it returns the CustomerInfo parsed from the reply.
        updateCustomer(callback, formBody);
    }

    /**
     * Delete B2C customer on the server.
     * @param callback The {@link ResponseCallback}
     */
    public void requestB2CDeleteCustomer (ResponseCallback callback, int customerId) {
        // deleteCustomer has a single older-server path, so this body is always posted with the
        // access_token header.
        RequestBody formBody = new FormBody.Builder()
                .add("customer_id", String.valueOf(customerId))
                .build();

        deleteCustomer(callback, formBody);
    }

    /**
     * Register B2B customer on the server.
     * @param callback The {@link ResponseCallback}
     * @param customerInfo The {@link RequestB2BCustomerInfo}
     */
    public void requestB2BRegisterCustomer (ResponseCallback callback, RequestB2BCustomerInfo customerInfo) {
        // A validation failure ends the call here with code -100 through onError.
        String err = validateBusinessCustomerInfo(customerInfo);
        if (!TextUtils.isEmpty(err)) {
            CWErrorData errorData = new CWErrorData();
            errorData.setErrorCode(-100);
            errorData.setErrorMessage(err);
            callback.onError(errorData);
            return;
        }

        // These defaults are applied before the server branch. Both forms below therefore always
        // carry the register date, the app ID and the four optional keys, even when empty.
        customerInfo.register_date = JUtility.getDate();
        customerInfo.program_code_id = configuration.getAppID();
        if (TextUtils.isEmpty(customerInfo.address)) customerInfo.address = "";
        if (TextUtils.isEmpty(customerInfo.city)) customerInfo.city = "";
        if (TextUtils.isEmpty(customerInfo.state)) customerInfo.state = "";
        if (TextUtils.isEmpty(customerInfo.notes)) customerInfo.notes = "";

        RequestBody formBody;
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            // The v2 form uses its own key names: note for notes, consultant_id for counselor_id
            // and app_id for program_code_id. It adds zip_code, sends phone_country_code under
            // both country and phone_country_code, and omits license_version_id.
            formBody = new FormBody.Builder()
                    .add("name", customerInfo.name)
                    .add("surname", customerInfo.surname)
                    .add("phone", customerInfo.phone)
                    .add("email", customerInfo.email)
                    .add("gender", String.valueOf(customerInfo.gender))
                    .add("age", String.valueOf(customerInfo.age))
                    .add("birth", customerInfo.birthDate)
                    .add("register_date", customerInfo.register_date)
                    .add("skin_color_group_id", String.valueOf(customerInfo.skin_color_group_id))
                    .add("ethnicity_id", String.valueOf(customerInfo.ethnicity_id))
                    .add("address", customerInfo.address)
                    .add("city", customerInfo.city)
                    .add("zip_code", String.valueOf(customerInfo.zip_code))
                    .add("state", customerInfo.state)
                    .add("country", customerInfo.phone_country_code)
                    .add("note", customerInfo.notes)
                    .add("consultant_id", String.valueOf(customerInfo.counselor_id))
                    .add("app_id", String.valueOf(customerInfo.program_code_id))
                    .add("phone_country_code", customerInfo.phone_country_code)
                    .build();
        } else {
            // The older form uses notes, counselor_id, program_code_id and license_version_id, and
            // sends neither a zip code nor a country.
            formBody = new FormBody.Builder()
                    .add("name", customerInfo.name)
                    .add("surname", customerInfo.surname)
                    .add("phone", customerInfo.phone)
                    .add("email", customerInfo.email)
                    .add("gender", String.valueOf(customerInfo.gender))
                    .add("age", String.valueOf(customerInfo.age))
                    .add("birth", customerInfo.birthDate)
                    .add("register_date", customerInfo.register_date)
                    .add("skin_color_group_id", String.valueOf(customerInfo.skin_color_group_id))
                    .add("ethnicity_id", String.valueOf(customerInfo.ethnicity_id))
                    .add("address", customerInfo.address)
                    .add("city", customerInfo.city)
                    .add("state", customerInfo.state)
                    .add("notes", customerInfo.notes)
                    .add("counselor_id", String.valueOf(customerInfo.counselor_id))
                    .add("program_code_id", String.valueOf(customerInfo.program_code_id))
                    .add("license_version_id", String.valueOf(customerInfo.license_version_id))
                    .build();
        }

        // registerBusinessCustomer picks the add path and the token header from serverType and
        // returns the new customer ID on success.
        registerBusinessCustomer(callback, formBody);
    }

    /**
     * Get B2B customer from the server.
     * @param callback The {@link ResponseCallback}
     */
    public void requestB2BGetCustomer (ResponseCallback callback, int customerID) {
        // Replaces the shared params map so that getBusinessCustomer can build its v2 URL from
        // customer_id. The form body carries the same ID for older servers.
        params = new HashMap<>();
        params.put("customer_id", String.valueOf(customerID));

        RequestBody formBody = new FormBody.Builder()
                .add("customer_id", String.valueOf(customerID))
                .build();

        getBusinessCustomer(callback, formBody);
    }

    /**
     * Update B2B customer on the server.
     * @param callback The {@link ResponseCallback}
     * @param customerInfo The {@link RequestB2BCustomerInfo}
     */
    public void requestB2BUpdateCustomer (ResponseCallback callback, RequestB2BCustomerInfo customerInfo) {
        String err = validateBusinessCustomerInfo(customerInfo);
        if (!TextUtils.isEmpty(err)) {
            CWErrorData errorData = new CWErrorData();
            errorData.setErrorCode(-100);
            errorData.setErrorMessage(err);
            callback.onError(errorData);
            return;
        }

        // Only the app ID is refreshed before the ID is stored for the sender.
        customerInfo.program_code_id = configuration.getAppID();

        // updateBusinessCustomer appends params' customer_id to the v2 URL, so this map must be in
        // place before that call, which happens at the end of this method.
        params = new HashMap<>();
        params.put("customer_id", String.valueOf(customerInfo.customer_id));

        // One form serves both server types. It carries the same value under country and
        // phone_country_code, plus zip_code, and on v2 servers it goes as the PUT body next to the
        // ID in the URL.
        RequestBody formBody = new FormBody.Builder()
                .add("customer_id", String.valueOf(customerInfo.customer_id))
                .add("name", customerInfo.name)
                .add("surname", customerInfo.surname)
                .add("phone", customerInfo.phone)
                .add("email", customerInfo.email)
                .add("gender", String.valueOf(customerInfo.gender))
                .add("age", String.valueOf(customerInfo.age))
                .add("birth", customerInfo.birthDate)
                .add("skin_color_group_id", String.valueOf(customerInfo.skin_color_group_id))
                .add("ethnicity_id", String.valueOf(customerInfo.ethnicity_id))
                .add("address", customerInfo.address)
                .add("city", customerInfo.city)
                .add("state", customerInfo.state)
                .add("country", customerInfo.phone_country_code)
                .add("zip_code", String.valueOf(customerInfo.zip_code))
                .add("notes", customerInfo.notes)
                .add("counselor_id", String.valueOf(customerInfo.counselor_id))
                .add("program_code_id", String.valueOf(customerInfo.program_code_id))
                .add("license_version_id", String.valueOf(customerInfo.license_version_id))
                .add("phone_country_code", customerInfo.phone_country_code)
                .build();

        // Success reports status 200, not an updated record.
        updateBusinessCustomer(callback, formBody);
    }

    /**
     * Delete B2B customer on the server.
     * @param callback The {@link ResponseCallback}
     */
    public void requestB2BDeleteCustomer (ResponseCallback callback, int customerId) {
        // v2 deletion is a bodiless DELETE to a URL that ends in this ID, so the ID must be in
        // params first. The form is used only by the older POST.
        params = new HashMap<>();
        params.put("customer_id", String.valueOf(customerId));

        RequestBody formBody = new FormBody.Builder()
                .add("customer_id", String.valueOf(customerId))
                .build();

        deleteBusinessCustomer(callback, formBody);
    }

    /**
     * Update Counselor call back url.
     * @param callback The {@link ResponseCallback}
     * @param email The {@link String}
     * @param callBackURL The {@link String}
     */
    public void updateCounselorCallBackURL(ResponseCallback callback, String email, String callBackURL) {
        // The null check runs before anything is built. A null callback therefore throws
        // NullPointerException with this message here, rather than later on the response thread.
        Objects.requireNonNull(callback, "callback is marked non-null but is null");
        RequestBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("callback_url", callBackURL)
                .build();

        // postCounselorCallbackUrl sends these two fields to the counselor update path; no
        // dedicated callback-URL path is involved.
        postCounselorCallbackUrl(callback, formBody);
    }

    /**
     * Request Counselor call back url.
     * @param callback The {@link ResponseCallback}
     * @param formBody The {@link RequestBody}
     */
    public void requestCallBackURL(ResponseCallback callback, RequestBody formBody) {
        // Unlike the CRUD senders, this one takes a ready form body from the caller, always posts
        // to the callback-URL path, and always sends the consultant token read through JUtility,
        // whatever the server type.
        Objects.requireNonNull(callback, "callback is marked non-null but is null");
        String url = ServerProtocol.BM_REQUEST_CALLBACK_URL_PATH;

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                .addHeader("X-DRATAVO-CONSULTANT-TOKEN", JUtility.getUserToken(appContext))
                .build();

        // The call is stored in the shared call field. onDidStart fires after the call exists but
        // before it is queued.
        call = httpClient.newCall(request);

        callback.onDidStart();

        // One error object per request. The anonymous callback captures it and fills it in only on
        // the error and failure paths.
        CWErrorData errorData = new CWErrorData();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure (no HTTP response at all) goes to onFailure with only the
                // IOException message. No error code is set.
                errorData.setErrorMessage(e.getMessage());

                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody;
                ErrorBody errorBody;
                // The body is read in full before the code is checked, because both the success
                // and error branches parse it.
                String body = response.body().string();
                int code = response.code();

                try {
                    // Any 200 reply succeeds, and the parsed body itself is the success value. No
                    // status field is read, unlike the CRUD senders.
                    if (code == 200) {
                        responseBody = new ResponseBody(body);

                        callback.onSuccess(responseBody);

                    } else {
                        // Every non-200 code is parsed as an error body. The error code comes from
                        // ErrorBody.getErrorCode and falls back to -1 when that throws
                        // JSONException.
                        errorBody = new ErrorBody(body);

                        int result_code = -1;
                        try {
                            result_code = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        errorData.setErrorCode(result_code);

                        if (errorBody.has("error")) {
                            errorData.setErrorMessage(errorBody.getString("error"));
                        }

                        // Only v2 servers retry. Code 4010 triggers a token refresh that receives
                        // this form body and the label requestCallBackURL. Every other code, and
                        // every code from older servers, ends in onError.
                        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
                            if (result_code == 4010) {  //refresh token and retry
                                retryAfterTokenRefresh(DratavoCRMAPI.this, callback, formBody, "requestCallBackURL");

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
     * Get product recommendations.
     * @param callback The {@link ResponseCallback}
     */
    public void getProductRecommendations(ResponseCallback callback) {
        // The callback is checked eagerly, then the call is delegated; fetchProductRecommendations
        // repeats the same check.
        Objects.requireNonNull(callback, "callback is marked non-null but is null");
        fetchProductRecommendations(callback);
    }

    /**
     * Posts a counselor registration to the v2 or the older add path. It always uses authAPI's
     * access_token header, even on v2 servers, and on success returns the counselor ID read by
     * CounselorAccount.
     */
    public final void registerCounselor(ResponseCallback callback, RequestBody formBody) {
        String url;
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            url = ServerProtocol.BM_ADD_INFO_PATH_v2;
        } else {
            url = ServerProtocol.BM_ADD_INFO_PATH;
        }

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                .addHeader("access_token", authAPI.getToken())
                .build();

        // Each sender creates one Call and keeps it in the shared call field. enqueue runs the
        // request on OkHttp's dispatcher, so every callback method below runs off the calling
        // thread.
        call = httpClient.newCall(request);

        CWErrorData errorData = new CWErrorData();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure reports only the IOException message through onFailure. No
                // code is set, so the error code keeps CWErrorData's initial value.
                errorData.setErrorMessage(e.getMessage());

                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string(); //once call string(), response is closed.
                CounselorAccount accountBody;
                ResponseBody responseBody;

                int code = response.code();

                try {

                    if (code == 200) {
                        // HTTP 200 alone does not mean success on older servers, because they
                        // report the real outcome in a JSON status field. v2 replies are taken as
                        // status 200 directly.
                        responseBody = new ResponseBody(body);

                        int status = 200;   //for v2
                        if (serverType != ServerType.EUROPE && serverType != ServerType.CHINA_TENCENT) {
                            status = responseBody.getInt("status");
                        }

                        // Outcome ladder shared by all CRUD senders: 200 succeeds; 4010 goes to
                        // refreshAndRetry; the three token error codes go to retryAfterAuth;
                        // anything else goes to onError with that status. An older-server reply
                        // with HTTP 200 and status 4010, for example, is retried, not reported.
                        if (status == 200) {
                            accountBody = new CounselorAccount(responseBody);
                            callback.onSuccess(accountBody.getCounselor_id());

                        } else if (status == 4010) {  //refresh token and retry
                            // The original callback is handed on to the retry helper instead of
                            // being answered here, with the same url and formBody and no params
                            // map.
                            refreshAndRetry(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else if (status == ErrorCode.ERROR_CODE_INVALID_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_MISSING_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_EXPIRED_TOKEN) {  //re-authenticate and retry
                            retryAfterAuth(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }

                    } else if (code == 400) {
                        // On HTTP 400 the code comes from result_code when present and defaults to
                        // 400. Only 4010 is retried here; the three re-auth codes count as
                        // ordinary errors in this branch.
                        responseBody = new ResponseBody(body);

                        int status = 400;
                        if (responseBody.has("result_code")) {
                            status = responseBody.getInt("result_code");
                        }

                        if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }
                    } else {
                        // Any other HTTP code, for example 500, reports that number and the
                        // status-line message without parsing the body.
                        errorData.setErrorCode(code);
                        errorData.setErrorMessage(response.message());

                        callback.onError(errorData);
                    }

                } catch (ResponseBody.ResponseBodyException e) {
                    // Parse errors raised by ResponseBody surface through onFailure, separately
                    // from the server-reported errors above.
                    e.printStackTrace();
                    errorData.setErrorMessage(e.getMessage());

                    callback.onFailure(errorData);
                }
            }
        });
    }

    /**
     * Sends a counselor update. v2 servers get a PUT with the consultant token read through
     * JUtility, and older servers a POST with authAPI's access_token. On success, status 200 is
     * reported instead of a record.
     */
    public final void updateCounselor(ResponseCallback callback, RequestBody formBody) {
        String url;

        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            url = ServerProtocol.BM_UPDATE_INFO_PATH_v2;

            Request request = new Request.Builder()
                    .url(url)
                    .put(formBody)
                    .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                    .addHeader("X-DRATAVO-CONSULTANT-TOKEN", JUtility.getUserToken(appContext))
                    .build();

            call = httpClient.newCall(request);

        } else {
            url = ServerProtocol.BM_UPDATE_INFO_PATH;

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                    .addHeader("access_token", authAPI.getToken())
                    .build();

            call = httpClient.newCall(request);

        }

        CWErrorData errorData = new CWErrorData();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());

                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string(); //once call string(), response is closed.
                ResponseBody responseBody;

                int code = response.code();

                try {
                    if (code == 200) {
                        responseBody = new ResponseBody(body);

                        // v2 replies are taken as status 200. Older replies report their outcome
                        // in the status field of the body.
                        int status = 200;
                        if (serverType != ServerType.EUROPE && serverType != ServerType.CHINA_TENCENT) {
                            status = responseBody.getInt("status");
                        }

                        if (status == 200) {
                            // The success value is the integer 200 rather than any content from
                            // the reply.
                            callback.onSuccess(status);

                        } else if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else if (status == ErrorCode.ERROR_CODE_INVALID_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_MISSING_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_EXPIRED_TOKEN) {  //re-authenticate and retry
                            retryAfterAuth(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else {  //other errors
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }
                            callback.onError(errorData);
                        }

                    } else if (code == 400) {
                        responseBody = new ResponseBody(body);

                        int status = 400;
                        if (responseBody.has("result_code")) {
                            status = responseBody.getInt("result_code");
                        }

                        if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }
                    } else {
                        errorData.setErrorCode(code);
                        errorData.setErrorMessage(response.message());

                        callback.onError(errorData);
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
     * Uses the same path, verb and headers as updateCounselor, but with the callback-URL form, an
     * onDidStart notification, and the ErrorBody-based error handling of requestCallBackURL.
     */
    public final void postCounselorCallbackUrl(ResponseCallback callback, RequestBody formBody) {
        Objects.requireNonNull(callback, "callback is marked non-null but is null");
        String url;

        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            url = ServerProtocol.BM_UPDATE_INFO_PATH_v2;

            Request request = new Request.Builder()
                    .url(url)
                    .put(formBody)
                    .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                    .addHeader("X-DRATAVO-CONSULTANT-TOKEN", JUtility.getUserToken(appContext))
                    .build();

            call = httpClient.newCall(request);

        } else {
            url = ServerProtocol.BM_UPDATE_INFO_PATH;

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                    .addHeader("access_token", authAPI.getToken())
                    .build();

            call = httpClient.newCall(request);

        }

        // onDidStart fires once per call of this method, after the call is created and before it
        // is queued.
        callback.onDidStart();

        CWErrorData errorData = new CWErrorData();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());

                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody;
                ErrorBody errorBody;
                String body = response.body().string();
                int code = response.code();

                try {
                    if (code == 200) {
                        responseBody = new ResponseBody(body);

                        // Any 200 reply succeeds, and the parsed body itself is the success value.
                        callback.onSuccess(responseBody);

                    } else {
                        errorBody = new ErrorBody(body);

                        // If getErrorCode throws JSONException, the error code stays at -1, and
                        // that value can never match the 4010 retry check.
                        int result_code = -1;
                        try {
                            result_code = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        errorData.setErrorCode(result_code);

                        if (errorBody.has("error")) {
                            errorData.setErrorMessage(errorBody.getString("error"));
                        }

                        // On v2 servers, code 4010 refreshes the token and passes the form and the
                        // label processUpdateCounselorCallBackURL to the refresh callback. No
                        // other case retries.
                        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
                            if (result_code == 4010) {  //refresh token and retry
                                retryAfterTokenRefresh(DratavoCRMAPI.this, callback, formBody, "processUpdateCounselorCallBackURL");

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
     * Counselor deletion has no v2 variant. It always posts to the older delete path with
     * authAPI's token, while the ladder below still skips the status field for v2 servers.
     */
    public final void deleteCounselor(ResponseCallback callback, RequestBody formBody) {
        String url = ServerProtocol.BM_DELETE_INFO_PATH;
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .addHeader("access_token", authAPI.getToken())
                .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                .build();

        call = httpClient.newCall(request);

        CWErrorData errorData = new CWErrorData();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());

                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string(); //once call string(), response is closed.
                ResponseBody responseBody;

                int code = response.code();

                try {
                    if (code == 200) {
                        responseBody = new ResponseBody(body);

                        int status = 200;
                        if (serverType != ServerType.EUROPE && serverType != ServerType.CHINA_TENCENT) {
                            status = responseBody.getInt("status");
                        }

                        if (status == 200) {
                            // Success reports status 200 and nothing from the reply body.
                            callback.onSuccess(status);

                        } else if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else if (status == ErrorCode.ERROR_CODE_INVALID_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_MISSING_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_EXPIRED_TOKEN) {  //re-authenticate and retry
                            retryAfterAuth(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }

                    } else if (code == 400) {
                        responseBody = new ResponseBody(body);

                        int status = 400;
                        if (responseBody.has("result_code")) {
                            status = responseBody.getInt("result_code");
                        }

                        if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }
                    } else {
                        errorData.setErrorCode(code);
                        errorData.setErrorMessage(response.message());

                        callback.onError(errorData);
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
     * Reads the counselor record. v2 servers get a bodiless GET to the me path with the consultant
     * token. Older servers get a POST of loginserver_id with access_token.
     */
    public final void getCounselor(ResponseCallback callback, RequestBody formBody) {
        String url;

        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            url = ServerProtocol.BM_GET_INFO_PATH_v2;

            Request request = new Request.Builder()
                    .url(url)
                    .method(GET, null)
                    .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                    .addHeader("X-DRATAVO-CONSULTANT-TOKEN", JUtility.getUserToken(appContext))
                    .build();

            call = httpClient.newCall(request);

        } else {
            url = ServerProtocol.BM_GET_INFO_PATH;

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                    .addHeader("access_token", authAPI.getToken())
                    .build();

            call = httpClient.newCall(request);

        }

        CWErrorData errorData = new CWErrorData();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());

                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string(); //once call string(), response is closed.
                CounselorInfo accountBody;
                ResponseBody responseBody;

                int code = response.code();

                try {
                    if (code == 200) {
                        responseBody = new ResponseBody(body);

                        // On v2 servers any HTTP 200 counts as success. On older servers the
                        // status field decides.
                        int status = 200;   //for v2
                        if (serverType != ServerType.EUROPE && serverType != ServerType.CHINA_TENCENT) {
                            status = responseBody.getInt("status");
                        }

                        if (status == 200) {
                            // CounselorInfo receives the app cache along with the body, and the
                            // record object, not a status, goes to onSuccess.
                            accountBody = new CounselorInfo(responseBody, cache);
                            callback.onSuccess(accountBody);

                        } else if (status == 4010) {  //refresh token and retry
                            // The retry helpers receive url and formBody even on v2 servers, where
                            // the original GET sent no body.
                            refreshAndRetry(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else if (status == ErrorCode.ERROR_CODE_INVALID_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_MISSING_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_EXPIRED_TOKEN) {  //re-authenticate and retry
                            retryAfterAuth(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }

                    } else if (code == 400) {
                        responseBody = new ResponseBody(body);

                        int status = 400;
                        if (responseBody.has("result_code")) {
                            status = responseBody.getInt("result_code");
                        }

                        if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }
                    } else {
                        errorData.setErrorCode(code);
                        errorData.setErrorMessage(response.message());

                        callback.onError(errorData);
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
     * Customer registration has a single path and always uses access_token. On success it returns
     * the customer ID that UserAccount reads from the reply.
     */
    public final void registerCustomer(ResponseCallback callback, RequestBody formBody) {
        String url = ServerProtocol.USER_ADD_INFO_PATH;
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                .addHeader("access_token", authAPI.getToken())
                .build();

        call = httpClient.newCall(request);

        CWErrorData errorData = new CWErrorData();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());

                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string(); //once call string(), response is closed.
                UserAccount accountBody;
                ResponseBody responseBody;

                int code = response.code();

                try {
                    if (code == 200) {
                        responseBody = new ResponseBody(body);

                        int status = 200;

                        if (serverType != ServerType.EUROPE && serverType != ServerType.CHINA_TENCENT) {
                            status = responseBody.getInt("status");
                        }

                        if (status == 200) {
                            accountBody = new UserAccount(responseBody);
                            callback.onSuccess(accountBody.getCustomer_id());

                        } else if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else if (status == ErrorCode.ERROR_CODE_INVALID_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_MISSING_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_EXPIRED_TOKEN) {  //re-authenticate and retry
                            retryAfterAuth(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }

                    } else if (code == 400) {
                        responseBody = new ResponseBody(body);

                        int status = 400;
                        if (responseBody.has("result_code")) {
                            status = responseBody.getInt("result_code");
                        }

                        if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }
                    } else {
                        errorData.setErrorCode(code);
                        errorData.setErrorMessage(response.message());

                        callback.onError(errorData);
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
     * On v2 servers the update is a PUT with the user token header, not the consultant header used
     * by the counselor and B2B senders. Older servers get a POST with access_token.
     */
    public final void updateCustomer(ResponseCallback callback, RequestBody formBody) {
        String url;

        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            url = ServerProtocol.USER_UPDATE_INFO_PATH_v2;
            Request request = new Request.Builder()
                    .url(url)
                    .put(formBody)
                    .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                    .addHeader("X-DRATAVO-TOKEN", JUtility.getUserToken(appContext))
                    .build();

            call = httpClient.newCall(request);

        } else {
            url = ServerProtocol.USER_UPDATE_INFO_PATH;
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                    .addHeader("access_token", authAPI.getToken())
                    .build();

            call = httpClient.newCall(request);

        }

        CWErrorData errorData = new CWErrorData();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());

                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // requireNonNull makes a missing body throw NullPointerException on the callback
                // thread before any status handling. The other senders call string on the body
                // directly.
                String body = Objects.requireNonNull(response.body()).string(); //once call string(), response is closed.
                ResponseBody responseBody;
                CustomerInfo customerInfo;

                int code = response.code();

                try {
                    if (code == 200) {
                        responseBody = new ResponseBody(body);

                        int status = 200;
                        if (serverType != ServerType.EUROPE && serverType != ServerType.CHINA_TENCENT) {
                            status = responseBody.getInt("status");
                        }

                        if (status == 200) {
                            // The success value is the CustomerInfo parsed from the whole reply.
                            customerInfo = new CustomerInfo(responseBody);

                            callback.onSuccess(customerInfo);

                        } else if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else if (status == ErrorCode.ERROR_CODE_INVALID_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_MISSING_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_EXPIRED_TOKEN) {  //re-authenticate and retry
                            retryAfterAuth(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }

                    } else if (code == 400) {
                        responseBody = new ResponseBody(body);

                        int status = 400;
                        if (responseBody.has("result_code")) {
                            status = responseBody.getInt("result_code");
                        }

                        if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }
                    } else {
                        errorData.setErrorCode(code);
                        errorData.setErrorMessage(response.message());

                        callback.onError(errorData);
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
     * Reads the signed-in customer. v2 servers get a bodiless GET to the me path with the user
     * token header. Older servers get a POST of loginserver_id with access_token.
     */
    public final void getCustomer(ResponseCallback callback, RequestBody formBody) {
        String url;
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            url = ServerProtocol.USER_GET_INFO_PATH_v2;
            Request request = new Request.Builder()
                    .url(url)
                    .method(GET, null)
                    .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                    .addHeader("X-DRATAVO-TOKEN", JUtility.getUserToken(appContext))
                    .build();

            call = httpClient.newCall(request);

        } else {
            url = ServerProtocol.USER_GET_INFO_PATH;
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                    .addHeader("access_token", authAPI.getToken())
                    .build();

            call = httpClient.newCall(request);

        }

        CWErrorData errorData = new CWErrorData();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());

                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string(); //once call string(), response is closed.
                ResponseBody responseBody;
                CustomerInfo customerInfo;

                int code = response.code();

                try {
                    if (code == 200) {
                        responseBody = new ResponseBody(body);

                        int status = 200;
                        if (serverType != ServerType.EUROPE && serverType != ServerType.CHINA_TENCENT) {
                            status = responseBody.getInt("status");
                        }

                        if (status == 200) {
                            // The success value is the parsed CustomerInfo. The ladder around it
                            // is the same as in the other senders.
                            customerInfo = new CustomerInfo(responseBody);

                            callback.onSuccess(customerInfo);

                        } else if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else if (status == ErrorCode.ERROR_CODE_INVALID_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_MISSING_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_EXPIRED_TOKEN) {  //re-authenticate and retry
                            retryAfterAuth(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }

                    } else if (code == 400) {
                        responseBody = new ResponseBody(body);

                        int status = 400;
                        if (responseBody.has("result_code")) {
                            status = responseBody.getInt("result_code");
                        }

                        if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }
                    } else {
                        errorData.setErrorCode(code);
                        errorData.setErrorMessage(response.message());

                        callback.onError(errorData);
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
     * A single-path delete that always posts customer_id with access_token. On success, status 200
     * is reported.
     */
    public final void deleteCustomer(ResponseCallback callback, RequestBody formBody) {
        String url = ServerProtocol.USER_DELETE_INFO_PATH;
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                .addHeader("access_token", authAPI.getToken())
                .build();

        call = httpClient.newCall(request);

        CWErrorData errorData = new CWErrorData();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());

                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string(); //once call string(), response is closed.
                ResponseBody responseBody;

                int code = response.code();

                try {
                    if (code == 200) {
                        responseBody = new ResponseBody(body);

                        int status = 200;
                        if (serverType != ServerType.EUROPE && serverType != ServerType.CHINA_TENCENT) {
                            status = responseBody.getInt("status");
                        }

                        if (status == 200) {
                            // The success value is the status 200, not the deleted record.
                            callback.onSuccess(status);

                        } else if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else if (status == ErrorCode.ERROR_CODE_INVALID_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_MISSING_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_EXPIRED_TOKEN) {  //re-authenticate and retry
                            retryAfterAuth(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }

                    } else if (code == 400) {
                        responseBody = new ResponseBody(body);

                        int status = 400;
                        if (responseBody.has("result_code")) {
                            status = responseBody.getInt("result_code");
                        }

                        if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, url, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }
                    } else {
                        errorData.setErrorCode(code);
                        errorData.setErrorMessage(response.message());

                        callback.onError(errorData);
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
     * Starts from the older add path and access_token, then switches both the path and the token
     * header on v2 servers, so one request builder serves both.
     */
    public final void registerBusinessCustomer(ResponseCallback callback, RequestBody formBody) {
        String url = ServerProtocol.BM_USER_ADD_INFO_PATH;

        String tokenHeaderKey = "access_token";
        String tokenValue = authAPI.getToken();

        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {  //v2
            url = ServerProtocol.BM_USER_ADD_INFO_PATH_v2;
            tokenHeaderKey = "X-DRATAVO-CONSULTANT-TOKEN";
            tokenValue = JUtility.getUserToken(appContext);
        }

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                .addHeader(tokenHeaderKey, tokenValue)
                .build();

        // An effectively final copy of url. url is reassigned above, and the anonymous callback
        // can capture only effectively final locals.
        String uri = url;
        call = httpClient.newCall(request);

        CWErrorData errorData = new CWErrorData();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());

                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Logs the response summary to logcat under the RegisterCustomer tag before the
                // body is read.
                Log.d("RegisterCustomer", "onResponse:  " + response);

                String body = response.body().string(); //once call string(), response is closed.
                ResponseBody responseBody;
                UserAccount userAccount;

                int code = response.code();

                try {
                    if (code == 200) {
                        responseBody = new ResponseBody(body);

                        int status = 200;
                        if (serverType != ServerType.EUROPE && serverType != ServerType.CHINA_TENCENT) {
                            status = responseBody.getInt("status");
                        }

                        if (status == 200) {
                            userAccount = new UserAccount(responseBody);

                            // The success value is the customer ID that UserAccount reads from the
                            // reply.
                            callback.onSuccess(userAccount.getCustomer_id());

                        } else if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, uri, formBody, null);

                        } else if (status == ErrorCode.ERROR_CODE_INVALID_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_MISSING_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_EXPIRED_TOKEN) {  //re-authenticate and retry
                            retryAfterAuth(DratavoCRMAPI.this, callback, uri, formBody, null);
                        } else {

                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }

                    } else if (code == 400) {
                        responseBody = new ResponseBody(body);

                        int status = 400;
                        if (responseBody.has("result_code")) {
                            status = responseBody.getInt("result_code");
                        }

                        if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, uri, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }
                    } else {
                        errorData.setErrorCode(code);
                        errorData.setErrorMessage(response.message());

                        callback.onError(errorData);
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
     * Older servers post to a fixed update path. v2 servers PUT to the customers path with the ID
     * from the shared params map appended: customer_id 42, for example, gives a URL ending in
     * customers/42.
     */
    public final void updateBusinessCustomer(ResponseCallback callback, RequestBody formBody) {
        String url = ServerProtocol.BM_USER_UPDATE_INFO_PATH;

        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            // String concatenation appends the text null if params holds no customer_id.
            // requestB2BUpdateCustomer stores the ID before calling this method.
            url = ServerProtocol.BM_USER_UPDATE_INFO_PATH_v2 + params.get("customer_id");
            Request request = new Request.Builder()
                    .url(url)
                    .put(formBody)
                    .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                    .addHeader("X-DRATAVO-CONSULTANT-TOKEN", JUtility.getUserToken(appContext))
                    .build();

            call = httpClient.newCall(request);

        } else {
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                    .addHeader("access_token", authAPI.getToken())
                    .build();

            call = httpClient.newCall(request);

        }

        // An effectively final copy, so the callback can pass the ID-bearing v2 URL to the retry
        // helpers.
        String uri = url;
        CWErrorData errorData = new CWErrorData();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());

                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Logs the response summary under the UpdateCustomer tag before the body is
                // consumed.
                Log.d("UpdateCustomer", "onResponse:  " + response);

                String body = response.body().string();
                ResponseBody responseBody;

                int code = response.code();

                try {
                    if (code == 200) {
                        responseBody = new ResponseBody(body);

                        int status = 200;
                        if (serverType != ServerType.EUROPE && serverType != ServerType.CHINA_TENCENT) {
                            status = responseBody.getInt("status");
                        }

                        if (status == 200) {
                            callback.onSuccess(status);

                        } else if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, uri, formBody, null);

                        } else if (status == ErrorCode.ERROR_CODE_INVALID_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_MISSING_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_EXPIRED_TOKEN) {  //re-authenticate and retry
                            retryAfterAuth(DratavoCRMAPI.this, callback, uri, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }

                    } else if (code == 400) {
                        responseBody = new ResponseBody(body);

                        int status = 400;
                        if (responseBody.has("result_code")) {
                            status = responseBody.getInt("result_code");
                        }

                        if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, uri, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }
                    } else {
                        errorData.setErrorCode(code);
                        errorData.setErrorMessage(response.message());

                        callback.onError(errorData);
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
     * v2 deletion is a bodiless DELETE to the customers path plus params' customer_id. Older
     * servers post the form with access_token.
     */
    public final void deleteBusinessCustomer(ResponseCallback callback, RequestBody formBody) {
        String url = ServerProtocol.BM_USER_DELETE_INFO_PATH;
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            url = ServerProtocol.BM_USER_DELETE_INFO_PATH_v2 + params.get("customer_id");
            Request request = new Request.Builder()
                    .url(url)
                    .method(DELETE, null)
                    .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                    .addHeader("X-DRATAVO-CONSULTANT-TOKEN", JUtility.getUserToken(appContext))
                    .build();

            call = httpClient.newCall(request);

        } else {
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                    .addHeader("access_token", authAPI.getToken())
                    .build();

            call = httpClient.newCall(request);

        }

        // The retry helpers receive this full URL, including the appended ID on v2 servers.
        String uri = url;
        CWErrorData errorData = new CWErrorData();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());

                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                ResponseBody responseBody;
                int code = response.code();

                try {
                    if (code == 200) {
                        responseBody = new ResponseBody(body);

                        int status = 200;
                        if (serverType != ServerType.EUROPE && serverType != ServerType.CHINA_TENCENT) {
                            status = responseBody.getInt("status");
                        }

                        if (status == 200) {
                            callback.onSuccess(status);

                        } else if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, uri, formBody, null);

                        } else if (status == ErrorCode.ERROR_CODE_INVALID_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_MISSING_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_EXPIRED_TOKEN) {  //re-authenticate and retry
                            retryAfterAuth(DratavoCRMAPI.this, callback, uri, formBody, null);
                        } else {

                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }

                    } else if (code == 400) {
                        responseBody = new ResponseBody(body);

                        int status = 400;
                        if (responseBody.has("result_code")) {
                            status = responseBody.getInt("result_code");
                        }

                        if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, uri, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }
                    } else {
                        errorData.setErrorCode(code);
                        errorData.setErrorMessage(response.message());

                        callback.onError(errorData);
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
     * Reads one B2B customer. v2 servers get a GET on the customers path with params' customer_id
     * appended, and older servers a POST of the form.
     */
    public final void getBusinessCustomer(ResponseCallback callback, RequestBody formBody) {
        String url = ServerProtocol.BM_USER_GET_INFO_PATH;
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            url = ServerProtocol.BM_USER_GET_INFO_PATH_v2 + params.get("customer_id");
            Request request = new Request.Builder()
                    .url(url)
                    .method(GET, null)
                    .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                    .addHeader("X-DRATAVO-CONSULTANT-TOKEN", JUtility.getUserToken(appContext))
                    .build();

            call = httpClient.newCall(request);

        } else {
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                    .addHeader("access_token", authAPI.getToken())
                    .build();

            call = httpClient.newCall(request);

        }

        String uri = url;
        CWErrorData errorData = new CWErrorData();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());

                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                ResponseBody responseBody;
                int code = response.code();

                try {
                    if (code == 200) {
                        responseBody = new ResponseBody(body);

                        int status = 200;
                        if (serverType != ServerType.EUROPE && serverType != ServerType.CHINA_TENCENT) {
                            status = responseBody.getInt("status");
                        } else {
                            // Explicitly sets status to 200 for v2 replies, the same value it
                            // already held.
                            status = 200;  //for v2
                        }

                        if (status == 200) {
                            // The success value is the parsed CustomerInfo.
                            CustomerInfo customerInfo = new CustomerInfo(responseBody);

                            callback.onSuccess(customerInfo);

                        } else if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, uri, formBody, null);

                        } else if (status == ErrorCode.ERROR_CODE_INVALID_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_MISSING_TOKEN ||
                                   status == ErrorCode.ERROR_CODE_EXPIRED_TOKEN) {  //re-authenticate and retry
                            retryAfterAuth(DratavoCRMAPI.this, callback, uri, formBody, null);
                        } else {

                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }

                    } else if (code == 400) {
                        responseBody = new ResponseBody(body);

                        int status = 400;
                        if (responseBody.has("result_code")) {
                            status = responseBody.getInt("result_code");
                        }

                        if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, uri, formBody, null);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }
                    } else {
                        errorData.setErrorCode(code);
                        errorData.setErrorMessage(response.message());

                        callback.onError(errorData);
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
     * The parameter map hides the shared params field. v2 servers get a GET with page and per as
     * query parameters and the consultant token. Older servers get a POST form with access_token.
     */
    public final void getCustomerList(ResponseCallback callback, Map<String,String> params) {
        String url = "";

        // The token header name and value are chosen here so that both request shapes below can
        // add them with the same call.
        String tokenHeaderKey = "";
        String tokenValue = "";

        Request request;

        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            url = ServerProtocol.BM_GET_INFO_LIST_PATH_v2;

            tokenHeaderKey = "X-DRATAVO-CONSULTANT-TOKEN";
            tokenValue = JUtility.getUserToken(appContext);


        } else {
            url = ServerProtocol.BM_GET_INFO_LIST_PATH;
            tokenHeaderKey = "access_token";
            tokenValue = authAPI.getToken();
        }

        String uri = url;
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            // addQueryParameter encodes the values and appends them in order, so page 1 and per 10
            // produce ?page=1&per=10. The counselor and license keys are not sent on this path.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            urlBuilder.addQueryParameter("page", params.get("page"));
            urlBuilder.addQueryParameter("per", params.get("per"));

            request = new Request.Builder()
                    .url(urlBuilder.build())
                    .method(GET, null)
                    .addHeader(tokenHeaderKey, tokenValue)
                    .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                    .build();

            call = httpClient.newCall(request);

        } else {
            // program_code_id comes from configuration again rather than from the map. This
            // older-server list request is the only one in this class sent without a locale
            // header.
            RequestBody formBody = new FormBody.Builder()
                    .add("counselor_id", String.valueOf(params.get("counselor_id")))
                    .add("program_code_id", String.valueOf(configuration.getAppID()))
                    .add("license_version_id", params.get("license_version_id"))
                    .add("page", String.valueOf(params.get("page")))
                    .add("per", String.valueOf(params.get("per")))
                    .build();

            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader(tokenHeaderKey, tokenValue)
                    .build();

            call = httpClient.newCall(request);

        }

        CWErrorData errorData = new CWErrorData();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());

                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                UserList userListResponse;
                String body = response.body().string();
                ResponseBody responseBody;
                int code = response.code();

                try {
                    if (code == 200) {
                        responseBody = new ResponseBody(body);

                        // v2 list replies may carry result_code even with HTTP 200, and it then
                        // replaces the 200 default. Older replies use status.
                        int status = 200;
                        if (serverType != ServerType.EUROPE && serverType != ServerType.CHINA_TENCENT) {
                            status = responseBody.getInt("status");
                        } else {
                            if (responseBody.has("result_code")) {
                                status = responseBody.getInt("result_code");
                            }
                        }

                        if (status == 200) {
                            userListResponse = new UserList(responseBody);

                            callback.onSuccess(userListResponse);

                        } else if (status == 4010) {  //refresh token and retry
                            // The retry helpers get a null form body and this params map instead
                            // of a body.
                            refreshAndRetry(DratavoCRMAPI.this, callback, uri, null, params);

                        } else if (status == ErrorCode.ERROR_CODE_INVALID_TOKEN ||
                                status == ErrorCode.ERROR_CODE_MISSING_TOKEN ||
                                status == ErrorCode.ERROR_CODE_EXPIRED_TOKEN) {  //re-authenticate and retry
                            retryAfterAuth(DratavoCRMAPI.this, callback, uri, null, params);

                        } else {

                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }

                    } else if (code == 400) {
                        responseBody = new ResponseBody(body);

                        int status = 400;
                        if (responseBody.has("result_code")) {
                            status = responseBody.getInt("result_code");
                        }

                        if (status == 4010) {  //refresh token and retry
                            refreshAndRetry(DratavoCRMAPI.this, callback, uri, null, params);

                        } else {
                            errorData.setErrorCode(status);
                            if (responseBody.has("error")) {
                                errorData.setErrorMessage(responseBody.getString("error"));
                            }

                            callback.onError(errorData);
                        }
                    } else {
                        errorData.setErrorCode(code);
                        errorData.setErrorMessage(response.message());

                        callback.onError(errorData);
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
     * Fetches product recommendations for whoever is signed in, using the same path for every
     * server type. The token header depends on the configured user type.
     */
    public final void fetchProductRecommendations(ResponseCallback callback) {
        Objects.requireNonNull(callback, "callback is marked non-null but is null");
        String url = ServerProtocol.BM_GET_PRODUCT_RECOMMENDATIONS_PATH;
        // UserType.USER sends its stored token under the user-token header, and every other user
        // type under the consultant-token header. The value is read through JUtility in both
        // cases.
        String tokenKey = configuration.getUserType() == UserType.USER ? "X-DRATAVO-TOKEN" : "X-DRATAVO-CONSULTANT-TOKEN";

        Request request = new Request.Builder()
                .addHeader("X-DRATAVO-LOCALE", JUtility.getLanguageCode())
                .addHeader(tokenKey, JUtility.getUserToken(appContext))
                .url(url)
                .method(GET, null)
                .build();

        // onDidStart fires before the call is created, slightly earlier than in the two
        // callback-URL senders.
        callback.onDidStart();

        call = httpClient.newCall(request);

        CWErrorData errorData = new CWErrorData();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());

                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                ResponseBody responseBody;
                int code = response.code();

                try {

                    if (code == 200) {
                        responseBody = new ResponseBody(body);

                        // ProductRecommendation wraps the parsed body as the success value.
                        callback.onSuccess(new ProductRecommendation(responseBody));

                    } else {
                        ErrorBody errorBody = new ErrorBody(body);

                        // The error code defaults to -1 when ErrorBody.getErrorCode throws
                        // JSONException. That value never triggers the 4010 retry.
                        int result_code = -1;
                        try {
                            result_code = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        errorData.setErrorCode(result_code);

                        if (errorBody.has("error")) {
                            errorData.setErrorMessage(errorBody.getString("error"));
                        }

                        // Only v2 servers retry on 4010, passing a null body and the label
                        // processGetProductRecommendations.
                        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
                            if (result_code == 4010) {  //refresh token and retry
                                retryAfterTokenRefresh(DratavoCRMAPI.this, callback, null, "processGetProductRecommendations");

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
     * Asks refreshTokenAPI for a new token and passes the context in a RefreshCallback, identified
     * by a method label rather than a URL. It is used by the three senders whose errors come
     * through ErrorBody.
     */
    public static void retryAfterTokenRefresh(DratavoCRMAPI api,
                                              ResponseCallback callback, RequestBody formBody, String method) {
        api.refreshTokenAPI.refreshToken(new RefreshCallback(api, callback, method, formBody));
    }

    /**
     * Re-authenticates through authAPI.requestAuth and gives AuthRetryCallback the api, the
     * callback, the uri, the body and the params. The original callback is passed on rather than
     * answered here.
     */
    public static void retryAfterAuth(DratavoCRMAPI api,
                                      ResponseCallback callback, String uri, RequestBody formBody, Map params) {
        api.authAPI.requestAuth(new AuthRetryCallback(api, callback, uri, formBody, params));
    }

    /**
     * Refreshes the token and hands the same request pieces to RefreshRetryCallback. The form
     * senders pass a body and null params; getCustomerList passes a null body and its map.
     */
    public static void refreshAndRetry(DratavoCRMAPI api,
                                       ResponseCallback callback, String uri, RequestBody formBody, Map params) {
        api.refreshTokenAPI.refreshToken(new RefreshRetryCallback(api, callback, uri, formBody, params));
    }

    /**
     * Counselor rules: at least one of phone or email, and a country code that parses as a number.
     * It returns the message of the first rule that fails, or an empty string when all pass, and
     * callers test the result with TextUtils.isEmpty.
     */
    public final String validateCounselorInfo(RequestCounselorInfo counselorInfo) {
        if (TextUtils.isEmpty(counselorInfo.phone) && TextUtils.isEmpty(counselorInfo.email)) {
            return "Phone number or email doesn't exist";
        }

        // Emptiness is checked first so isNumeric never receives null or an empty string.
        if (TextUtils.isEmpty(counselorInfo.phone_country_code)) {
            return "Country code doesn't exist";
        } else {
            if (!isNumeric(counselorInfo.phone_country_code)) {
                return "Country code must be number format";
            }
        }

        return "";
    }

    /**
     * The B2B and B2C validators apply the same checks in the same order, and the first failure
     * wins. Gender 3 with skin group 0, for example, reports only the gender message.
     */
    public final String validateBusinessCustomerInfo(RequestB2BCustomerInfo customerInfo) {
        if (TextUtils.isEmpty(customerInfo.phone) && TextUtils.isEmpty(customerInfo.email)) {
            return "Phone number or email doesn't exist";
        }

        if (TextUtils.isEmpty(customerInfo.birthDate)) {
            return "Birthday doesn't exist";
        } else {
            // Only the length is checked. Any 10-character string such as 1990-05-17 passes, while
            // 1990-5-17, at 9 characters, fails.
            if (customerInfo.birthDate.length() != 10) {
                return "Birthday format is incorrect";
            }
        }

        // The gender check rejects any value other than 1 or 2.
        if (customerInfo.gender != 1 && customerInfo.gender != 2){
            return "Gender format is incorrect. It must be only 1 or 2";
        }

        // Valid skin color group IDs are 1 through 6; 0 and 7 both fail.
        if (customerInfo.skin_color_group_id <= 0 || customerInfo.skin_color_group_id >= 7) {
            return "Skin color group ID is incorrect";
        }

        // Valid ethnicity IDs are 1 through 7; 0 and 8 both fail.
        if (customerInfo.ethnicity_id <= 0 || customerInfo.ethnicity_id >= 8) {
            return "Ethnicity ID is incorrect";
        }

        if (TextUtils.isEmpty(customerInfo.phone_country_code)) {
            return "Country code doesn't exist";
        } else {
            if (!isNumeric(customerInfo.phone_country_code)) {
                return "Country code must be number format";
            }
        }

        return "";
    }

    /**
     * Applies the same rules as validateBusinessCustomerInfo to the B2C request type, in the same
     * order with the same messages.
     */
    public final String validateCustomerInfo(RequestB2CCustomerInfo customerInfo) {
        if (TextUtils.isEmpty(customerInfo.phone) && TextUtils.isEmpty(customerInfo.email)) {
            return "Phone number or email doesn't exist";
        }

        if (TextUtils.isEmpty(customerInfo.birthDate)) {
            return "Birthday doesn't exist";
        } else {
            // As in the B2B check, the length alone decides; the characters are not examined.
            if (customerInfo.birthDate.length() != 10) {
                return "Birthday format is incorrect";
            }
        }

        if (customerInfo.gender != 1 && customerInfo.gender != 2){
            return "Gender format is incorrect. It must be only 1 or 2";
        }

        if (customerInfo.skin_color_group_id <= 0 || customerInfo.skin_color_group_id >= 7) {
            return "Skin color group ID is incorrect";
        }

        if (customerInfo.ethnicity_id <= 0 || customerInfo.ethnicity_id >= 8) {
            return "Ethnicity ID is incorrect";
        }

        if (TextUtils.isEmpty(customerInfo.phone_country_code)) {
            return "Country code doesn't exist";
        } else {
            if (!isNumeric(customerInfo.phone_country_code)) {
                return "Country code must be number format";
            }
        }

        return "";
    }

    /**
     * A string counts as numeric when Double.parseDouble accepts it. So 82, +82, 1.5 and 1e3 pass,
     * 82a fails, and surrounding whitespace is trimmed. Only NumberFormatException is caught,
     * which is why the validators rule out empty values first.
     */
    public final boolean isNumeric(String strNum) {
        try {
            Double.parseDouble(strNum);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Endpoint table: a base host and port for each server type, plus every path the senders use.
     * The path constants are static finals computed from CRMAPIURL when this class is first
     * initialized. They reflect serverType at that moment and stay fixed even if initialize later
     * runs with another server type.
     */
    public static class ServerProtocol {
        public static final String CRM_API_URL_PRO = "http://analysis.example";
        public static final String CRM_API_URL_PORT_PRO = ":3023";
        public static final String CRM_API_URL_DEV = "http://test.example";
        public static final String CRM_API_URL_PORT_DEV = ":3023";
        public static final String CRM_API_URL_CHINA_PROXY = "http://analysis-cn.example";
        public static final String CRM_API_URL_PORT_CHINA_PROXY = ":3023";
        public static final String CRM_API_URL_CHINA_TENCENT = "http://203.0.113.10";
        public static final String CRM_API_URL_PORT_CHINA_TENCENT = ":8080";
        public static final String CRM_API_URL_EUROPE = "https://v2-service.example";

        public static final String TOKEN_PORT =":3333";
        public static final String TOKEN_TAIL ="/auth/getToken";


        /**
         * Maps serverType.getValue() to a base URL: 0 uses the DEV pair, 1 the PRO pair, 2 the
         * CHINA_PROXY pair, 3 CRM_API_URL_EUROPE with no port appended, and 4 the CHINA_TENCENT
         * pair. Any other value keeps the inline production default. serverType must already be
         * set, because the switch calls getValue on it.
         */
        public static String CRMAPIURL() {
            String baseURL = "http://analysis.example:3023";
            switch (serverType.getValue()) {
                case 0:
                    baseURL = CRM_API_URL_DEV+CRM_API_URL_PORT_DEV;
                    break;
                case 1:
                    baseURL = CRM_API_URL_PRO+CRM_API_URL_PORT_PRO;
                    break;
                case 2:
                    baseURL = CRM_API_URL_CHINA_PROXY+CRM_API_URL_PORT_CHINA_PROXY;
                    break;
                case 3:
                    baseURL = CRM_API_URL_EUROPE;
                    break;
                case 4:
                    baseURL = CRM_API_URL_CHINA_TENCENT+CRM_API_URL_PORT_CHINA_TENCENT;
                    break;
            }

            return baseURL;
        }

        /**
         * Chooses the token URL from the server type stored through JUtility rather than from the
         * static field. Stored type 2 selects the China proxy host, and every other value selects
         * the production host, each followed by TOKEN_PORT and TOKEN_TAIL.
         */
        public static String getTokenUrl(){
            String tokenURL;
            if(JUtility.getCRMServerType(appContext) == 2){
                tokenURL = "http://analysis-cn.example"+TOKEN_PORT+TOKEN_TAIL;
            }else{
                tokenURL = "http://analysis.example"+TOKEN_PORT+TOKEN_TAIL;
            }
            return tokenURL;
        }

        /**
         * Each counselor path comes in a v2 form and an older form, and the senders pick the _v2
         * constant on v2 servers.
         */
        public static final String BM_ADD_INFO_PATH_v2 = CRMAPIURL() + "/api/consultants";
        public static final String BM_ADD_INFO_PATH = CRMAPIURL() + "/counselor/registerCounselorInfo";

        public static final String BM_UPDATE_INFO_PATH_v2 = CRMAPIURL() + "/api/consultants/update";
        public static final String BM_UPDATE_INFO_PATH = CRMAPIURL() + "/counselor/updateCounselorInfo";

        public static final String BM_GET_INFO_PATH_v2 = CRMAPIURL() + "/api/consultants/me";
        public static final String BM_GET_INFO_PATH = CRMAPIURL() + "/counselor/getCounselorInfo";

        /**
         * Counselor deletion has only the older path, which deleteCounselor uses for every server
         * type.
         */
        public static final String BM_DELETE_INFO_PATH = CRMAPIURL() + "/counselor/deleteCounselorInfo";

        /**
         * The v2 list path and the v2 B2B add path are the same string. The verb, GET for the list
         * and POST for the add, tells the two requests apart.
         */
        public static final String BM_GET_INFO_LIST_PATH_v2 = CRMAPIURL() + "/api/crm/customers";
        public static final String BM_GET_INFO_LIST_PATH = CRMAPIURL() + "/counselor/getCustomerListInfo";

        public static final String BM_USER_ADD_INFO_PATH_v2 = CRMAPIURL() + "/api/crm/customers";
        public static final String BM_USER_ADD_INFO_PATH = CRMAPIURL() + "/customer/registerCustomerInfoforCounselor";

        /**
         * The three v2 B2B customer paths end in a slash because the senders append the customer
         * ID taken from params.
         */
        public static final String BM_USER_UPDATE_INFO_PATH_v2 = CRMAPIURL() + "/api/crm/customers/";
        public static final String BM_USER_UPDATE_INFO_PATH = CRMAPIURL() + "/customer/updateCustomerInfoforCounselor";

        public static final String BM_USER_GET_INFO_PATH_v2 = CRMAPIURL() + "/api/crm/customers/";
        public static final String BM_USER_GET_INFO_PATH = CRMAPIURL() + "/customer/getCustomerInfoforCounselor";

        public static final String BM_USER_DELETE_INFO_PATH_v2 = CRMAPIURL() + "/api/crm/customers/";
        public static final String BM_USER_DELETE_INFO_PATH = CRMAPIURL() + "/customer/deleteCustomerInfoforCounselor";

        /**
         * Used only by requestCallBackURL, which posts here whatever the server type.
         */
        public static final String BM_REQUEST_CALLBACK_URL_PATH = CRMAPIURL() + "/api/consultants/request_callback_url";

        /**
         * Used by fetchProductRecommendations for every server type, always with GET.
         */
        public static final String BM_GET_PRODUCT_RECOMMENDATIONS_PATH =
                CRMAPIURL() + "/api/consultants/product_recommendations";

        /**
         * B2C customer paths: add and delete exist only in the older form, while update and get
         * also have v2 forms under the customers prefix.
         */
        public static final String USER_ADD_INFO_PATH = CRMAPIURL() + "/customer/registerCustomerInfo";
        public static final String USER_UPDATE_INFO_PATH_v2 = CRMAPIURL() + "/api/customers/update";
        public static final String USER_UPDATE_INFO_PATH = CRMAPIURL() + "/customer/updateCustomerInfo";
        public static final String USER_GET_INFO_PATH_v2 = CRMAPIURL() + "/api/customers/me";
        public static final String USER_GET_INFO_PATH = CRMAPIURL() + "/customer/getCustomerInfo";
        public static final String USER_DELETE_INFO_PATH = CRMAPIURL() + "/customer/deleteCustomerInfo";

}
}
