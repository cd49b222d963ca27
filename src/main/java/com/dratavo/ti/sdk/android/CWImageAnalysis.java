package com.dratavo.ti.sdk.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dratavo.jniimagepro.masking.JNIMaskingImageProCW;
import com.dratavo.sdk.hair.DratavoException;
import com.dratavo.sdk.hair.ErrorCodes;
import com.dratavo.sdk.hair.cloud.CWMaskingAnalysisTask;

import java.io.File;

/**
 * Each analysis method validates state, packs its paths into a positional array and hands them,
 * with a type code, to a new CWMaskingAnalysisTask. Results come back through the callbacks below.
 */
public class CWImageAnalysis implements CWMaskingAnalysisTask.CWMaskingAnalysisTaskCallback {

    /**
     * These are public mutable fields. validateInput rejects any call while context or listener is
     * null.
     */
    public Context context = null;
    public CWImageAnalysisListener listener = null;
    /**
     * This holds only the most recently started task. Starting another replaces the reference
     * without cancelling the earlier one.
     */
    public CWMaskingAnalysisTask maskingTask = null;

    /**
     * This returns the shared instance, so the listener and context set on it are seen by every
     * caller.
     */
    public static CWImageAnalysis getInstance() {
        return CWImageAnalysis.SingletonHolder.INSTANCE;
    }

    /**
     * 인터페이스 구현 Class 초기화
     * @return CWImageAnalysis
     */
    public CWImageAnalysis setAnalysisCallBack(CWImageAnalysisListener callback) {
        // This replaces any previous listener for all users of the shared instance. Tasks already
        // running report to whichever listener is set when they respond.
        listener = callback;
        return this;
    }

    public CWImageAnalysis setContext(Context context) {
        // The shared instance keeps this until it is replaced. A null here makes every later
        // analysis call fail with 90021.
        this.context = context;
        return this;
    }

    /**
     * Hair HH(핸드헬드) 이미지를 분석을 위한 이미지 변환처리
     * @param file 분석을 원하는 이미지
     * @param outputPath 처리된 결과물을 저장할 경로
     */
    public void getHHROIImage(String file, String outputPath) {

        // On failure nothing is started; the two log lines are written and a set listener gets the
        // error code through onAnalysisMaskingError.
        try {
            validateInput(file);
        } catch (DratavoException e) {
            Log.e("DRATAVO_SDK", e.getMessage());
            Log.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            if (listener != null) listener.onAnalysisMaskingError(e.getErrorCode());
            return;
        }

        // The type code is passed unchanged to CWMaskingAnalysisTask. Each public method sends a
        // different one.
        int type = 24;
        // Order is positional: input image first, then output path.
        String[] input = new String[]{
                file,
                outputPath
        };

        startAnalysis(type, input, null);
    }

    /**
     * 분석 라이브러리의 버전 정보 가져오기
     * @return 분석 라이브러리의 버전 정보 String
     */
    public String getVersion() {
        // A new JNI wrapper object is created on every call.
        JNIMaskingImageProCW imageProCW = new JNIMaskingImageProCW();
        return imageProCW.getVersionJni();
    }

    /**
     * 두피 이미지 HairThickness 처리를 통한 평균 두께값 얻기
     * @param file 처리할 이미지
     * @param outputMaskImage 처리된 이미지
     * @param outputTouchMaskImage 분석에 사용되어진 이미지
     */
    public void hairThicknessNormalize(String file, String outputMaskImage, String outputTouchMaskImage) {

        try {
            validateInput(file);
        } catch (DratavoException e) {
            Log.e("DRATAVO_SDK", e.getMessage());
            Log.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            if (listener != null) listener.onAnalysisMaskingError(e.getErrorCode());
            return;
        }

        int type = 41;
        String[] input = new String[]{
                file,
                outputMaskImage,
                outputTouchMaskImage
        };

        startAnalysis(type, input, null);
    }

