/*
 * Brings up any camera on a background thread from its camera id. It asks DratavoSDKAPI for the
 * LED and the image control set, lights the LED, applies shading, and writes sensor gain and
 * control registers chosen by camera id and by CameraAPI.isNewRVImageSet341. It finishes by
 * filling the six register 8 slots from CameraAPI.loadCameraValues, keyed by the same camera id,
 * with rows of the image control set as a fallback. Two 100 ms pauses split the sequence: one
 * before shading and one before the stored values are read. The ScalpDensityLed tasks hard-code
 * similar sequences for single LEDs.
 */
package app.camera.sensor;

import android.os.AsyncTask;

import com.dratavo.sdk.hair.CameraAPI;
import com.dratavo.sdk.lib.factory.DratavoSDKAPI;

import java.util.ArrayList;

import org.json.JSONException;

public class SensorSetupTask extends AsyncTask<Object, Object, Object> {

    /**
     * Camera id; it picks the LED, the image control set, the switch branch and the stored-value
     * key.
     */
    public final int camera;
    public final CameraAPI mCameraAPI;

    /**
     * Only stores its arguments; callers must still handle the declared JSONException.
     */
    public SensorSetupTask(CameraAPI cameraAPI, int camera) throws JSONException {
        this.mCameraAPI = cameraAPI;
        this.camera = camera;
    }

