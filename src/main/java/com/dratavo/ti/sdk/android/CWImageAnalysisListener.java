package com.dratavo.ti.sdk.android;

import com.dratavo.sdk.hair.image.CWImage;

/**
 * CWImageAnalysis calls only onAnalysisMaskingValue and onAnalysisMaskingError. It never calls the
 * other methods.
 */
public interface CWImageAnalysisListener {

    /**
     * Masking 분석 결과 값 callback 함수
     * @param value value
     */
    void onAnalysisMaskingValue(int value);

    /**
     * 분석 결과 이미지 callback 함수
     * @param image image
     */
    void onAnalysisResponseValue(CWImage image);

    /**
     * Masking 분석 에러 callback 함수
     * @param error error
     */
    void onAnalysisMaskingError(int error);

    void onAnalysisResponseError(int statusCode);

    void onAnalysisPreRequest();

    void onAnalysisCancelRequest();
}