    /**
     * HH핸드셋 이미지 HairThickness 처리를 통한 평균 두께값 얻기
     * @param file 처리할 이미지
     * @param outputMaskImage 처리된 이미지
     * @param outputTouchMaskImage 분석에 사용되어진 이미지
     */
    public void hairThicknessNormalizeHH(String file, String outputMaskImage, String outputTouchMaskImage) {
        try {
            validateInput(file);
        } catch (DratavoException e) {
            Log.e("DRATAVO_SDK", e.getMessage());
            Log.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            if (listener != null) listener.onAnalysisMaskingError(e.getErrorCode());
            return;
        }

        int type = 43;
        String[] input = new String[]{
                file,
                outputMaskImage,
                outputTouchMaskImage
        };

        startAnalysis(type, input, null);
    }

    /**
     * Hair Thickness 이미지 touch 좌표 처리 요청
     * @param file 처리할 이미지
     * @param x touch x 좌표
     * @param y touch y 좌표
     * @param touchCount 클릭한 횟수
     * @param outputMaskPath 처리된 이미지결과 저장경로
     */
    public void hairThicknessProcessTouchedPoint(String file, int x, int y, int touchCount, String outputMaskPath) {
        try {
            validateInput(file);
        } catch (DratavoException e) {
            Log.e("DRATAVO_SDK", e.getMessage());
            Log.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            if (listener != null) listener.onAnalysisMaskingError(e.getErrorCode());
            return;
        }

        int type = 42;

        String[] input = new String[]{
                file,
                outputMaskPath
        };

        // Order is x, y, touchCount. The non-touch methods pass null here instead.
        int[] touchInfo = new int[] {
                x,
                y,
                touchCount
        };

        startAnalysis(type, input, touchInfo);
    }

    /**
     * HH핸드셋 이미지 touch 좌표 처리 요청
     * @param file 처리할 이미지
     * @param x touch x 좌표
     * @param y touch y 좌표
     * @param touchCount 클릭한 횟수
     * @param outputMaskPath 처리된 이미지결과 저장경로
     */
    public void hairThicknessProcessTouchedPointHH(String file, int x, int y, int touchCount, String outputMaskPath) {

        try {
            validateInput(file);
        } catch (DratavoException e) {
            Log.e("DRATAVO_SDK", e.getMessage());
            Log.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            if (listener != null) listener.onAnalysisMaskingError(e.getErrorCode());
            return;
        }

        int type = 44;
        String[] input = new String[]{
                file,
                outputMaskPath
        };

        int[] touchInfo = new int[] {
                x,
                y,
                touchCount
        };

        startAnalysis(type, input, touchInfo);
    }

    /**
     * 입력된 데이트에 대한 유효성 검사
     */
    public final void validateInput(String file) throws DratavoException {
        // Checks run in this order and the first failure wins: a missing listener gives 90020, a
        // missing context gives 90021, and a bad input file gives 90022.
        if (listener == null) {
            throw new DratavoException("CWImageAnalysis class needs CWImageAnalysisListener listener, Please implement CWImageAnalysisListener listener on your activity.", ErrorCodes.ERROR_CODE_NULL_CALLBACK_CWImageAnalysis);
        }
        if (context == null) {
            throw new DratavoException("CWImageAnalysis class needs Context, Please implement Context.", ErrorCodes.ERROR_CODE_NULL_CONTEXT_CWImageAnalysis);
        }
        // A null or empty path fails, as does a path that does not exist on disk. A directory
        // passes, since exists() is also true for directories. Output paths are not checked.
        if (TextUtils.isEmpty(file) || !new File(file).exists()) {
            throw new DratavoException("CWImageAnalysis class requires input path information. Please check for null or empty.", ErrorCodes.ERROR_CODE_NULL_INPUT_PATH_CWImageAnalysis);
        }
    }

