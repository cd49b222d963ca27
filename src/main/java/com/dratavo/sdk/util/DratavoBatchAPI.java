/*
 * Keeps one shared client that posts a request for a batch id. initialize must run first, because
 * it stores the app id and server type and sets up the shared DratavoAuthAPI whose token goes in
 * the header. onRequestBatchID stores the customer id and port, then doRequestBatchID reads them.
 * Results come back on OkHttp's background thread through ResponseCallback. When the server
 * reports a token error, a new token is requested and a BatchIdCallback wrapping this API and the
 * caller's callback is handed over.
 */
package com.dratavo.sdk.util;

import android.content.Context;

import com.dratavo.sdk.crm.network.DratavoCRMAPI;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.BatchIdCallback;

/**
 * Asks the cloud analysis server for the batch id that groups the analyses of one session.
 */
public class DratavoBatchAPI {
    public static DratavoBatchAPI instance = null;

    public OkHttpClient httpClient = new OkHttpClient();
    public DratavoAuthAPI authAPI;
    public int appId;
    public ServerType serverType;
    /**
     * customerId and port are written only by onRequestBatchID and read by doRequestBatchID. A
     * direct call to doRequestBatchID therefore reuses the last stored pair, which is 0 and 0
     * before any call.
     */
    public int customerId;
    public int port;

    /**
     * The method is synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized DratavoBatchAPI getInstance() {
        if (null == instance) {
            instance = new DratavoBatchAPI();
        }
        return instance;
    }

    public synchronized void initialize(Context context, int appId, ServerType serverType, UserType userType) {
        this.appId = appId;
        this.serverType = serverType;
        authAPI = DratavoAuthAPI.getInstance();
        // This also re-initializes the shared DratavoAuthAPI with this context, replacing the
        // configuration it held.
        authAPI.initialize(context);
    }

    public void onRequestBatchID(ResponseCallback callback, int customerId, int port) {
        this.customerId = customerId;
        this.port = port;
        doRequestBatchID(callback);
    }

    /**
     * POST http://analysis.example:{port}/batch/getBatchId (analysis-cn.example for CHINA_PROXY,
     * the v1 host of the auth token), header access_token = DratavoAuthAPI token, form app_id,
     * customer_id. Answer {"status":200,"body":{"batch_id":N}}: onSuccess gets N as an Integer.
     * Status 40014/41001/42001: a new auth token, then the same request again. Another status, or
     * another HTTP code, goes to onError with that code and the "message" text.
     */
    public void doRequestBatchID(final ResponseCallback callback) {
        // Only CHINA_PROXY selects the proxy host. Every other ServerType, DEVELOPMENT included,
        // uses the production host.
        String host = serverType == ServerType.CHINA_PROXY
                ? DratavoCRMAPI.ServerProtocol.CRM_API_URL_CHINA_PROXY : DratavoCRMAPI.ServerProtocol.CRM_API_URL_PRO;

        FormBody formBody = new FormBody.Builder()
                .add(StringSet.app_id, String.valueOf(appId))
                .add("customer_id", String.valueOf(customerId))
                .build();

        // For example, port 8080 gives host + ":8080/batch/getBatchId".
        Request request = new Request.Builder()
                .url(host + ":" + port + "/batch/getBatchId")
                .post(formBody)
                .addHeader(StringSet.access_token, authAPI.getToken())
                .build();

        // onDidStart runs on the caller's thread before the call is queued, so it comes before any
        // other callback.
        callback.onDidStart();

        // A new errorData is made for each request. On a network failure or unreadable JSON only
        // the message is set, so errorCode stays 0.
        final CWErrorData errorData = new CWErrorData();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());
                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the code check. string() consumes the body, so it is
                // read only once.
                String responseContent = response.body().string();
                int code = response.code();
                // The HTTP code is checked before the JSON. A code other than 200 is reported with
                // the HTTP reason phrase, and the body is ignored.
                if (code != HttpURLConnection.HTTP_OK) {
                    errorData.setErrorCode(code);
                    errorData.setErrorMessage(response.message());
                    callback.onError(errorData);
                    return;
                }
                try {
                    ResponseBody jsonResponse = new ResponseBody(responseContent);
                    // A missing or non-numeric "status" throws ResponseBodyException. The catch
                    // below turns it into onFailure.
                    int status = jsonResponse.getInt(StringSet.status);
                    if (status == HttpURLConnection.HTTP_OK) {
                        // A body without a numeric batch_id also throws ResponseBodyException and
                        // ends in onFailure.
                        callback.onSuccess(new ResponseBody(jsonResponse.getJSONObject(StringSet.body)).getInt(StringSet.batch_id));
                    } else if (status == ErrorCode.ERROR_CODE_INVALID_TOKEN
                            || status == ErrorCode.ERROR_CODE_MISSING_TOKEN
                            || status == ErrorCode.ERROR_CODE_EXPIRED_TOKEN) {
                        // No callback method is called on this path. Any further report to the
                        // caller comes through the BatchIdCallback built here.
                        authAPI.requestAuth(new BatchIdCallback(DratavoBatchAPI.this, callback));
                    } else {
                        errorData.setErrorCode(status);
                        if (jsonResponse.has(StringSet.message)) {
                            errorData.setErrorMessage(jsonResponse.getString(StringSet.message));
                        }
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
}
