/*
 * Binds a second native library through the static initializer; every method is native, so this
 * class only fixes the Java signatures that the library's functions must match. The calls split
 * into image-plus-output-path methods returning a double, readMask* methods taking an image, a
 * mask and an ROI name, and a few returning String. hairDensity, hairThickness and scalpImpurities
 * each come in a plain and a USB form with identical Java signatures.
 */
package com.dratavo.jniimagepro.local;

public class JNIHHLImageProCW {

    static {
        // A missing or unloadable library raises UnsatisfiedLinkError here and leaves the class
        // unusable.
        System.loadLibrary("JNIHHLImageProCWCore");
    }

    /**
     * Returns a String rather than the double of hairThicknessJni; its format is decided natively.
     */
    public native String calcHairThicknessHHJni(String header, int nthreshold, int num, int radian, String output);

    public native double hairDetectHHJni(String imageName, String clHoodImage, String output);

    public native double getHHROIJni(String imageName, String output);

    public native double readMaskHHHairDensityJni(String imageName, String maskName, String strROIName);

    public native double readMaskHHScalpSebumJni(String imageName, String maskName, String strROIName);

    public native double readMaskHHScalpKeratinJni(String imageName, String maskName, String strROIName);

    public native String getVersionJni();

    public native double hairDensityJni(String imageName, String output);

    public native double hairDensityUSBJni(String imageName, String output);

    public native double hairThicknessJni(String inputImagePath, String output, int hairCount);

    public native double hairThicknessUSBJni(String inputImagePath, String output, int hairCount);

    public native double scalpImpuritiesJni(String imageName, String output);

    public native double scalpImpuritiesUSBJni(String imageName, String output);

    public native double scalpKeratinJni(String imageName, String output);

    public native double scalpRednessJni(String imageName, String output);

    /**
     * Same (image, mask, ROI name) signature as the readMask* methods above; JNI binds by name, so
     * their place in the class does not matter.
     */
    public native double readMaskHHScalpImpuritiesJni(String imageName, String maskName, String strROIName);
    public native double readMaskHHScalpRednessJni(String imageName, String maskName, String strROIName);

    /**
     * The count arrives as a double, whereas hairThicknessJni takes an int hair count.
     */
    public native double getAvgThicknessHHUSBJni(String output, String mask, double count);

    /**
     * Lacks the Jni suffix used elsewhere, but the native side must still provide a function for
     * this exact name, so renaming it breaks the link.
     */
    public native double ScalpSebum(String originImage, String roiImage);

    public native String getMakeDateJni();
}