    /**
     * Masking 분석 이미지 request call
     * @param type int
     * @param filePath filePath
     * @param touchInfo touchInfo
     */
    public final void startAnalysis(int type, String[] filePath, int[] touchInfo) {
        // This does not call validateInput, so calling it directly skips the listener, context and
        // file checks. Each call builds a fresh task with this instance as its callback.
        maskingTask = new CWMaskingAnalysisTask(context, this, type, filePath, touchInfo);
        maskingTask.execute();
    }

    @Override
    public void onResponseMaskingError(int error) {
        // The null check is needed because listener is a public field and can be cleared while a
        // task is still running.
        if (listener != null) listener.onAnalysisMaskingError(error);
    }

    @Override
    public void onResponseMaskingValue(int value) {
        // The value is forwarded as is and is not interpreted here.
        if (listener != null) listener.onAnalysisMaskingValue(value);
    }

    /**
     * 핸드셋 데이터 분석
     * @param inputMaskPath 원본 입력 이미지 경로
     * @param outputMaskImage 분석된 결과값이 기록되어진 이미지 경로
     * @param outputRGBPath 분석 결과값 출력에 사용되어진 이미지 경로
     */
    public void readMaskCNDPHHDensity(String inputMaskPath, String outputMaskImage, String outputRGBPath) {
        try {
            validateInput(inputMaskPath);
        } catch (DratavoException e) {
            Log.e("DRATAVO_SDK", e.getMessage());
            Log.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            if (listener != null) listener.onAnalysisMaskingError(e.getErrorCode());
            return;
        }

        int type = 33;
        // Order is source image, then mask output, then RGB output. All readMask methods use this
        // same layout.
        String[] input = new String[]{
                inputMaskPath,
                outputMaskImage,
                outputRGBPath
        };

        startAnalysis(type, input, null);
    }

    /**
     * 핸드셋 데이터 분석
     * @param inputMaskPath 원본 입력 이미지 경로
     * @param outputMaskImage 분석된 결과값이 기록되어진 이미지 경로
     * @param outputRGBPath 분석 결과값 출력에 사용되어진 이미지 경로
     */
    public void readMaskCNDPHHIMPURITY(String inputMaskPath, String outputMaskImage, String outputRGBPath) {
        try {
            validateInput(inputMaskPath);
        } catch (DratavoException e) {
            Log.e("DRATAVO_SDK", e.getMessage());
            Log.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            if (listener != null) listener.onAnalysisMaskingError(e.getErrorCode());
            return;
        }

        int type = 35;
        String[] input = new String[]{
                inputMaskPath,
                outputMaskImage,
                outputRGBPath
        };

        startAnalysis(type, input, null);
    }

    /**
     * 핸드셋 데이터 분석
     * @param inputMaskPath 원본 입력 이미지 경로
     * @param outputMaskImage 분석된 결과값이 기록되어진 이미지 경로
     * @param outputRGBPath 분석 결과값 출력에 사용되어진 이미지 경로
     */
    public void readMaskCNDPHHKeratin(String inputMaskPath, String outputMaskImage, String outputRGBPath) {
        try {
            validateInput(inputMaskPath);
        } catch (DratavoException e) {
            Log.e("DRATAVO_SDK", e.getMessage());
            Log.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            if (listener != null) listener.onAnalysisMaskingError(e.getErrorCode());
            return;
        }

        int type = 32;
        String[] input = new String[]{
                inputMaskPath,
                outputMaskImage,
                outputRGBPath
        };

        startAnalysis(type, input, null);
    }

    /**
     * 핸드셋 데이터 분석
     * @param inputMaskPath 원본 입력 이미지 경로
     * @param outputMaskImage 분석된 결과값이 기록되어진 이미지 경로
     * @param outputRGBPath 분석 결과값 출력에 사용되어진 이미지 경로
     */
    public void readMaskCNDPHHSebum(String inputMaskPath, String outputMaskImage, String outputRGBPath) {
        try {
            validateInput(inputMaskPath);
        } catch (DratavoException e) {
            Log.e("DRATAVO_SDK", e.getMessage());
            Log.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            if (listener != null) listener.onAnalysisMaskingError(e.getErrorCode());
            return;
        }

        int type = 31;
        String[] input = new String[]{
                inputMaskPath,
                outputMaskImage,
                outputRGBPath
        };

        startAnalysis(type, input, null);
    }

