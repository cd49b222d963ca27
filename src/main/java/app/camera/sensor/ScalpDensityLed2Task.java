/*
 * Runs the same sequence as the LED 1 scalp density task, but for LED 2 and shading 2, with its
 * own gain numbers and stored-value id 17. Its register values match the camera 17 branch of
 * SensorSetupTask when CameraAPI.isNewRVImageSet341 is set, so a change to one may need the same
 * change in the other. It runs on an AsyncTask worker thread, ignores its parameters and returns
 * null.
 */
package app.camera.sensor;

import android.os.AsyncTask;

import com.dratavo.sdk.hair.CWCameraDefines;
import com.dratavo.sdk.hair.CameraAPI;

import java.util.ArrayList;

public class ScalpDensityLed2Task extends AsyncTask<Object, Object, Object> {

    /**
     * Set once in the constructor; doInBackground issues every LED, shading and register call
     * through it.
     */
    public final CameraAPI mCameraAPI;

    public ScalpDensityLed2Task(CameraAPI cameraAPI) {
        this.mCameraAPI = cameraAPI;
    }

    @Override
    public Object doInBackground(Object... params) {

        ArrayList<Integer> cameraValueArr;
        //==================================================================================================================//
        //Set the LED
        mCameraAPI.onCallLEDRegControl(2, true, CWCameraDefines.CAMERAMODE.SCALP_DENSITY);

        //(Optional) Set Shading ----------------------------------------------------------------------------------------------//
        mCameraAPI.onCallShading(2);

        int AD = -4; //0xFC
        int AG = -1; //0xFF
        int analogAG = 14;
        int VClip = 4;
        int VSYNC = 0x0E; //Band Fiter
        // log(4)/log(2) is 2, so the firmware gain step written to register 11 is 3.
        int firmwareGain = (int) (Math.log(4) / Math.log(2.0)) + 1; //Firmware Gain x4

        //Set Analog Gain
        mCameraAPI.onCallSensorRegControl(1, AD, -1, -1); // Analog Gain ADC
        mCameraAPI.onCallSensorRegControl(2, AG, -1, -1); // Total Gain

        //Set Analog Ctrl
        mCameraAPI.onCallSensorRegControl(4, analogAG, -1, -1); //Regsiter 0x04.
        mCameraAPI.onCallSensorRegControl(5, 0, -1, -1); //Regsiter 0x05.
        mCameraAPI.onCallSensorRegControl(9, VClip, -1, -1);
        mCameraAPI.onCallSensorRegControl(3, 0x01, 0, -1);          //(Set firmware) Enable AE-AG
        mCameraAPI.onCallSensorRegControl(13, 0x01, 0, -1);         //(Set firmware) Enable AE
        mCameraAPI.onCallSensorRegControl(12, 0x00, 0, -1);         //(Set firmware) Disable VSYNC_HTS
        mCameraAPI.onCallSensorRegControl(6, VSYNC, -1, -1);        //Register 0x06.
        mCameraAPI.onCallSensorRegControl(11, 0, firmwareGain, -1);

        //==================================================================================================================//
        cameraValueArr = CameraAPI.loadCameraValues(mCameraAPI, 17);
        mCameraAPI.onCallSensorRegControl(7, 0, 0, -1);
        // The stored list is used only when it has six or more entries; otherwise all six slots
        // take the constants below, which differ from the LED 1 task's defaults.
        if (cameraValueArr != null && 5 < cameraValueArr.size()) {
            mCameraAPI.onCallSensorRegControl(8, cameraValueArr.get(0), -1, 0);
            mCameraAPI.onCallSensorRegControl(8, cameraValueArr.get(1), -1, 1);
            mCameraAPI.onCallSensorRegControl(8, cameraValueArr.get(2), -1, 2);
            mCameraAPI.onCallSensorRegControl(8, cameraValueArr.get(3), -1, 3);
            mCameraAPI.onCallSensorRegControl(8, cameraValueArr.get(4), -1, 4);
            mCameraAPI.onCallSensorRegControl(8, cameraValueArr.get(5), -1, 5);
        } else {
            // Each write puts one value into register 8 at the slot given by the last argument, 0
            // through 5.
            mCameraAPI.onCallSensorRegControl(8, 9, -1, 0);
            mCameraAPI.onCallSensorRegControl(8, 67, -1, 1);
            mCameraAPI.onCallSensorRegControl(8, 7, -1, 2);
            mCameraAPI.onCallSensorRegControl(8, 137, -1, 3);
            mCameraAPI.onCallSensorRegControl(8, 9, -1, 4);
            mCameraAPI.onCallSensorRegControl(8, 224, -1, 5);
        }
        return null;
    }
}
