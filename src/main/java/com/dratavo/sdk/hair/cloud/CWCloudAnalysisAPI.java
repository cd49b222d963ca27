/*
 * Runs cloud scalp and hair analysis through one shared instance. Call initialize (or setContext)
 * first: it stores the context and app id and sets up the auth API. Each public analysis method
 * then sets analysisType and a diagnosis mode and calls runAnalysis or runAnalysisHH, which
 * validate the parameters, build a CWImage from them and pass it to executeAsyncTask. That method
 * starts a CWCloudAnalysisAsyncTask with this object as its callback, and the callback methods
 * either forward results to the listener or request authorization again. Because every field sits
 * on the single instance, each new request replaces image, asyncTask, analysisType and
 * xplImagePath.
 */
package com.dratavo.sdk.hair.cloud;

import app.camera.sensor.cloud.CloudAnalysisRetryCallback;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dratavo.sdk.hair.DratavoException;
import com.dratavo.sdk.hair.ErrorCodes;
import com.dratavo.sdk.hair.ServerProtocol;
import com.dratavo.sdk.hair.helper.PreferenceHandler;
import com.dratavo.sdk.hair.image.CWImage;
import com.dratavo.sdk.util.DratavoAuthAPI;
import com.dratavo.sdk.util.ErrorCode;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;

/**
 * Every task created in executeAsyncTask receives this object as its callback, so the listener is
 * always reached through the methods at the bottom of the class.
 */
public class CWCloudAnalysisAPI implements CWCloudAnalysisAsyncTask.CWAnalysisCloudAsyncTaskCallback {

    /**
     * Preference key under which setMasking stores its flag, using the stored context.
     */
    public static final String PREF_CLOUD_ANALYSIS_USE_MASKING = "PREF_CLOUD_ANALYSIS_USE_MASKING";
    /**
     * runAnalysis sets this to an empty string, and runAnalysisHH sets it from the parameter
     * object or to an empty string if its getter throws; the field keeps the last request's value.
     */
    public String xplImagePath;
    /**
     * Created once, by the first initialize or setContext call; it supplies the access token for
     * each image and performs re-authorization.
     */
    public DratavoAuthAPI authAPI;
    /**
     * Stays null until initialize or setContext is called; both validate methods reject a null
     * context before any other check.
     */
    public Context context = null;
    public CWImage image;
    /**
     * Holds only the most recently started task; onCancelRequest cancels it and sets it to null.
     */
    public CWCloudAnalysisAsyncTask asyncTask = null;
    /**
     * Written by each public analysis method just before it runs and read by executeAsyncTask when
     * the task is built, so the task is built with the type of its own request.
     */
    public AnalysisType analysisType = AnalysisType.ANALYSIS_TYPE_HAIR;

    /**
     * The holder idiom creates INSTANCE when CWCloudAnalysisAPIHolder is first initialized, and
     * JVM class initialization makes that lazy and happens once.
     */
    public static CWCloudAnalysisAPI getInstance() {
        return CWCloudAnalysisAPIHolder.INSTANCE;
    }

    /**
     * Sets server type
     */
    public void setServer(ServerType serverType) {
        // Uses the stored context, so a call made before initialize passes null.
        ServerProtocol.setServer(this.context, serverType);
    }

