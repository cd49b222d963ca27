/*
 * Declares native entry points in a third library, loaded once at class initialization, reusing
 * several method names and signatures of the HH local class but binding to this library.
 * getHHROIJni is static here, so it needs no instance.
 */
package com.dratavo.jniimagepro.masking;

public class JNIHHMaskingImageProCW {
    static {
        // Fails with UnsatisfiedLinkError if the library is absent.
        System.loadLibrary("JNIHHMaskingImageProCWCore");
    }

    public native double readMaskHHHairDensityJni(String imageName, String maskName, String strROIName);

    public native double readMaskHHScalpSebumJni(String imageName, String maskName, String strROIName);

    public native double readMaskHHScalpKeratinJni(String imageName, String maskName, String strROIName);

    public native double readMaskHHScalpImpuritiesJni(String imageName, String maskName, String strROIName);

    public native double readMaskHHScalpRednessJni(String imageName, String maskName, String strROIName);

    public native double hairDetectHHJni(String imageName, String clHoodImage, String output);

    public native String calcHairThicknessHHJni(String header, int nthreshold, int num, int radian, String output);

    public native static double getHHROIJni(String imageName, String output);
}