    @Override
    public Object doInBackground(Object... params) {
        int[][] imageControlSet;
        ArrayList<Integer> cameraValueArr = null;

        //==================================================================================================================//
        //Set the LED, shading, and sensor

        DratavoSDKAPI dratavoAPI = new DratavoSDKAPI();
        int led = dratavoAPI.getLedForCamera(camera);
        // This two-argument overload takes the camera id, while the scalp density tasks pass an
        // LED number, a flag and a mode.
        mCameraAPI.onCallLEDRegControl(led, camera);

        try {
            // Waits 100 ms after the LED write before shading; an interrupt only prints a stack
            // trace, and setup continues.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mCameraAPI.onCallShading(led);

        // load the default image control set
        if (CameraAPI.isNewRVImageSet341) {
            // Read now but used only at the end, when the stored camera values are missing or too
            // short.
            imageControlSet = dratavoAPI.getRVImageControlSet(camera);
        } else {
            imageControlSet = dratavoAPI.getImageControlSet(camera);
        }

        int AD, AG, AnalogAG, VClip, VSYNC, VSYNC_HTS, gainFactor, AEParam;
        boolean doEnableAEC_AGC;
        boolean doEnableAE;
        boolean doSetVSYNC_HTS;
        // Cameras 17 and 18 get their own values and every other id uses default; each case has
        // one set for when the new RV image set flag is on and one for when it is off.
        switch (camera) {
            case 17:
                if (CameraAPI.isNewRVImageSet341) {
                    AD = -4;
                    AG = -1;
                    AnalogAG = 14;
                    VClip = 4;
                    VSYNC = 14;
                    VSYNC_HTS = 0;
                    gainFactor = 4;
                    AEParam = 0;
                    doEnableAEC_AGC = true;
                    doEnableAE = true;
                    doSetVSYNC_HTS = false;
                } else {
                    AD = -4;
                    AG = 2;
                    AnalogAG = 18;
                    VClip = 3;
                    VSYNC = 2;
                    // Only this branch sets doSetVSYNC_HTS, so this is the only VSYNC_HTS value
                    // ever written to register 14.
                    VSYNC_HTS = -3;
                    gainFactor = 8;
                    AEParam = 0;
                    doEnableAEC_AGC = true;
                    doEnableAE = true;
                    doSetVSYNC_HTS = true;
                }
                break;

            case 18:
                if (CameraAPI.isNewRVImageSet341) {
                    AD = 0;
                    AG = 3;
                    AnalogAG = 20;
                    VClip = 6;
                    VSYNC = 14;
                    VSYNC_HTS = 0;
                    gainFactor = 4;
                    AEParam = 0;
                    doEnableAEC_AGC = true;
                    doEnableAE = true;
                    doSetVSYNC_HTS = false;
                } else {
                    AD = 0;
                    AG = 2;
                    AnalogAG = 20;
                    VClip = 5;
                    VSYNC = 8;
                    VSYNC_HTS = 0;
                    gainFactor = 8;
                    AEParam = 0;
                    doEnableAEC_AGC = false;
                    doEnableAE = false;
                    doSetVSYNC_HTS = false;
                }
                break;

            default:
                if (CameraAPI.isNewRVImageSet341) {
                    AD = 2;
                    AG = 3;
                    AnalogAG = 21;
                    VClip = 2;
                    VSYNC = 14;
                    VSYNC_HTS = 0;
                    gainFactor = 2;
                    // AEParam matters only when AE is disabled; this branch and the old camera 18
                    // set both disable it, and only this one passes 1.
                    AEParam = 1;
                    doEnableAEC_AGC = true;
                    doEnableAE = false;
                    doSetVSYNC_HTS = false;
                } else {
                    AD = 0;
                    AG = 2;
                    AnalogAG = 21;
                    VClip = 3;
                    VSYNC = 8;
                    VSYNC_HTS = 0;
                    gainFactor = 4;
                    AEParam = 0;
                    doEnableAEC_AGC = true;
                    doEnableAE = true;
                    doSetVSYNC_HTS = false;
                }
                break;
        }

        // firmware gain step: log2(gainFactor) + 1
        int firmwareGain = (int) (Math.log(gainFactor) / Math.log(2.0)) + 1;

        //Set Analog Gain
        mCameraAPI.onCallSensorRegControl(1, AD, -1, -1);
        mCameraAPI.onCallSensorRegControl(2, AG, -1, -1);

        //Set Analog Ctrl
        mCameraAPI.onCallSensorRegControl(4, AnalogAG, -1, -1);
        mCameraAPI.onCallSensorRegControl(5, 0, -1, -1);
        mCameraAPI.onCallSensorRegControl(9, VClip, -1, -1);

        if (doEnableAEC_AGC) {
            mCameraAPI.onCallSensorRegControl(3, 0x01, 0, -1);          //(Set firmware) Enable AE-AG
        } else {
            mCameraAPI.onCallSensorRegControl(3, 0x00, 0, -1);
        }

        if (doEnableAE) {
            mCameraAPI.onCallSensorRegControl(13, 0x01, 0, -1);         //(Set firmware) Enable AE
        } else {
            mCameraAPI.onCallSensorRegControl(13, 0x00, AEParam, -1);
        }

        // With VSYNC_HTS on, registers 6 and 11 are skipped, so VSYNC and firmwareGain go unused
        // in that case.
        if (doSetVSYNC_HTS) {
            mCameraAPI.onCallSensorRegControl(12, 0x01, 0, -1);         //(Set firmware) Enable VSYNC_HTS
            mCameraAPI.onCallSensorRegControl(14, VSYNC_HTS, -1, -1);   //Register 0x0E.
        } else {
            mCameraAPI.onCallSensorRegControl(12, 0x00, 0, -1);
            mCameraAPI.onCallSensorRegControl(6, VSYNC, -1, -1);        //Register 0x06.
            mCameraAPI.onCallSensorRegControl(11, 0, firmwareGain, -1);
        }
        //==================================================================================================================//

        try {
            // A second 100 ms pause follows the register writes, before the stored values are
            // loaded and written.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        cameraValueArr = CameraAPI.loadCameraValues(mCameraAPI, camera);
        mCameraAPI.onCallSensorRegControl(7, 0, 0, -1);
        // Six or more stored entries are required; otherwise all six slots come from the image
        // control set.
        if (cameraValueArr != null && 5 < cameraValueArr.size()) {
            mCameraAPI.onCallSensorRegControl(8, cameraValueArr.get(0), -1, 0);
            mCameraAPI.onCallSensorRegControl(8, cameraValueArr.get(1), -1, 1);
            mCameraAPI.onCallSensorRegControl(8, cameraValueArr.get(2), -1, 2);
            mCameraAPI.onCallSensorRegControl(8, cameraValueArr.get(3), -1, 3);
            mCameraAPI.onCallSensorRegControl(8, cameraValueArr.get(4), -1, 4);
            mCameraAPI.onCallSensorRegControl(8, cameraValueArr.get(5), -1, 5);
        } else {
            // Rows 10, 11 and 12 each give two values, filling slots 0 to 5 in pairs, so the set
            // must have at least 13 rows of at least two entries.
            mCameraAPI.onCallSensorRegControl(8, imageControlSet[10][0], -1, 0);
            mCameraAPI.onCallSensorRegControl(8, imageControlSet[10][1], -1, 1);
            mCameraAPI.onCallSensorRegControl(8, imageControlSet[11][0], -1, 2);
            mCameraAPI.onCallSensorRegControl(8, imageControlSet[11][1], -1, 3);
            mCameraAPI.onCallSensorRegControl(8, imageControlSet[12][0], -1, 4);
            mCameraAPI.onCallSensorRegControl(8, imageControlSet[12][1], -1, 5);
        }
        return null;
    }
}
