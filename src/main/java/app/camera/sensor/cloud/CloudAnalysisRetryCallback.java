package app.camera.sensor.cloud;

import com.dratavo.sdk.hair.ErrorCodes;
import com.dratavo.sdk.hair.cloud.CWCloudAnalysisAPI;
import com.dratavo.sdk.hair.cloud.CWCloudAnalysisListener;
import com.dratavo.sdk.util.CWErrorData;
import com.dratavo.sdk.util.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * On success this snapshots the current image into the cache directory and starts cloud analysis;
 * a snapshot that can't be written goes to the listener as an error instead.
 * On error it forwards the error code to the listener when one is set.
 */
public class CloudAnalysisRetryCallback extends ResponseCallback {

    public final CWCloudAnalysisAPI analysisApi;
    public final CWCloudAnalysisListener listener;

    public CloudAnalysisRetryCallback(CWCloudAnalysisAPI analysisApi, CWCloudAnalysisListener listener) {
        this.analysisApi = analysisApi;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object result) {

        Date now = new Date();
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss");
        // The timestamp has one-second resolution in the default time zone, so two successes
        // within the same second share a file name.
        String filepath = analysisApi.context.getCacheDir() + File.separator + "original_" + sdfDate.format(now) + ".jpg";
        try {
            // A failed snapshot goes to the listener as an error, and no analysis starts.
            analysisApi.image.makeSnapshot(filepath);
        } catch (IOException e) {
            e.printStackTrace();
            analysisApi.onRequestError(ErrorCodes.ERROR_CODE_HTTP_NOT_EXIST_FILE, listener);
            return;
        }

        // The token must be on the image before the task starts.
        analysisApi.image.setAccess_token(analysisApi.authAPI.getToken());

        analysisApi.executeAsyncTask(analysisApi.image, filepath, analysisApi.xplImagePath, listener);
    }

    @Override
    public void onFailure(CWErrorData errorData) {
    }

    @Override
    public void onError(CWErrorData errorData) {

        if (listener != null) {
            listener.onCloudAnalysisResponseError(errorData.getErrorCode());
        }
    }

    @Override
    public void onDidStart() {

    }

}
