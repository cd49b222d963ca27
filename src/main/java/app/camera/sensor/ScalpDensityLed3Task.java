/*
 * Configures scalp density mode with LED 3 and shading 3 on a background thread. It writes the
 * same registers in the same order as the LED 1 and LED 2 tasks, but turns both firmware
 * auto-exposure switches off. Its six register 8 values are fixed here, and no stored camera
 * values are read.
 */
package app.camera.sensor;

import android.os.AsyncTask;

import com.dratavo.sdk.hair.CWCameraDefines;
import com.dratavo.sdk.hair.CameraAPI;

public class ScalpDensityLed3Task extends AsyncTask<Object, Object, Object> {

    public final CameraAPI mCameraAPI;

    public ScalpDensityLed3Task(CameraAPI cameraAPI) {
        this.mCameraAPI = cameraAPI;
    }

    @Override
    public Object doInBackground(Object... params) {

        //==================================================================================================================//
        //Set the LED
        mCameraAPI.onCallLEDRegControl(3, true, CWCameraDefines.CAMERAMODE.SCALP_DENSITY);

        //(Optional) Set Shading ----------------------------------------------------------------------------------------------//
        mCameraAPI.onCallShading(3);

        int AD = 0;
        int AG = 0;
        int analogAG = 13;
        int VClip = 5;
        int VSYNC = 14;                                 //Band Fiter
        // log(4)/log(2) is 2, giving a firmware gain step of 3 for register 11.
        int firmwareGain = (int) (Math.log(4) / Math.log(2.0)) + 1;         //Firmware Gain x4

        //Set Analog Gain
        mCameraAPI.onCallSensorRegControl(1, AD, -1, -1); // Analog Gain ADC
        mCameraAPI.onCallSensorRegControl(2, AG, -1, -1); // Total Gain

        //Set Analog Ctrl
        mCameraAPI.onCallSensorRegControl(4, analogAG, -1, -1); //Regsiter 0x04.
        mCameraAPI.onCallSensorRegControl(5, 0, -1, -1); //Regsiter 0x05.
        mCameraAPI.onCallSensorRegControl(9, VClip, -1, -1);
        // Both firmware switches, registers 3 and 13, get 0 here, where the LED 1 and LED 2 tasks
        // write 1.
        mCameraAPI.onCallSensorRegControl(3, 0x00, 0, -1);          //(Set firmware) Disable AE-AG
        mCameraAPI.onCallSensorRegControl(13, 0x00, 0, -1);         //(Set firmware) Disable AE
        mCameraAPI.onCallSensorRegControl(12, 0x00, 0, -1);         //(Set firmware) Disable VSYNC_HTS
        mCameraAPI.onCallSensorRegControl(6, VSYNC, -1, -1);        //Register 0x06.
        mCameraAPI.onCallSensorRegControl(11, 0, firmwareGain, -1);

        //==================================================================================================================//
        int k = 0;
        mCameraAPI.onCallSensorRegControl(7, 0, 0, -1);
        mCameraAPI.onCallSensorRegControl(8, 12, -1, k++);
        mCameraAPI.onCallSensorRegControl(8, 255, -1, k++);
        mCameraAPI.onCallSensorRegControl(8, 10, -1, k++);
        mCameraAPI.onCallSensorRegControl(8, 149, -1, k++);
        mCameraAPI.onCallSensorRegControl(8, 12, -1, k++);
        mCameraAPI.onCallSensorRegControl(8, 0, -1, k++);

        return null;
    }
}
