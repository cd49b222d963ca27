/*
 * Binds the masking library at class initialization and exposes its native methods. The three
 * readMaskCNDP* calls are static and need no instance; the rest are instance methods.
 */
package com.dratavo.jniimagepro.masking;

public class JNIMaskingImageProCW {

    static {
        // Fails with UnsatisfiedLinkError if the library is absent.
        System.loadLibrary("JNIMaskingImageProCWCore");
    }

    public native static double readMaskCNDPHairDensityJni(String imageName, String maskName, String strROIName);

    public native static double readMaskCNDPScalpKeratinJni(String imageName, String maskName, String strROIName);

    public native static double readMaskCNDPScalpRednessJni(String imageName, String maskName, String strROIName);

    public native double hairDetectCNDPJni(String imageName, String clHoodImage, String output);

    public native String calcHairThickness2CNDPJni(String header, int nthreshold, int num, int radian, String output);

    public native String getVersionJni();
}
