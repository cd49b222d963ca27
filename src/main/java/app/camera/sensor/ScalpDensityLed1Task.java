/*
 * Puts the scalp camera into density mode with LED 1 on a background thread. It turns on the LED,
 * applies shading 1 and writes a fixed block of sensor gain and control registers. It then loads
 * six values stored under id 23 and writes them into register 8, falling back to built-in numbers
 * when they are missing. Every call goes through the one CameraAPI given to the constructor, in
 * this order, and the task returns nothing.
 */
package app.camera.sensor;

import android.os.AsyncTask;

import com.dratavo.sdk.hair.CWCameraDefines;
import com.dratavo.sdk.hair.CameraAPI;

import java.util.ArrayList;

public class ScalpDensityLed1Task extends AsyncTask<Object, Object, Object> {

    /**
     * Sole channel to the camera hardware; set once at construction and used by every step of
     * doInBackground.
     */
    public final CameraAPI mCameraAPI;

    public ScalpDensityLed1Task(CameraAPI cameraAPI) {
        this.mCameraAPI = cameraAPI;
    }

    @Override
    public Object doInBackground(Object... params) {
        ArrayList<Integer> cameraValueArr;
        //==================================================================================================================//
        //Set the LED
        mCameraAPI.onCallLEDRegControl(1, true, CWCameraDefines.CAMERAMODE.SCALP_DENSITY);

        //(Optional) Set Shading ----------------------------------------------------------------------------------------------//
        mCameraAPI.onCallShading(1);

        int AD = 2;
        int AG = 3;
        int analogAG = 21;
        int VClip = 2;
        int VSYNC = 0x0E; //Band Fiter
        // Gain step is log2 of the multiplier plus one: log(2)/log(2) is 1, so this is 2, and it
        // goes into the third argument of the register 11 write.
        int firmwareGain = (int) (Math.log(2) / Math.log(2.0)) + 1;           //Firmware Gain x2

        //Set Analog Gain
        mCameraAPI.onCallSensorRegControl(1, AD, -1, -1); // Analog Gain ADC
        mCameraAPI.onCallSensorRegControl(2, AG, -1, -1); // Total Gain

        //Set Analog Ctrl
        mCameraAPI.onCallSensorRegControl(4, analogAG, -1, -1); //Regsiter 0x04.
        mCameraAPI.onCallSensorRegControl(5, 0, -1, -1); //Regsiter 0x05.
        mCameraAPI.onCallSensorRegControl(9, VClip, -1, -1);
        mCameraAPI.onCallSensorRegControl(3, 0x01, 0, -1);          //(Set firmware) Enable AE-AG
        mCameraAPI.onCallSensorRegControl(13, 0x01, 0, -1);        //(Set firmware) Enable AE
        mCameraAPI.onCallSensorRegControl(12, 0x00, 0, -1);         //(Set firmware) Disable VSYNC_HTS
        mCameraAPI.onCallSensorRegControl(6, VSYNC, -1, -1);        //Register 0x06.
        mCameraAPI.onCallSensorRegControl(11, 0, firmwareGain, -1);

        //==================================================================================================================//
        cameraValueArr = CameraAPI.loadCameraValues(mCameraAPI, 23);
        // Register 7 is written with zeros just before the six register 8 writes, whose fourth
        // argument counts slots 0 to 5.
        mCameraAPI.onCallSensorRegControl(7, 0, 0, -1);
        // The stored list is used only with at least six entries; a null list, or one of five or
        // fewer, sends the defaults below to all six slots, never a mix.
        if (cameraValueArr != null && 5 < cameraValueArr.size()) {
            mCameraAPI.onCallSensorRegControl(8, cameraValueArr.get(0), -1, 0);
            mCameraAPI.onCallSensorRegControl(8, cameraValueArr.get(1), -1, 1);
            mCameraAPI.onCallSensorRegControl(8, cameraValueArr.get(2), -1, 2);
            mCameraAPI.onCallSensorRegControl(8, cameraValueArr.get(3), -1, 3);
            mCameraAPI.onCallSensorRegControl(8, cameraValueArr.get(4), -1, 4);
            mCameraAPI.onCallSensorRegControl(8, cameraValueArr.get(5), -1, 5);
        } else {
            mCameraAPI.onCallSensorRegControl(8, 2, -1, 0);
            mCameraAPI.onCallSensorRegControl(8, 133, -1, 1);
            mCameraAPI.onCallSensorRegControl(8, 1, -1, 2);
            mCameraAPI.onCallSensorRegControl(8, 216, -1, 3);
            mCameraAPI.onCallSensorRegControl(8, 2, -1, 4);
            mCameraAPI.onCallSensorRegControl(8, 201, -1, 5);
        }

        return null;
    }
}
