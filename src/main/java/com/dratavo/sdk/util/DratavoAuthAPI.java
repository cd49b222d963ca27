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

/**
 * Holds the v1 access token sent as "access_token" to the CRM v1 and cloud analysis servers.
 */
public class DratavoAuthAPI {
    public static DratavoAuthAPI instance = null;

    public OkHttpClient httpClient = new OkHttpClient();
    public IAuthConfiguration authConfiguration;

    /**
     * "NONE" until requestAuth succeeds; the servers answer a missing token with a re-auth status.
     */
    public String token = "NONE";

    public static synchronized DratavoAuthAPI getInstance() {
        if (null == instance) {
            instance = new DratavoAuthAPI();
        }
        return instance;
    }

    public synchronized void initialize(Context context) {
        authConfiguration = IAuthConfiguration.Factory.createConfiguration(context);
    }

    public String getToken() {
        return token;
    }

    /**
     * POST {DratavoCRMAPI.ServerProtocol.getTokenUrl()}, form app_id = auth key, password = auth
     * password. Answer {"status":200,"body":{"access_token":"..."}}: the token is kept and
     * onSuccess gets 200. Another status, or another HTTP code, goes to onError with that code
     * and the "message" text; a body that is not JSON goes to onFailure.
     */
    public void requestAuth(final ResponseCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add(StringSet.app_id, authConfiguration.getAuthKey())
                .add(StringSet.password, authConfiguration.getAuthPassword())
                .build();

        Request request = new Request.Builder()
                .url(DratavoCRMAPI.ServerProtocol.getTokenUrl())
                .post(formBody)
                .build();

        final CWErrorData errorData = new CWErrorData();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorData.setErrorMessage(e.getMessage());
                callback.onFailure(errorData);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseContent = response.body().string();
                int code = response.code();
                if (code != HttpURLConnection.HTTP_OK) {
                    errorData.setErrorCode(code);
                    errorData.setErrorMessage(response.message());
                    callback.onError(errorData);
                    return;
                }
                try {
                    ResponseBody jsonResponse = new ResponseBody(responseContent);
                    int status = jsonResponse.getInt(StringSet.status);
                    if (status == HttpURLConnection.HTTP_OK) {
                        token = new ResponseBody(jsonResponse.getJSONObject(StringSet.body)).getString(StringSet.access_token);
                        callback.onSuccess(status);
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
