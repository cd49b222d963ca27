/*
 * Wraps a caller's callback around a token-refresh request. When the refresh succeeds, it resends
 * one CRM request, chosen by a case-insensitive match on method, and passes the wrapped callback
 * along so the caller hears only from the replayed request. onDidStart is not forwarded.
 */
package unnamed;

import com.dratavo.sdk.crm.network.DratavoCRMAPI;
import com.dratavo.sdk.util.CWErrorData;
import com.dratavo.sdk.util.ResponseCallback;

import okhttp3.RequestBody;

/**
 * After a token refresh, replays the CRM call named by method with the same callback and form
 * body. Errors and failures pass straight through.
 */
public class RefreshCallback extends ResponseCallback {

    public final DratavoCRMAPI crmApi;
    public final ResponseCallback callback;
    public final String method;
    public final RequestBody formBody;

    public RefreshCallback(DratavoCRMAPI crmApi, ResponseCallback callback, String method, RequestBody formBody) {
        this.crmApi = crmApi;
        this.callback = callback;
        this.method = method;
        this.formBody = formBody;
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
        // A method name that matches none of the three branches resends nothing, and the wrapped
        // callback is not called from here.
        if (method.equalsIgnoreCase("requestCallBackURL")) {
            crmApi.requestCallBackURL(callback, formBody);
        } else if (method.equalsIgnoreCase("processUpdateCounselorCallBackURL")) {
            crmApi.postCounselorCallbackUrl(callback, formBody);
        } else if (method.equalsIgnoreCase("processGetProductRecommendations")) {
            // The product recommendations call takes no body, so formBody is not used on this
            // branch.
            crmApi.fetchProductRecommendations(callback);
        }
    }
}
