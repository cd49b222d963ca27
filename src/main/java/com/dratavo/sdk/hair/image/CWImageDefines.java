package com.dratavo.sdk.hair.image;

/**
 * Values of the image information header. CWImage stores each as its ordinal, so the order of the
 * constants is part of the .cpg file.
 */
public class CWImageDefines {

    public enum CWImageType {
        kCWImageType_None, kCWImageType_Skin, kCWImageType_Hair
    }

    public enum CWImageKind {
        kCWImageKind_None, kCWImageKind_CameraShot
    }

    public enum CWImageDeviceType {
        kCWImageDeviceType_None, kCWImageDeviceType_CND_Skin, kCWImageDeviceType_CND_Hair, kCWImageDeviceType_CDP_Skin, kCWImageDeviceType_CDP_Hair
    }

    public enum CWImageCameraMode {
        kCWImageCameraMode_None, kCWImageCameraMode_HairKeratin, kCWImageCameraMode_HairDensity, kCWImageCameraMode_HairSensitivityThickness, kCWImageCameraMode_Moisture
    }

    public enum CWImageGender {
        kCWImageGender_None, kCWImageGender_Male, kCWImageGender_Female
    }

    /**
     * The ordinal is the capture zone code given to CWImage.inputCaptureZoneCode (1 to 6).
     */
    public enum CWImageCaptureZone {
        kCWImageCaptureZone_None, kCWImageCaptureZone_1, kCWImageCaptureZone_2, kCWImageCaptureZone_3, kCWImageCaptureZone_4, kCWImageCaptureZone_5, kCWImageCaptureZone_6
    }

    public enum CWImageAlgorithmFunction {
        kCWImageAlgorithmFunction_None
    }

    /**
     * Ordinals 1 to 7 are the ethnic groups (the app's ethnicity ids), 8 to 13 the Fitzpatrick
     * skin types 1 to 6.
     */
    public enum CWImageSkinScalpColor {
        kCWImageSkinScalpColor_None,
        kCWImageSkinScalpColor_SkinAsianEast, kCWImageSkinScalpColor_SkinSouthAsian, kCWImageSkinScalpColor_SkinCaucasian, kCWImageSkinScalpColor_SkinDarkSkins,
        kCWImageSkinScalpColor_SkinHispanic, kCWImageSkinScalpColor_SkinMiddleEast, kCWImageSkinScalpColor_SkinSEAsian,
        kCWImageSkinScalpColor_SkinFitzpatrickT1, kCWImageSkinScalpColor_SkinFitzpatrickT2, kCWImageSkinScalpColor_SkinFitzpatrickT3,
        kCWImageSkinScalpColor_SkinFitzpatrickT4, kCWImageSkinScalpColor_SkinFitzpatrickT5, kCWImageSkinScalpColor_SkinFitzpatrickT6
    }

    public enum CWImageOriginalHairColor {
        kCWImageOriginalHairColor_None
    }

    public enum CWImageDyedHairColor {
        kCWImageDyedHairColor_None
    }
}
