package unnamed;

import com.dratavo.sdk.login.network.DratavoLoginAPI;
import com.dratavo.sdk.util.CWErrorData;
import com.dratavo.sdk.util.JUtility;
import com.dratavo.sdk.util.ResponseCallback;
import com.dratavo.sdk.util.UserType;

import okhttp3.Request;

/**
 * Wraps callback: errors and failures pass straight through, while a success starts the named
 * notification call with the same callback and request, carrying the refreshed token.
 */
public class NotificationCallback extends ResponseCallback {

    public final DratavoLoginAPI loginApi;
    public final ResponseCallback callback;
    public final String requestName;
    public final Request request;

    public NotificationCallback(DratavoLoginAPI loginApi, ResponseCallback callback, String requestName, Request request) {
        this.loginApi = loginApi;
        this.callback = callback;
        this.requestName = requestName;
        this.request = request;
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

    // Runs the pending notification request named by requestName once this call has succeeded
    @Override
    public void onSuccess(Object jsonObject) {
        // Names match case-insensitively; with any other name nothing runs, so callback never
        // hears back after a success.
        // The request goes again with the token the refresh has just stored, not the expired one.
        Request again = request.newBuilder().header(loginApi.configuration.getUserType() == UserType.USER ? "X-DRATAVO-TOKEN"
                : "X-DRATAVO-CONSULTANT-TOKEN", JUtility.getUserToken(DratavoLoginAPI.appContext)).build();
        if (requestName.equalsIgnoreCase("processGettingNotifications")) {
            loginApi.enqueueForNotification(callback, again);
        } else if (requestName.equalsIgnoreCase("processDeleteNotification")) {
            loginApi.enqueueForString(callback, again);
        }
    }
}
