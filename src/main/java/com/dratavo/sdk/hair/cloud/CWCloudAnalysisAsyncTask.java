/*
 * onPreExecute calls onPreRequest on the main thread. doInBackground then builds the form and
 * blocks on the HTTP call, and onPostExecute dispatches the result or the error, while
 * cancellation goes to onCancelRequest instead. The listener is never called here: it is passed
 * unchanged to each callback method. responseCode is written on the background thread and read in
 * onPostExecute.
 */
package com.dratavo.sdk.hair.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dratavo.sdk.hair.ErrorCodes;
import com.dratavo.sdk.hair.ServerProtocol;
import com.dratavo.sdk.hair.cloud.CWAnalysisCloudAPIJSONSet.RequestParameters;
import com.dratavo.sdk.hair.image.CWImage;
import com.dratavo.sdk.hair.image.CWImageInformationHeaderVersion2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the image (and the XPL image when given) with the CWImage metadata as a multipart form to
 * the cloud-analysis URL and hands the answer's JSON text to the callback. Without a 2xx answer
 * the callback gets the HTTP status, or 99999 when nothing came back.
 */
public class CWCloudAnalysisAsyncTask extends AsyncTask<Object, Object, String> {

    public interface CWAnalysisCloudAsyncTaskCallback {
        void onPreRequest(CWCloudAnalysisListener listener);

        void onRequestContents(String result, CWCloudAnalysisListener listener);

        void onCancelRequest();

        void onRequestError(int errorCode, CWCloudAnalysisListener listener);
    }

    /**
     * One client is shared by all tasks, with a 60 s read timeout. Its other timeouts keep the
     * OkHttp defaults.
     */
    public static final OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build();
    public final CWAnalysisCloudAsyncTaskCallback callback;
    public final CWImage image;
    public final String imagePath;
    public final String xplImagePath;
    public final CWCloudAnalysisListener listener;
    /**
     * Keeps this default when the call throws before any response arrives.
     */
    public int responseCode = ErrorCodes.ERROR_CODE_HTTP_NETWORK;

    public CWCloudAnalysisAsyncTask(Context context, CWAnalysisCloudAsyncTaskCallback callback, CWImage image, String imagePath, String xplImagePath, CWCloudAnalysisAPI.AnalysisType analysisType, CWCloudAnalysisListener listener) {
        this.callback = callback;
        this.image = image;
        this.imagePath = imagePath;
        this.xplImagePath = xplImagePath;
        this.listener = listener;
    }

    @Override
    public void onPreExecute() {
        callback.onPreRequest(listener);
    }

    @Override
    public String doInBackground(Object... params) {
        CWImageInformationHeaderVersion2 h = image.getCWImageInformationHeaderVersion2();
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Both images go under the same part name. A null or empty path is skipped, so without an
        // XPL image only one image is sent.
        for (String path : new String[]{imagePath, xplImagePath}) {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                form.addFormDataPart(RequestParameters.JSON_IMAGE, file.getName(), RequestBody.create(file, MediaType.parse("image/jpeg")));
            }
        }
        // skin colour ordinals 1-7 are ethnic groups, 8-13 the Fitzpatrick types 1-6
        int color = h.getSkinColor().ordinal();
        // The colour ordinal picks the field. Ordinal 9 is sent as skin colour group 2, ordinal 3
        // as ethnicity 3, and ordinal 0 as ethnicity 0. Numbers become text through "" +, so a
        // latitude is sent as, for example, "37.5".
        String[][] fields = {
                {RequestParameters.JSON_OPTIC_NUMBER, h.getDeviceID()},
                {RequestParameters.JSON_CUSTOMER_ID, "" + image.customer_id},
                {RequestParameters.JSON_SUBJECT_ID, h.getSubjectID()},
                {RequestParameters.JSON_AGE, "" + h.getAge()},
                {RequestParameters.JSON_GENDER, "" + h.getGender().ordinal()},
                {color > 7 ? RequestParameters.JSON_SKIN_COLOR_GROUP : RequestParameters.JSON_ETHNICITY, "" + (color > 7 ? color - 7 : color)},
                {RequestParameters.JSON_COUNTRY_CODE, h.getCountryCode()},
                {RequestParameters.JSON_ACCESS_TOKEN, image.access_token},
                {RequestParameters.JSON_LATITUDE, "" + image.gPSLatitude},
                {RequestParameters.JSON_LONGITUDE, "" + image.gPSLongitude},
                {RequestParameters.JSON_BATCH_ID, "" + image.batch_id},
                {RequestParameters.JSON_CATUPE_ZONE_CODE, "" + h.getcWImageCaptureZone().ordinal()},
                {RequestParameters.JSON_TIME, "" + h.getDateTime()},
                {RequestParameters.JSON_ALGORITHM_ID, image.mode.algorithmId},
                {RequestParameters.JSON_DEVICE_TYPE, "" + h.getDeviceType().ordinal()},
                {RequestParameters.JSON_DEVICE_MODEL_NAME, h.getAppDeviceModelName()},
                {RequestParameters.JSON_OS, h.getAppOS()},
        };
        // Only null values are left out, such as a missing access token. Numeric fields are always
        // sent, because "" + never gives null.
        for (String[] field : fields) {
            if (field[1] != null) form.addFormDataPart(field[0], field[1]);
        }
        // The system property dratavo.cloud.url, when set, replaces the server's URL (runs point
        // it at this machine).
        Request request = new Request.Builder().url(System.getProperty("dratavo.cloud.url", ServerProtocol.analysisURL)).post(form.build()).build();
        // try-with-resources closes the response, so the body must be read inside the block.
        try (Response response = httpClient.newCall(request).execute()) {
            // Recorded for every status. A non-2xx answer such as 404 returns null, and
            // onPostExecute reports that 404.
            responseCode = response.code();
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            // Any IOException, a timeout included, returns null with responseCode left at its
            // default.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPostExecute(String result) {
        // A 2xx answer with an empty body arrives as "" rather than null, so it still goes to
        // onRequestContents.
        if (result != null) {
            callback.onRequestContents(result, listener);
        } else {
            callback.onRequestError(responseCode, listener);
        }
    }

    @Override
    public void onCancelled() {
        // AsyncTask calls this instead of onPostExecute once the task is cancelled.
        callback.onCancelRequest();
    }
}
