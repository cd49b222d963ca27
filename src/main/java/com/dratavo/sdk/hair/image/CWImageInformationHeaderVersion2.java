/*
 * Holds the metadata for one captured image as a mutable bean: device and camera settings, LED
 * levels, subject details, analysis results and app details. Each value sits in a public field
 * with a matching getter and setter. Every field starts at a neutral default, mostly an enum's
 * None constant, zero, null or fixed text, so a fresh instance can be filled in piece by piece in
 * any order. The accessors do no checking or conversion and work on the same fields that callers
 * can reach directly. A byte array sized from the header length at construction sits alongside the
 * fields; nothing in this class copies field values into it or reads them back out.
 */
package com.dratavo.sdk.hair.image;

import com.dratavo.sdk.hair.image.CWImageDefines.CWImageAlgorithmFunction;
import com.dratavo.sdk.hair.image.CWImageDefines.CWImageCameraMode;
import com.dratavo.sdk.hair.image.CWImageDefines.CWImageCaptureZone;
import com.dratavo.sdk.hair.image.CWImageDefines.CWImageDeviceType;
import com.dratavo.sdk.hair.image.CWImageDefines.CWImageDyedHairColor;
import com.dratavo.sdk.hair.image.CWImageDefines.CWImageGender;
import com.dratavo.sdk.hair.image.CWImageDefines.CWImageKind;
import com.dratavo.sdk.hair.image.CWImageDefines.CWImageOriginalHairColor;
import com.dratavo.sdk.hair.image.CWImageDefines.CWImageSkinScalpColor;
import com.dratavo.sdk.hair.image.CWImageDefines.CWImageType;

public class CWImageInformationHeaderVersion2 {
	
	/**
	 * This value is read by the array initializer at the end of the field list, so it must stay
	 * declared above it. Java runs field initializers in textual order, and if the array came
	 * first, this.sizeOfImageInfoHeader would still read 0 and the array would be created empty.
	 */
	public int sizeOfImageInfoHeader = 144; //1. size of information header (144byte)
	/**
	 * Enum fields start at their None constants rather than null, so a fresh header can be
	 * compared without a null check; the setters still accept null and would replace the default.
	 */
	public CWImageType cWImageType = CWImageType.kCWImageType_None; //2.
	public CWImageKind imageKind = CWImageKind.kCWImageKind_None; //3.
	public CWImageDeviceType deviceType = CWImageDeviceType.kCWImageDeviceType_None; //4
	/**
	 * deviceID, countryCode and appDeviceModelName start as null, while subjectID and appOS start
	 * with fixed text, so code that formats these strings must handle null for the first three.
	 */
	public String deviceID = null; // 5
	public CWImageCameraMode cameraMode = CWImageCameraMode.kCWImageCameraMode_None; //6.
	/**
	 * The four LED levels are plain ints with no range check, and all of them start at 0.
	 */
	public int pPL = 0; //7 //LED_PPL
	public int xPL = 0; //8 //LED_XPL
	public int vSL = 0; //9 //LED_VSL
	public int uVL = 0; //10 //LED_UVL
	public String subjectID = "NONE"; //11
	public CWImageGender gender = CWImageGender.kCWImageGender_None; //12
	public int age = 0; //13
	public String countryCode = null; //14
	public CWImageCaptureZone cWImageCaptureZone = CWImageCaptureZone.kCWImageCaptureZone_None; //15.
	/**
	 * analyzedResult is the only numeric field that starts at 0xff (255) instead of 0, so a header
	 * whose result was never set reads 255 here.
	 */
	public int analyzedResult = 0xff; //16;
	public CWImageAlgorithmFunction algorithmFunction = CWImageAlgorithmFunction.kCWImageAlgorithmFunction_None;//17
	public int algorithmVersion = 0; //18 //raw value
	public int finalResult = 0; //19 //raw value
	public int aIResult = 0; //20 //raw value
	public CWImageSkinScalpColor skinColor = CWImageSkinScalpColor.kCWImageSkinScalpColor_None; //21
	public int mR0 = 0; //22
	public int mR1 = 0; //23
	public int mR2 = 0; //24
	public int mR3 = 0; //25
	public int ethnicity = 0; //26
	public CWImageOriginalHairColor originalHairColor = CWImageOriginalHairColor.kCWImageOriginalHairColor_None;//27
	public CWImageDyedHairColor dyedHairColor = CWImageDyedHairColor.kCWImageDyedHairColor_None;//28
	public int hairLossZone1Result = 0; //29
	public int hairLossZone2Result = 0; //30
	public int hairLossZone3Result = 0; //31
	public int hairLossZone4Result = 0; //32
	/**
	 * dateTime is the only long field; this class attaches no unit to it, and setDateTime stores
	 * whatever the caller passes.
	 */
	public long dateTime = 0; //33
	public String appDeviceModelName = null; //34
	public String appOS = "Android"; //35
	public int imageSize = 0; //36
	/**
	 * The eight reserved ints start at 0 and have accessors like the other fields, so they travel
	 * with the header without this class giving them any meaning.
	 */
	public int reserved1 = 0; //37
	public int reserved2 = 0; //38
	public int reserved3 = 0; //39
	public int reserved4 = 0; //40
	public int reserved5 = 0; //41
	public int reserved6 = 0; //42
	public int reserved7 = 0; //43
	public int reserved8 = 0; //44
	/**
	 * Created once at construction with the length sizeOfImageInfoHeader had then, so by default
	 * it is 144 zero bytes.
	 */
	public byte [] imageInformationHeaderVersion2 = new byte[this.sizeOfImageInfoHeader];
	