    /**
     * 핸드셋 데이터 분석
     * @param inputMaskPath 원본 입력 이미지 경로
     * @param outputMaskImage 분석된 결과값이 기록되어진 이미지 경로
     * @param outputRGBPath 분석 결과값 출력에 사용되어진 이미지 경로
     */
    public void readMaskCNDPHHSensitivity(String inputMaskPath, String outputMaskImage, String outputRGBPath) {
        try {
            validateInput(inputMaskPath);
        } catch (DratavoException e) {
            Log.e("DRATAVO_SDK", e.getMessage());
            Log.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            if (listener != null) listener.onAnalysisMaskingError(e.getErrorCode());
            return;
        }

        int type = 34;
        String[] input = new String[]{
                inputMaskPath,
                outputMaskImage,
                outputRGBPath
        };

        startAnalysis(type, input, null);
    }

    /**
     * 일반(두나) 카메라 데이터 분석
     * @param inputMaskPath 원본 입력 이미지 경로
     * @param outputMaskImage 분석된 결과값이 기록되어진 이미지 경로
     * @param outputRGBPath 분석 결과값 출력에 사용되어진 이미지 경로
     */
    public void readMaskCNDPHairDensity(String inputMaskPath, String outputMaskImage, String outputRGBPath) {
        try {
            validateInput(inputMaskPath);
        } catch (DratavoException e) {
            Log.e("DRATAVO_SDK", e.getMessage());
            Log.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            if (listener != null) listener.onAnalysisMaskingError(e.getErrorCode());
            return;
        }

        int type = 23;
        String[] input = new String[]{
                inputMaskPath,
                outputMaskImage,
                outputRGBPath
        };

        startAnalysis(type, input, null);
    }

    /**
     * 일반(두나) 카메라 데이터 분석: 모발각질 분석 처리
     * @param inputMaskPath 원본 입력 이미지 경로
     * @param outputMaskImage 분석된 결과값이 기록되어진 이미지 경로
     * @param outputRGBPath 분석 결과값 출력에 사용되어진 이미지 경로
     */
    public void readMaskCNDPHairKeratin(String inputMaskPath, String outputMaskImage, String outputRGBPath) {
        try {
            validateInput(inputMaskPath);
        } catch (DratavoException e) {
            Log.e("DRATAVO_SDK", e.getMessage());
            Log.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            if (listener != null) listener.onAnalysisMaskingError(e.getErrorCode());
            return;
        }

        int type = 21;
        String[] input = new String[]{
                inputMaskPath,
                outputMaskImage,
                outputRGBPath
        };

        startAnalysis(type, input, null);
    }

    /**
     * 일반(두나) 카메라 데이터 분석: 민감성 분석 처리
     * @param inputMaskPath 원본 입력 이미지 경로
     * @param outputMaskImage 분석된 결과값이 기록되어진 이미지 경로
     * @param outputRGBPath 분석 결과값 출력에 사용되어진 이미지 경로
     */
    public void readMaskCNDPHairSensitivity(String inputMaskPath, String outputMaskImage, String outputRGBPath) {
        try {
            validateInput(inputMaskPath);
        } catch (DratavoException e) {
            Log.e("DRATAVO_SDK", e.getMessage());
            Log.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            if (listener != null) listener.onAnalysisMaskingError(e.getErrorCode());
            return;
        }

        int type = 22;
        String[] input = new String[]{
                inputMaskPath,
                outputMaskImage,
                outputRGBPath
        };

        startAnalysis(type, input, null);
    }

    public static class SingletonHolder {
        /**
         * This is created when SingletonHolder is first initialized. Class initialization makes
         * that happen once, even with concurrent first calls.
         */
        public static final CWImageAnalysis INSTANCE = new CWImageAnalysis();
    }
}
