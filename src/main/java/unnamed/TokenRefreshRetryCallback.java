package unnamed;

import com.dratavo.sdk.login.network.DratavoLoginAPI;
import com.dratavo.sdk.util.CWErrorData;
import com.dratavo.sdk.util.ResponseCallback;

/**
 * Replays a login-server call after a token refresh: product registration (param1 = its URL,
 * param2 = optic number) or push-token update (param1 = email, param2 = push token). Errors and
 * failures pass straight through.
 */
public class TokenRefreshRetryCallback extends ResponseCallback {

    public final DratavoLoginAPI loginApi;
    public final ResponseCallback callback;
    public final String param1;
    public final String param2;

    public TokenRefreshRetryCallback(DratavoLoginAPI loginApi, ResponseCallback callback, String param1, String param2) {
        this.loginApi = loginApi;
        this.callback = callback;
        this.param1 = param1;
        this.param2 = param2;
    }

    @Override
    public void onError(CWErrorData errorData) {
        callback.onError(errorData);
    }

    @Override
    public void onFailure(CWErrorData errorData) {
        callback.onFailure(errorData);
    }

    @Override
    public void onDidStart() {

    }

    @Override
    public void onSuccess(Object result) {
        if (param1.equals(DratavoLoginAPI.ServerProtocol.USER_REGISTER_PRODUCT_PATH)
                || param1.equals(DratavoLoginAPI.ServerProtocol.BM_REGISTER_PRODUCT_PATH)) {
            loginApi.onRequestProductEnter(callback, param2);
        } else {
            loginApi.updatePushToken(callback, param1, param2);
        }
    }
}