	public int getSizeOfImageInfoHeader() {
		return sizeOfImageInfoHeader;
	}
	/**
	 * Changes only the int. The byte array keeps the length it got at construction, so setting 200
	 * here still leaves a 144-byte array.
	 */
	public void setSizeOfImageInfoHeader(int sizeOfImageInfoHeader) {
		this.sizeOfImageInfoHeader = sizeOfImageInfoHeader;
	}
	public CWImageType getcWImageType() {
		return cWImageType;
	}
	/**
	 * Like every setter in this class, this stores its argument unchanged, including null, which
	 * replaces the None default.
	 */
	public void setcWImageType(CWImageType cWImageType) {
		this.cWImageType = cWImageType;
	}
	public CWImageKind getImageKind() {
		return imageKind;
	}
	public void setImageKind(CWImageKind imageKind) {
		this.imageKind = imageKind;
	}
	public CWImageDeviceType getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(CWImageDeviceType deviceType) {
		this.deviceType = deviceType;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public CWImageCameraMode getCameraMode() {
		return cameraMode;
	}
	public void setCameraMode(CWImageCameraMode cameraMode) {
		this.cameraMode = cameraMode;
	}
	public String getSubjectID() {
		return subjectID;
	}
	/**
	 * Accepts any string, including null; the "NONE" default holds only until this is called.
	 */
	public void setSubjectID(String subjectID) {
		this.subjectID = subjectID;
	}
	public CWImageGender getGender() {
		return gender;
	}
	public void setGender(CWImageGender gender) {
		this.gender = gender;
	}
	public int getAge() {
		return age;
	}
	/**
	 * No range check, so negative or very large ages are stored unchanged.
	 */
	public void setAge(int age) {
		this.age = age;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public CWImageCaptureZone getcWImageCaptureZone() {
		return cWImageCaptureZone;
	}
	public void setcWImageCaptureZone(CWImageCaptureZone cWImageCaptureZone) {
		this.cWImageCaptureZone = cWImageCaptureZone;
	}
	public int getAnalyzedResult() {
		return analyzedResult;
	}
	public void setAnalyzedResult(int analyzedResult) {
		this.analyzedResult = analyzedResult;
	}
	public CWImageAlgorithmFunction getAlgorithmFunction() {
		return algorithmFunction;
	}
	public void setAlgorithmFunction(CWImageAlgorithmFunction algorithmFunction) {
		this.algorithmFunction = algorithmFunction;
	}
	public int getAlgorithmVersion() {
		return algorithmVersion;
	}
	public void setAlgorithmVersion(int algorithmVersion) {
		this.algorithmVersion = algorithmVersion;
	}
	public int getFinalResult() {
		return finalResult;
	}
	public void setFinalResult(int finalResult) {
		this.finalResult = finalResult;
	}
	public int getaIResult() {
		return aIResult;
	}
	public void setaIResult(int aIResult) {
		this.aIResult = aIResult;
	}
	public CWImageSkinScalpColor getSkinColor() {
		return skinColor;
	}
	public void setSkinColor(CWImageSkinScalpColor skinColor) {
		this.skinColor = skinColor;
	}
	public int getmR0() {
		return mR0;
	}
	public void setmR0(int mR0) {
		this.mR0 = mR0;
	}
	public int getmR1() {
		return mR1;
	}
	public void setmR1(int mR1) {
		this.mR1 = mR1;
	}
	public int getmR2() {
		return mR2;
	}
	public void setmR2(int mR2) {
		this.mR2 = mR2;
	}
	public int getmR3() {
		return mR3;
	}
	public void setmR3(int mR3) {
		this.mR3 = mR3;
	}
	public int getEthnicity() {
		return ethnicity;
	}
	public void setEthnicity(int ethnicity) {
		this.ethnicity = ethnicity;
	}
	public CWImageOriginalHairColor getOriginalHairColor() {
		return originalHairColor;
	}
	public void setOriginalHairColor(CWImageOriginalHairColor originalHairColor) {
		this.originalHairColor = originalHairColor;
	}
	public CWImageDyedHairColor getDyedHairColor() {
		return dyedHairColor;
	}
	public void setDyedHairColor(CWImageDyedHairColor dyedHairColor) {
		this.dyedHairColor = dyedHairColor;
	}
	public int getHairLossZone1Result() {
		return hairLossZone1Result;
	}
	public void setHairLossZone1Result(int hairLossZone1Result) {
		this.hairLossZone1Result = hairLossZone1Result;
	}
	public int getHairLossZone2Result() {
		return hairLossZone2Result;
	}
	public void setHairLossZone2Result(int hairLossZone2Result) {
		this.hairLossZone2Result = hairLossZone2Result;
	}
	public int getHairLossZone3Result() {
		return hairLossZone3Result;
	}
	public void setHairLossZone3Result(int hairLossZone3Result) {
		this.hairLossZone3Result = hairLossZone3Result;
	}
	public int getHairLossZone4Result() {
		return hairLossZone4Result;
	}
	public void setHairLossZone4Result(int hairLossZone4Result) {
		this.hairLossZone4Result = hairLossZone4Result;
	}
	public long getDateTime() {
		return dateTime;
	}
	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
	public String getAppDeviceModelName() {
		return appDeviceModelName;
	}
	public void setAppDeviceModelName(String appDeviceModelName) {
		this.appDeviceModelName = appDeviceModelName;
	}
	public String getAppOS() {
		return appOS;
	}
	/**
	 * Overwrites the "Android" default with any string, including null.
	 */
	public void setAppOS(String appOS) {
		this.appOS = appOS;
	}
	public int getImageSize() {
		return imageSize;
	}
	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}
	public int getReserved1() {
		return reserved1;
	}
	public void setReserved1(int reserved1) {
		this.reserved1 = reserved1;
	}
	public int getReserved2() {
		return reserved2;
	}
	public void setReserved2(int reserved2) {
		this.reserved2 = reserved2;
	}
	public int getReserved3() {
		return reserved3;
	}
	public void setReserved3(int reserved3) {
		this.reserved3 = reserved3;
	}
	public int getReserved4() {
		return reserved4;
	}
	public void setReserved4(int reserved4) {
		this.reserved4 = reserved4;
	}
	public int getReserved5() {
		return reserved5;
	}
	public void setReserved5(int reserved5) {
		this.reserved5 = reserved5;
	}
	public int getReserved6() {
		return reserved6;
	}
	public void setReserved6(int reserved6) {
		this.reserved6 = reserved6;
	}
	public int getReserved7() {
		return reserved7;
	}
	public void setReserved7(int reserved7) {
		this.reserved7 = reserved7;
	}
	public int getReserved8() {
		return reserved8;
	}
	public void setReserved8(int reserved8) {
		this.reserved8 = reserved8;
	}	
	/**
	 * Returns the stored array itself, not a copy, so writes through the result change this
	 * header's bytes.
	 */
	public byte[] getImageInformationHeaderVersion2() {
		return imageInformationHeaderVersion2;
	}
	/**
	 * Stores the given reference without copying it or checking its length, so the array can then
	 * differ in length from sizeOfImageInfoHeader. A caller that keeps the array can still change
	 * its contents.
	 */
	public void setImageInformationHeaderVersion2(byte[] imageInformationHeaderVersion2) {
		this.imageInformationHeaderVersion2 = imageInformationHeaderVersion2;
	}
	public int getpPL() {
		return pPL;
	}
	/**
	 * The LED setters work like the others: any int, including a negative one, is stored as given.
	 */
	public void setpPL(int pPL) {
		this.pPL = pPL;
	}
	public int getxPL() {
		return xPL;
	}
	public void setxPL(int xPL) {
		this.xPL = xPL;
	}
	public int getvSL() {
		return vSL;
	}
	public void setvSL(int vSL) {
		this.vSL = vSL;
	}
	public int getuVL() {
		return uVL;
	}
	public void setuVL(int uVL) {
		this.uVL = uVL;
	}
}