    /**
     * Required: When you use CWCloudAnalysis, you must initialize with this method.
     *
     * @param context is required; it is stored and used to initialize the auth API
     * @param appId   is stored in the preferences as the app ID
     */
    public CWCloudAnalysisAPI initialize(Context context, int appId) {
        // The app id is written on every call, even when the auth API already exists.
        PreferenceHandler.setIntPreferences(context, "PREF_KEY_IS_APP_ID", appId);

        this.context = context;
        try {
            // Auth is set up only on the first call; a later call with a new context updates
            // this.context but does not re-initialize authAPI.
            if (authAPI == null) {
                authAPI = DratavoAuthAPI.getInstance();
                authAPI.initialize(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Same as initialize, but it does not store an app id.
     */
    @Deprecated
    public CWCloudAnalysisAPI setContext(Context context) {
        this.context = context;
        try {
            if (authAPI == null) {
                authAPI = DratavoAuthAPI.getInstance();
                authAPI.initialize(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Enables or disables masking for cloud analysis.
     *
     * @param useMasking stored in the preferences
     */
    public void setMasking(boolean useMasking) {
        PreferenceHandler.setBoolPreferences(context, PREF_CLOUD_ANALYSIS_USE_MASKING, useMasking);
    }

    /**
     * Each of these five methods throws NullPointerException for a null param before analysisType
     * changes. A null listener gets past this check, but validateParam then rejects it, and the
     * error is only logged.
     */
    public void hairCloudAnalysisScalpDensity(RequestCloudAnalysisParam param, CWCloudAnalysisListener listener) {
        Objects.requireNonNull(param, "param is marked non-null but is null");
        analysisType = AnalysisType.ANALYSIS_TYPE_HAIR;
        runAnalysis(CWImageAnalysisDefines.CWDiagnosisMode.kCWDiagnosisMode_ScalpDensity, param, listener);
    }

    public void hairCloudAnalysisHairLoss(RequestCloudAnalysisParam param, CWCloudAnalysisListener listener) {
        Objects.requireNonNull(param, "param is marked non-null but is null");
        analysisType = AnalysisType.ANALYSIS_TYPE_HAIR;
        runAnalysis(CWImageAnalysisDefines.CWDiagnosisMode.kCWDiagnosisMode_HH_hair_loss, param, listener);
    }

    public void hairCloudAnalysisScalpRedness(RequestCloudAnalysisParam param, CWCloudAnalysisListener listener) {
        Objects.requireNonNull(param, "param is marked non-null but is null");
        analysisType = AnalysisType.ANALYSIS_TYPE_HAIR;
        runAnalysis(CWImageAnalysisDefines.CWDiagnosisMode.kCWDiagnosisMode_ScalpSensitivity, param, listener);
    }

    public void hairCloudAnalysisScalpKeratin(RequestCloudAnalysisParam param, CWCloudAnalysisListener listener) {
        Objects.requireNonNull(param, "param is marked non-null but is null");
        analysisType = AnalysisType.ANALYSIS_TYPE_HAIR;
        runAnalysis(CWImageAnalysisDefines.CWDiagnosisMode.kCWDiagnosisMode_ScalpKeratin, param, listener);
    }

    public void hairCloudAnalysisScalpThickness(RequestCloudAnalysisParam param, CWCloudAnalysisListener listener) {
        Objects.requireNonNull(param, "param is marked non-null but is null");
        analysisType = AnalysisType.ANALYSIS_TYPE_HAIR;
        runAnalysis(CWImageAnalysisDefines.CWDiagnosisMode.kCWDiagnosisMode_ScalpThickness, param, listener);
    }

    /**
     * These six methods mirror the ones above but take RequestCloudAnalysisParamHH, set the HH
     * type and go through runAnalysisHH.
     */
    public void hairCloudAnalysisHHScalpDensity(RequestCloudAnalysisParamHH param, CWCloudAnalysisListener listener) {
        Objects.requireNonNull(param, "param is marked non-null but is null");
        analysisType = AnalysisType.ANALYSIS_TYPE_HH;
        runAnalysisHH(CWImageAnalysisDefines.CWDiagnosisMode.kCWDiagnosisMode_HH_ScalpDensity, param, listener);
    }

    public void hairCloudAnalysisHHScalpThickness(RequestCloudAnalysisParamHH param, CWCloudAnalysisListener listener) {
        Objects.requireNonNull(param, "param is marked non-null but is null");
        analysisType = AnalysisType.ANALYSIS_TYPE_HH;
        runAnalysisHH(CWImageAnalysisDefines.CWDiagnosisMode.kCWDiagnosisMode_HH_ScalpThickness, param, listener);
    }

    public void hairCloudAnalysisHHScalpImpurity(RequestCloudAnalysisParamHH param, CWCloudAnalysisListener listener) {
        Objects.requireNonNull(param, "param is marked non-null but is null");
        analysisType = AnalysisType.ANALYSIS_TYPE_HH;
        runAnalysisHH(CWImageAnalysisDefines.CWDiagnosisMode.kCWDiagnosisMode_HH_ScalpImpurity, param, listener);
    }

    public void hairCloudAnalysisHHScalpKeratin(RequestCloudAnalysisParamHH param, CWCloudAnalysisListener listener) {
        Objects.requireNonNull(param, "param is marked non-null but is null");
        analysisType = AnalysisType.ANALYSIS_TYPE_HH;
        runAnalysisHH(CWImageAnalysisDefines.CWDiagnosisMode.kCWDiagnosisMode_HH_ScalpKeratin, param, listener);
    }

    public void hairCloudAnalysisHHScalpSebum(RequestCloudAnalysisParamHH param, CWCloudAnalysisListener listener) {
        Objects.requireNonNull(param, "param is marked non-null but is null");
        analysisType = AnalysisType.ANALYSIS_TYPE_HH;
        runAnalysisHH(CWImageAnalysisDefines.CWDiagnosisMode.kCWDiagnosisMode_HH_ScalpSebum, param, listener);
    }

    public void hairCloudAnalysisHHScalpSensitivity(RequestCloudAnalysisParamHH param, CWCloudAnalysisListener listener) {
        Objects.requireNonNull(param, "param is marked non-null but is null");
        analysisType = AnalysisType.ANALYSIS_TYPE_HH;
        runAnalysisHH(CWImageAnalysisDefines.CWDiagnosisMode.kCWDiagnosisMode_HH_ScalpSensitivity, param, listener);
    }

    /**
     * The steps run in this order: validate, read the parameters, build the image, read the xpl
     * path, then start the task. A validation failure returns before any field changes.
     */
    public final void runAnalysisHH(CWImageAnalysisDefines.CWDiagnosisMode mode, RequestCloudAnalysisParamHH param, CWCloudAnalysisListener listener) {
        try {
            validateParamHH(param, listener);
        } catch (DratavoException e) {
            Log.e("DRATAVO_SDK", e.getMessage());
            Log.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            // With a null listener the error is only logged, because nothing can receive it.
            if (listener != null)
                listener.onCloudAnalysisResponseError(e.getErrorCode());
            return;
        }

        String inputPath = null;
        String roiImagePath = null;
        double longitude = 0;
        double latitude = 0;
        int batch_id = 0;
        int customer_id = 0;

        // values read before a failing getter are kept
        try {
            // validateParamHH checks roiImagePath, not this value, so inputPath reaches OpenFile
            // as whatever the getter returned.
            inputPath = param.getInputCPGPath();
            roiImagePath = param.getRoiImagePath();
            latitude = param.getLatitude();
            longitude = param.getLongitude();
            batch_id = param.getBatch_id();
            customer_id = param.getCustomer_id();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new CWImage replaces the field on every run; the token is read once here, at request
        // time.
        this.image = new CWImage();
        this.image.OpenFile(inputPath);
        this.image.setMode(mode);
        this.image.setGPSLatitude(latitude);
        this.image.setGPSLongitude(longitude);
        this.image.setBatch_id(batch_id);
        this.image.setCustomer_id(customer_id);
        this.image.setAccess_token(authAPI.getToken());

        xplImagePath = "";

        try{
            // If this getter throws, the empty string set just above is kept.
            xplImagePath = param.getXplImagePath();
        }  catch (Exception e) {
            e.printStackTrace();
            xplImagePath = "";
        }
        // The HH flow sends roiImagePath as the image path, where the hair flow sends a snapshot
        // file.
        executeAsyncTask(this.image, roiImagePath, xplImagePath, listener);

    }

    /**
     * Same order as runAnalysisHH, except that the image is saved as a JPEG snapshot in the cache
     * directory, and that file is sent.
     */
    public final void runAnalysis(CWImageAnalysisDefines.CWDiagnosisMode mode, RequestCloudAnalysisParam param, CWCloudAnalysisListener listener) {
        try {
            validateParam(param, listener);
        } catch (DratavoException e) {
            Log.e("DRATAVO_SDK", e.getMessage());
            Log.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            if (listener != null)
                listener.onCloudAnalysisResponseError(e.getErrorCode());
            return;
        }

        String inputPath = null;
        double longitude = 0;
        double latitude = 0;
        int batch_id = 0;
        int customer_id = 0;
        String originalImagePath = null;

        // values read before a failing getter are kept
        try {
            inputPath = param.getInputCPGPath();
            latitude = param.getLatitude();
            longitude = param.getLongitude();
            batch_id = param.getBatch_id();
            customer_id = param.getCustomer_id();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.image = new CWImage();
        this.image.OpenFile(inputPath);
        this.image.setMode(mode);
        this.image.setGPSLatitude(latitude);
        this.image.setGPSLongitude(longitude);
        this.image.setBatch_id(batch_id);
        this.image.setCustomer_id(customer_id);
        this.image.setAccess_token(authAPI.getToken());

        // The empty string turns the File into text. For example, customer 12, batch 3 and millis
        // 1000 give <cache>/original_12_3_1000.jpg; the millis suffix keeps repeated requests for
        // one customer and batch from sharing a name.
        originalImagePath = context.getCacheDir() + "" + File.separator + "original_" + customer_id + "_" + batch_id + "_" + System.currentTimeMillis() + ".jpg";
        // An IOException is printed and the path is still passed on, so the task may get a path
        // with no file behind it.
        try {
            this.image.makeSnapshot(originalImagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The hair flow always sends an empty xpl path.
        xplImagePath = "";

        executeAsyncTask(this.image, originalImagePath, xplImagePath, listener);
    }

    /**
     * Each call replaces asyncTask. THREAD_POOL_EXECUTOR lets tasks run in parallel instead of
     * queuing on AsyncTask's default serial executor.
     */
    public final void executeAsyncTask(CWImage image, String imagePath, String xplImagePath, CWCloudAnalysisListener listener) {
        asyncTask = new CWCloudAnalysisAsyncTask(this.context, this, image, imagePath, xplImagePath, analysisType, listener);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The checks run in a fixed order and the first failure decides the error code. If a getter
     * throws, every later value keeps its zero default. For example, if getLatitude throws,
     * latitude stays 0 and the latitude error is raised. An exact 0 is rejected even for a real
     * coordinate.
     */
    public final void validateParamHH(RequestCloudAnalysisParamHH param, CWCloudAnalysisListener listener) throws DratavoException {
        // check context
        if (context == null) {
            throw new DratavoException("CWCloudAnalysisAPI class needs Context, Please implement Context.", ErrorCodes.ERROR_CODE_NULL_CONTEXT_CWCloudAnalysisAPI);
        }

        // check listener
        if (listener == null) {
            throw new DratavoException("CWCloudAnalysisAPI class needs mCWCloudAnalysisListener listener, Please implement mCWCloudAnalysisListener listener on your activity.", ErrorCodes.ERROR_CODE_NULL_mCWCloudAnalysisListener);
        }

        String roiImagePath = null;
        double longitude = 0;
        double latitude = 0;
        int batch_id = 0;
        int customer_id = 0;

        try {
            roiImagePath = param.getRoiImagePath();
            latitude = param.getLatitude();
            longitude = param.getLongitude();
            batch_id = param.getBatch_id();
            customer_id = param.getCustomer_id();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // check param - essential
        if (roiImagePath == null) {
            // A null roiImagePath is reported with the inputCPGPath message and error code.
            throw new DratavoException("inputCPGPath parameter value is required. Current value is null", ErrorCodes.ERROR_CODE_inputCPGPath_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
        }
        if (latitude == 0) {
            throw new DratavoException("latitude parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_latitude_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
        }
        if (longitude == 0) {
            throw new DratavoException("longitude parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_longitude_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
        }
        if (batch_id == 0) {
            throw new DratavoException("batch_id parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_batch_id_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
        }
        if (customer_id == 0) {
            throw new DratavoException("customer_id parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_customer_id_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
        }
    }

    /**
     * Same checks and order as validateParamHH, but the path checked is inputPath.
     */
    public final void validateParam(RequestCloudAnalysisParam param, CWCloudAnalysisListener listener) throws DratavoException {
        // check context
        if (context == null) {
            throw new DratavoException("CWCloudAnalysisAPI class needs Context, Please implement Context.", ErrorCodes.ERROR_CODE_NULL_CONTEXT_CWCloudAnalysisAPI);
        }

        // check listener
        if (listener == null) {
            throw new DratavoException("CWCloudAnalysisAPI class needs mCWCloudAnalysisListener listener, Please implement mCWCloudAnalysisListener listener on your activity.", ErrorCodes.ERROR_CODE_NULL_mCWCloudAnalysisListener);
        }

        String inputPath = null;
        double longitude = 0;
        double latitude = 0;
        int batch_id = 0;
        int customer_id = 0;

        try {
            inputPath = param.getInputCPGPath();
            latitude = param.getLatitude();
            longitude = param.getLongitude();
            batch_id = param.getBatch_id();
            customer_id = param.getCustomer_id();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // check param - essential
        if (inputPath == null) {
            throw new DratavoException("inputCPGPath parameter value is required. Current value is null", ErrorCodes.ERROR_CODE_inputCPGPath_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
        }
        if (latitude == 0) {
            throw new DratavoException("latitude parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_latitude_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
        }
        if (longitude == 0) {
            throw new DratavoException("longitude parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_longitude_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
        }
        if (batch_id == 0) {
            throw new DratavoException("batch_id parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_batch_id_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
        }
        if (customer_id == 0) {
            throw new DratavoException("customer_id parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_customer_id_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
        }
    }

    @Override
    public void onPreRequest(CWCloudAnalysisListener listener) {
        if (listener != null) listener.onCloudAnalysisPreRequest();
    }

    @Override
    public void onRequestContents(String result, CWCloudAnalysisListener listener) {
        if (listener != null) {
            int status = -1;
            try {
                AnalysisBody body = new AnalysisBody(result);
                status = body.getStatus();
            } catch (JSONException | AnalysisBody.ResponseBodyException e) {
                e.printStackTrace();
            }
            // these statuses trigger a new auth request instead of delivering the result
            if (status == ErrorCode.ERROR_CODE_INVALID_TOKEN || status == ErrorCode.ERROR_CODE_MISSING_TOKEN || status == ErrorCode.ERROR_CODE_EXPIRED_TOKEN) {
                // For the three token statuses the result is not delivered; a new auth request is
                // made, and its retry callback holds this object and the same listener.
                authAPI.requestAuth(new CloudAnalysisRetryCallback(this, listener));
            } else {
                listener.onCloudAnalysisResponseValue(result);
            }
        }
    }

    @Override
    public void onCancelRequest() {
        if (asyncTask != null && !asyncTask.isCancelled()) {
            asyncTask.cancel(true);
        }

        asyncTask = null;
    }

    @Override
    public void onRequestError(int errorCode, CWCloudAnalysisListener listener) {
        if (listener != null) listener.onCloudAnalysisResponseError(errorCode);
    }

    /**
     * Passed by setServer to ServerProtocol.setServer.
     */
    public enum ServerType {
        PRODUCTION, CHINA_TENCENT
    }

    /**
     * ANALYSIS_TYPE_HAIR goes with runAnalysis and ANALYSIS_TYPE_HH with runAnalysisHH; the field
     * is passed to each task.
     */
    public enum AnalysisType {
        ANALYSIS_TYPE_HAIR,
        ANALYSIS_TYPE_HH
    }

    /**
     * Referencing this class, through getInstance or directly, triggers the one construction of
     * INSTANCE.
     */
    public static class CWCloudAnalysisAPIHolder {
        public static final CWCloudAnalysisAPI INSTANCE = new CWCloudAnalysisAPI();
    }

}
