/*
 * Chains a follow-up request: errors and failures of the first call go straight to callback, while
 * its success starts the batch-ID request, whose outcome then reaches callback.
 */
package unnamed;

import com.dratavo.sdk.util.CWErrorData;
import com.dratavo.sdk.util.DratavoBatchAPI;
import com.dratavo.sdk.util.ResponseCallback;

public class BatchIdCallback extends ResponseCallback {

    public final DratavoBatchAPI batchApi;
    public final ResponseCallback callback;

    public BatchIdCallback(DratavoBatchAPI batchApi, ResponseCallback callback) {
        this.batchApi = batchApi;
        this.callback = callback;
    }

    @Override
    public void onError(CWErrorData error) {
        callback.onError(error);
    }

    @Override
    public void onFailure(CWErrorData error) {
        callback.onFailure(error);
    }

    @Override
    public void onDidStart() {

    }
    @Override
    public void onSuccess(Object jsonObject) {
        // This call's payload is dropped, so callback sees only the batch-ID response.
        batchApi.doRequestBatchID(callback);
    }
}
