package com.dratavo.sdk.hair.image;

import android.content.Context;

import com.dratavo.sdk.hair.cloud.CWImageAnalysisDefines.CWDiagnosisMode;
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

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import lombok.Setter;

/**
 * A camera shot and its metadata. The .cpg file holds the 144-byte information header (big-endian:
 * ints, one byte per enum ordinal or small value, zero-padded text), the sign code (2-byte length,
 * then its bytes) and the image bytes. The cloud fields (mode to access_token) are not stored.
 */
public class CWImage {

    public CWImageInformationHeaderVersion2 informationHeader = new CWImageInformationHeaderVersion2();
    @Setter public byte[] dataImage;
    @Setter public String signCode = "";
    @Setter public CWDiagnosisMode mode;
    @Setter public double gPSLatitude;
    @Setter public double gPSLongitude;
    @Setter public int batch_id;
    @Setter public int customer_id;
    @Setter public String access_token;

    public CWImageInformationHeaderVersion2 getCWImageInformationHeaderVersion2() {
        return informationHeader;
    }

    public void setCWImageInformationHeaderVersion2(CWImageInformationHeaderVersion2 informationHeader) {
        this.informationHeader = informationHeader;
    }

    public void inputSubjectID(String subjectID) {
        informationHeader.setSubjectID(subjectID);
    }

    public void inputGender(CWImageGender gender) {
        informationHeader.setGender(gender);
    }

    public void inputAge(int age) {
        informationHeader.setAge(age);
    }

    public void inputSkinColor(CWImageSkinScalpColor skinColor) {
        informationHeader.setSkinColor(skinColor);
    }

    /**
     * Codes outside 1 to 6 leave the zone None.
     */
    public void inputCaptureZoneCode(int code) {
        CWImageCaptureZone[] zones = CWImageCaptureZone.values();
        informationHeader.setcWImageCaptureZone(code > 0 && code < zones.length ? zones[code] : CWImageCaptureZone.kCWImageCaptureZone_None);
    }

    public void saveFile(Context context, String path) {
        byte[] sign = signCode.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(144 + 2 + sign.length + dataImage.length);
        header(b, true);
        b.putShort((short) sign.length).put(sign).put(dataImage);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(b.array());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void OpenFile(String path) {
        byte[] all = new byte[(int) new File(path).length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            in.readFully(all);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        ByteBuffer b = ByteBuffer.wrap(all);
        header(b, false);
        byte[] sign = new byte[b.getShort()];
        b.get(sign);
        signCode = new String(sign, StandardCharsets.UTF_8);
        dataImage = new byte[b.remaining()];
        b.get(dataImage);
    }

    /**
     * Writes the image bytes (the JPG the camera sent) to path; false when there is no image.
     */
    public boolean makeSnapshot(String path) throws IOException {
        if (dataImage == null) return false;
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(dataImage);
        }
        return true;
    }

    /**
     * Writes the header into b, or reads it from b, field by field in header order.
     */
    private void header(ByteBuffer b, boolean w) {
        CWImageInformationHeaderVersion2 h = informationHeader;
        int start = b.position();
        h.sizeOfImageInfoHeader = i(b, w, h.sizeOfImageInfoHeader);
        h.cWImageType = e(b, w, h.cWImageType, CWImageType.values());
        h.imageKind = e(b, w, h.imageKind, CWImageKind.values());
        h.deviceType = e(b, w, h.deviceType, CWImageDeviceType.values());
        h.deviceID = s(b, w, h.deviceID, 12);
        h.cameraMode = e(b, w, h.cameraMode, CWImageCameraMode.values());
        h.pPL = u(b, w, h.pPL);
        h.xPL = u(b, w, h.xPL);
        h.vSL = u(b, w, h.vSL);
        h.uVL = u(b, w, h.uVL);
        h.subjectID = s(b, w, h.subjectID, 12);
        h.gender = e(b, w, h.gender, CWImageGender.values());
        h.age = u(b, w, h.age);
        h.countryCode = s(b, w, h.countryCode, 4);
        h.cWImageCaptureZone = e(b, w, h.cWImageCaptureZone, CWImageCaptureZone.values());
        h.analyzedResult = u(b, w, h.analyzedResult);
        h.algorithmFunction = e(b, w, h.algorithmFunction, CWImageAlgorithmFunction.values());
        h.algorithmVersion = i(b, w, h.algorithmVersion);
        h.finalResult = i(b, w, h.finalResult);
        h.aIResult = i(b, w, h.aIResult);
        h.skinColor = e(b, w, h.skinColor, CWImageSkinScalpColor.values());
        h.mR0 = u(b, w, h.mR0);
        h.mR1 = u(b, w, h.mR1);
        h.mR2 = u(b, w, h.mR2);
        h.mR3 = u(b, w, h.mR3);
        h.ethnicity = u(b, w, h.ethnicity);
        h.originalHairColor = e(b, w, h.originalHairColor, CWImageOriginalHairColor.values());
        h.dyedHairColor = e(b, w, h.dyedHairColor, CWImageDyedHairColor.values());
        h.hairLossZone1Result = u(b, w, h.hairLossZone1Result);
        h.hairLossZone2Result = u(b, w, h.hairLossZone2Result);
        h.hairLossZone3Result = u(b, w, h.hairLossZone3Result);
        h.hairLossZone4Result = u(b, w, h.hairLossZone4Result);
        if (w) b.putLong(h.dateTime); else h.dateTime = b.getLong();
        h.appDeviceModelName = s(b, w, h.appDeviceModelName, 20);
        h.appOS = s(b, w, h.appOS, 8);
        h.imageSize = i(b, w, h.imageSize);
        h.reserved1 = i(b, w, h.reserved1);
        h.reserved2 = i(b, w, h.reserved2);
        h.reserved3 = i(b, w, h.reserved3);
        h.reserved4 = i(b, w, h.reserved4);
        h.reserved5 = i(b, w, h.reserved5);
        h.reserved6 = i(b, w, h.reserved6);
        h.reserved7 = i(b, w, h.reserved7);
        h.reserved8 = i(b, w, h.reserved8);
        b.position(start + 144); // 141 bytes used, the rest stays zero
    }

    private static int i(ByteBuffer b, boolean w, int v) {
        if (w) b.putInt(v);
        return w ? v : b.getInt();
    }

    private static int u(ByteBuffer b, boolean w, int v) {
        if (w) b.put((byte) v);
        return w ? v : b.get() & 0xff;
    }

    private static <E extends Enum<E>> E e(ByteBuffer b, boolean w, E v, E[] values) {
        if (w) b.put((byte) v.ordinal());
        return w ? v : values[b.get()];
    }

    private static String s(ByteBuffer b, boolean w, String v, int length) {
        byte[] a = new byte[length];
        if (w) {
            byte[] t = (v == null ? "" : v).getBytes(StandardCharsets.UTF_8);
            System.arraycopy(t, 0, a, 0, Math.min(length, t.length));
            b.put(a);
            return v;
        }
        b.get(a);
        return new String(a, StandardCharsets.UTF_8).trim();
    }
}
