/*
 * Declares a JNI bridge whose methods are all native, implemented in one library that the static
 * initializer loads when the class is first initialized. No Java state or logic lives here, so
 * every result and every rule on paths, array sizes or ranges comes from the native side. Most
 * methods take an input image path plus a second name or output path and return a number. The
 * computation* methods take a double array and an int scale instead.
 */
package com.dratavo.jniimagepro;

public class JNICNDPHairLocal {

    static {
        // Runs once, on class initialization; if the library cannot be found or loaded,
        // UnsatisfiedLinkError is thrown and the class cannot be used.
        System.loadLibrary("JNICNDPHairLocalDB2");
    }

    /**
     * Instance method, as are all others here, so callers need an object even though no Java field
     * is read.
     */
    public native void preHairCountJni(String iNputImagePath,String pName);

    public native int hairCountJni(String iNputImagePath,int loadcount,int iPosCount);

    public native String questionnaireCNDPHair105Jni(String questionnaireQA);

    public native String getVersionJni();

    public native double focusJni(String iNputImagePath,String pName);

    public native double CNDPHairThickness50xJni(String input,String output,double pixelScale);


    public native double scalpKeratin211Jni(String imageName, String output);

    public native double scalpRedness203Jni(String imageName, String output);

    public native double scaleMJni(final String inputImageName, final String strName);

    public native double hairSebumJni(String iNputImagePath,String pName,int scale);

    public native double lColorJni(String imageName, String output);

    public native String getMakeDateJni();

    public native double hairDensity203Jni(String iNputImagePath, String pName);

    public native void hairDetectJni(String iNputImagePath, String pName, String outputPath);

    /**
     * The three *AutoHairCount* methods share this signature and differ only in their native
     * implementation; the length and layout of the returned int array are set natively.
     */
    public native int[] autoHairCountJni(String imageName);

    public native int[] nAutoHairCountJni(String imageName);

    public native int[] nAutoHairCount2Jni(String imageName);

    /**
     * The computation* methods read no files: they take values in a double array plus an int
     * scale, and the keratin, redness and hair-loss variants take one extra double.
     */
    public native double computationCNDPHairThickness101Jni(double[] thickness, int scale);

    public native double computationCNDPScalpKeratin101Jni(double[] keratin, double lcolor, int scale);

    public native double computationCNDPSclapRedness101Jni(double[] redness, double scalepm, int scale);

    public native double computationCNDPHairDensity100Jni(double[] densityHair, int scale);

    public native double computationCNDPHairLoss101Jni(double[] hairLoss, double scalepm, int scale);
}
