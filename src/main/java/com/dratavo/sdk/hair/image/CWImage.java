/*
 * The input methods and setCWImageInformationHeaderVersion2 fill the header. saveFile and OpenFile
 * then serialise it through header, which walks the fields once for both directions, so read and
 * write order cannot drift apart. A new header field must be added to that walk and must keep the
 * total under 144 bytes.
 */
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

    /**
     * The getter returns this live object, and every input method changes it in place. After
     * setCWImageInformationHeaderVersion2, later inputs go to the new object.
     */
    public CWImageInformationHeaderVersion2 informationHeader = new CWImageInformationHeaderVersion2();
    @Setter public byte[] dataImage;
    @Setter public String signCode = "";
    /**
     * Supplies the algorithm id for the cloud request.
     */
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
        // Uses the code as an ordinal index. Code 3 gives zones[3], while 0, negative codes and
        // codes at or past the array length give None.
        informationHeader.setcWImageCaptureZone(code > 0 && code < zones.length ? zones[code] : CWImageCaptureZone.kCWImageCaptureZone_None);
    }

    public void saveFile(Context context, String path) {
        byte[] sign = signCode.getBytes(StandardCharsets.UTF_8);
        // For example, a two-byte sign code and a 1000-byte image give 144 + 2 + 2 + 1000 = 1148
        // bytes.
        ByteBuffer b = ByteBuffer.allocate(144 + 2 + sign.length + dataImage.length);
        header(b, true);
        // The image length is not stored, so the reader takes everything after the sign code as
        // image.
        b.putShort((short) sign.length).put(sign).put(dataImage);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A failed write is only printed, and the caller gets no signal.
            out.write(b.array());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void OpenFile(String path) {
        // The file length is cast to int and the whole file is read into one array.
        byte[] all = new byte[(int) new File(path).length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            in.readFully(all);
        } catch (IOException e) {
            e.printStackTrace();
            // On a read failure the object keeps its previous field values.
            return;
        }
        ByteBuffer b = ByteBuffer.wrap(all);
        header(b, false);
        // Header reading leaves the position at 144, where the 2-byte sign length starts.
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
            // Unlike saveFile, a write failure here reaches the caller as IOException.
            out.write(dataImage);
        }
        return true;
    }

    /**
     * Writes the header into b, or reads it from b, field by field in header order.
     */
    private void header(ByteBuffer b, boolean write) {
        CWImageInformationHeaderVersion2 h = informationHeader;
        // Offsets are counted from the current position, so the header need not start at 0.
        int start = b.position();
        h.sizeOfImageInfoHeader = intField(b, write, h.sizeOfImageInfoHeader);
        h.cWImageType = enumField(b, write, h.cWImageType, CWImageType.values());
        h.imageKind = enumField(b, write, h.imageKind, CWImageKind.values());
        h.deviceType = enumField(b, write, h.deviceType, CWImageDeviceType.values());
        h.deviceID = textField(b, write, h.deviceID, 12);
        h.cameraMode = enumField(b, write, h.cameraMode, CWImageCameraMode.values());
        h.pPL = byteField(b, write, h.pPL);
        h.xPL = byteField(b, write, h.xPL);
        h.vSL = byteField(b, write, h.vSL);
        h.uVL = byteField(b, write, h.uVL);
        h.subjectID = textField(b, write, h.subjectID, 12);
        h.gender = enumField(b, write, h.gender, CWImageGender.values());
        h.age = byteField(b, write, h.age);
        h.countryCode = textField(b, write, h.countryCode, 4);
        h.cWImageCaptureZone = enumField(b, write, h.cWImageCaptureZone, CWImageCaptureZone.values());
        h.analyzedResult = byteField(b, write, h.analyzedResult);
        h.algorithmFunction = enumField(b, write, h.algorithmFunction, CWImageAlgorithmFunction.values());
        h.algorithmVersion = intField(b, write, h.algorithmVersion);
        h.finalResult = intField(b, write, h.finalResult);
        h.aIResult = intField(b, write, h.aIResult);
        h.skinColor = enumField(b, write, h.skinColor, CWImageSkinScalpColor.values());
        h.mR0 = byteField(b, write, h.mR0);
        h.mR1 = byteField(b, write, h.mR1);
        h.mR2 = byteField(b, write, h.mR2);
        h.mR3 = byteField(b, write, h.mR3);
        h.ethnicity = byteField(b, write, h.ethnicity);
        h.originalHairColor = enumField(b, write, h.originalHairColor, CWImageOriginalHairColor.values());
        h.dyedHairColor = enumField(b, write, h.dyedHairColor, CWImageDyedHairColor.values());
        h.hairLossZone1Result = byteField(b, write, h.hairLossZone1Result);
        h.hairLossZone2Result = byteField(b, write, h.hairLossZone2Result);
        h.hairLossZone3Result = byteField(b, write, h.hairLossZone3Result);
        h.hairLossZone4Result = byteField(b, write, h.hairLossZone4Result);
        // The date and time are stored as an 8-byte long.
        if (write) b.putLong(h.dateTime); else h.dateTime = b.getLong();
        h.appDeviceModelName = textField(b, write, h.appDeviceModelName, 20);
        h.appOS = textField(b, write, h.appOS, 8);
        h.imageSize = intField(b, write, h.imageSize);
        h.reserved1 = intField(b, write, h.reserved1);
        h.reserved2 = intField(b, write, h.reserved2);
        h.reserved3 = intField(b, write, h.reserved3);
        h.reserved4 = intField(b, write, h.reserved4);
        h.reserved5 = intField(b, write, h.reserved5);
        h.reserved6 = intField(b, write, h.reserved6);
        h.reserved7 = intField(b, write, h.reserved7);
        h.reserved8 = intField(b, write, h.reserved8);
        // Skips the padding in both directions. On write, the freshly allocated buffer already
        // holds zeros there.
        b.position(start + 144); // 141 bytes used, the rest stays zero
    }

    private static int intField(ByteBuffer b, boolean write, int value) {
        if (write) b.putInt(value);
        // Four bytes, in ByteBuffer's default big-endian order.
        return write ? value : b.getInt();
    }

    private static int byteField(ByteBuffer b, boolean write, int value) {
        if (write) b.put((byte) value);
        // Reads back 0 to 255. Writing keeps only the low 8 bits, so an age of 300 is stored and
        // read back as 44.
        return write ? value : b.get() & 0xff;
    }

    private static <E extends Enum<E>> E enumField(ByteBuffer b, boolean write, E value, E[] values) {
        if (write) b.put((byte) value.ordinal());
        // The stored byte is used as an index into the enum's values.
        return write ? value : values[b.get()];
    }

    private static String textField(ByteBuffer b, boolean write, String value, int length) {
        byte[] bytes = new byte[length];
        if (write) {
            // A null value is written as all zeros and read back as "".
            byte[] encoded = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
            // Cut by bytes, so a 15-byte subject id in a 12-byte field keeps its first 12 bytes.
            System.arraycopy(encoded, 0, bytes, 0, Math.min(length, encoded.length));
            b.put(bytes);
            return value;
        }
        b.get(bytes);
        // trim drops the zero padding, since it removes every character up to U+0020. It also
        // drops any leading or trailing spaces of the stored text.
        return new String(bytes, StandardCharsets.UTF_8).trim();
    }
}
