package com.dratavo.sdk.hair.cloud;

import android.content.Context;
import android.os.AsyncTask;

import com.dratavo.jniimagepro.masking.JNIHHMaskingImageProCW;
import com.dratavo.jniimagepro.masking.JNIMaskingImageProCW;

/**
 * Runs one native image-processing call picked by type (see CWImageAnalysis): 24 HH ROI image;
 * 21-23 CNDP keratin, sensitivity and density masks; 31-35 HH sebum, keratin, density,
 * sensitivity and impurity masks; 41 and 43 CNDP and HH hair detection for thickness. paths are
 * passed in the order CWImageAnalysis packs them. The native result goes to
 * onResponseMaskingValue as an int; an unknown type or a failing call gives
 * onResponseMaskingError(-1). The touched-point types 42 and 44 are not handled and end as
 * unknown.
 */
public class CWMaskingAnalysisTask extends AsyncTask<Object, Object, Double> {

    public interface CWMaskingAnalysisTaskCallback {
        void onResponseMaskingError(int error);

        void onResponseMaskingValue(int value);
    }

    public final CWMaskingAnalysisTaskCallback callback;
    public final int type;
    public final String[] paths;

    public CWMaskingAnalysisTask(Context context, CWMaskingAnalysisTaskCallback callback, int type, String[] paths, int[] touchInfo) {
        this.callback = callback;
        this.type = type;
        this.paths = paths;
    }

    @Override
    public Double doInBackground(Object... params) {
        try {
            switch (type) {
                case 24: return JNIHHMaskingImageProCW.getHHROIJni(paths[0], paths[1]);
                case 21: return JNIMaskingImageProCW.readMaskCNDPScalpKeratinJni(paths[0], paths[1], paths[2]);
                case 22: return JNIMaskingImageProCW.readMaskCNDPScalpRednessJni(paths[0], paths[1], paths[2]);
                case 23: return JNIMaskingImageProCW.readMaskCNDPHairDensityJni(paths[0], paths[1], paths[2]);
                case 31: return new JNIHHMaskingImageProCW().readMaskHHScalpSebumJni(paths[0], paths[1], paths[2]);
                case 32: return new JNIHHMaskingImageProCW().readMaskHHScalpKeratinJni(paths[0], paths[1], paths[2]);
                case 33: return new JNIHHMaskingImageProCW().readMaskHHHairDensityJni(paths[0], paths[1], paths[2]);
                case 34: return new JNIHHMaskingImageProCW().readMaskHHScalpRednessJni(paths[0], paths[1], paths[2]);
                case 35: return new JNIHHMaskingImageProCW().readMaskHHScalpImpuritiesJni(paths[0], paths[1], paths[2]);
                case 41: return new JNIMaskingImageProCW().hairDetectCNDPJni(paths[0], paths[1], paths[2]);
                case 43: return new JNIHHMaskingImageProCW().hairDetectHHJni(paths[0], paths[1], paths[2]);
                default: return null;
            }
        } catch (Exception | LinkageError e) {
            // a missing native library arrives as UnsatisfiedLinkError
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPostExecute(Double result) {
        if (result == null) {
            callback.onResponseMaskingError(-1);
        } else {
            callback.onResponseMaskingValue(result.intValue());
        }
    }
}
