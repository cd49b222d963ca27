/*
 * Adds no behaviour of its own: the constructor hands all five arguments to RefreshRetryCallback,
 * whose onSuccess picks the CRM call to resend from params and uri.
 */
package unnamed;

import com.dratavo.sdk.crm.network.DratavoCRMAPI;
import com.dratavo.sdk.util.ResponseCallback;

import java.util.Map;

import okhttp3.RequestBody;

/**
 * Same replay as RefreshRetryCallback, run after DratavoAuthAPI.requestAuth.
 */
public class AuthRetryCallback extends RefreshRetryCallback {

    public AuthRetryCallback(DratavoCRMAPI crmApi, ResponseCallback callback, String uri, RequestBody formBody, Map params) {
        super(crmApi, callback, uri, formBody, params);
    }
}
