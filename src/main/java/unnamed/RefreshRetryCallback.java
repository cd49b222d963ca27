package unnamed;

import com.dratavo.sdk.crm.network.DratavoCRMAPI;
import com.dratavo.sdk.crm.network.DratavoCRMAPI.ServerProtocol;
import com.dratavo.sdk.util.CWErrorData;
import com.dratavo.sdk.util.ResponseCallback;

import java.util.Map;

import okhttp3.RequestBody;

/**
 * After a token refresh, replays the CRM request that went to uri through the DratavoCRMAPI
 * method that sent it, so the new token is read again. Errors and failures pass straight through.
 */
public class RefreshRetryCallback extends ResponseCallback {

    public final DratavoCRMAPI crmApi;
    public final ResponseCallback callback;
    public final String uri;
    public final RequestBody formBody;
    public final Map params;

    public RefreshRetryCallback(DratavoCRMAPI crmApi, ResponseCallback callback, String uri, RequestBody formBody, Map params) {
        this.crmApi = crmApi;
        this.callback = callback;
        this.uri = uri;
        this.formBody = formBody;
        this.params = params;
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
        // Only the customer list passes params; its v2 path is also the B2B register path.
        if (params != null) {
            crmApi.getCustomerList(callback, params);
        } else if (uri.equals(ServerProtocol.BM_ADD_INFO_PATH) || uri.equals(ServerProtocol.BM_ADD_INFO_PATH_v2)) {
            crmApi.registerCounselor(callback, formBody);
        } else if (uri.equals(ServerProtocol.BM_UPDATE_INFO_PATH) || uri.equals(ServerProtocol.BM_UPDATE_INFO_PATH_v2)) {
            crmApi.updateCounselor(callback, formBody);
        } else if (uri.equals(ServerProtocol.BM_DELETE_INFO_PATH)) {
            crmApi.deleteCounselor(callback, formBody);
        } else if (uri.equals(ServerProtocol.BM_GET_INFO_PATH) || uri.equals(ServerProtocol.BM_GET_INFO_PATH_v2)) {
            crmApi.getCounselor(callback, formBody);
        } else if (uri.equals(ServerProtocol.USER_ADD_INFO_PATH)) {
            crmApi.registerCustomer(callback, formBody);
        } else if (uri.equals(ServerProtocol.USER_UPDATE_INFO_PATH) || uri.equals(ServerProtocol.USER_UPDATE_INFO_PATH_v2)) {
            crmApi.updateCustomer(callback, formBody);
        } else if (uri.equals(ServerProtocol.USER_GET_INFO_PATH) || uri.equals(ServerProtocol.USER_GET_INFO_PATH_v2)) {
            crmApi.getCustomer(callback, formBody);
        } else if (uri.equals(ServerProtocol.USER_DELETE_INFO_PATH)) {
            crmApi.deleteCustomer(callback, formBody);
        } else if (uri.equals(ServerProtocol.BM_USER_ADD_INFO_PATH) || uri.equals(ServerProtocol.BM_USER_ADD_INFO_PATH_v2)) {
            crmApi.registerBusinessCustomer(callback, formBody);
        } else {
            // v2 B2B update, get and delete share the path /api/crm/customers/{id}; the HTTP method
            // of the last CRM call tells them apart.
            String httpMethod = crmApi.call.request().method();
            if (uri.equals(ServerProtocol.BM_USER_UPDATE_INFO_PATH) || httpMethod.equals("PUT")) {
                crmApi.updateBusinessCustomer(callback, formBody);
            } else if (uri.equals(ServerProtocol.BM_USER_DELETE_INFO_PATH) || httpMethod.equals(DratavoCRMAPI.DELETE)) {
                crmApi.deleteBusinessCustomer(callback, formBody);
            } else {
                crmApi.getBusinessCustomer(callback, formBody);
            }
        }
    }
}
