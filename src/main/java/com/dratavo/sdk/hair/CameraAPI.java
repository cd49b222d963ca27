/*
 * Controls the camera's LEDs, sensor and shading over the shared ClientSocket connection, and
 * reads per-handset calibration text files from app storage. Each file path joins the files
 * directory, JHandsetConfiguration's system name and a ConstantsFactory suffix. In those files,
 * lines starting with ';' select which list or row the following numeric lines fill. Each control
 * method builds one payload object and, only while ClientSocket.isConnected, sends a command
 * followed by the payload on ClientSocket.socketOutputStream. Mode changes start AsyncTask
 * subclasses on the thread pool and return without waiting for them.
 */
package com.dratavo.sdk.hair;

import app.camera.sensor.ScalpDensityLed1Task;
import app.camera.sensor.ScalpDensityLed2Task;
import app.camera.sensor.ScalpDensityLed3Task;
import app.camera.sensor.SensorSetupTask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dratavo.sdk.hair.CWCameraDefines.CAMERAMODE;
import com.dratavo.sdk.hair.socket.LedControlInfo;
import com.dratavo.sdk.hair.socket.SensorControlInfo;
import com.dratavo.sdk.hair.socket.ShadingInfo;
import com.dratavo.sdk.lib.factory.DratavoSDKAPI;
import com.dratavo.ti.sdk.android.ClientSocket;
import com.dratavo.ti.sdk.android.JHandsetConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class CameraAPI implements ConstantsFactory {
	
	public Context context;
	public static boolean isNewRVImageSet341 = true;

	/**
	 * A header matches only as ';' plus one of these names, e.g. ';SCALP_DENSITY', and the fields
	 * are public and mutable.
	 */
	public String densitySection = "SCALP_DENSITY";
	public String keratinSection = "SCALP_KERATIN";
	public String sensitivitySection = "SCALP_SENSITIVITY";
	public String uvSection = "SCALP_UV";
	
	public CameraAPI(Context context) {
		this.context = context;
	}

	/**
	 * Returns the list for camaraMode 17 (density), 18 (keratin) or 23 (sensitivity), with values
	 * in file order. Any other mode, an absent section or a missing file yields null.
	 */
	public static ArrayList loadCameraValues(CameraAPI API, int camaraMode)
	{
		JHandsetConfiguration mJHandsetConfiguration = JHandsetConfiguration.getInstance();
		mJHandsetConfiguration.setContext(API.context);
		String system = mJHandsetConfiguration.getSystem();
		// The local system shadows ConstantsFactory.system, so a system name X gives
		// <filesDir>/X_w.cho.
		String path = API.context.getFilesDir().getAbsolutePath() + File.separator + system + whb;

		ArrayList alScalpDensity = null;
		ArrayList alScalpKeratin = null;
		ArrayList alScalpSensitivity = null;
		ArrayList alScalpUV = null;
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			// mode is -1 until the first header, so numbers before it match no case and are
			// dropped.
			int mode = -1;
			while (true) {
				String text = reader.readLine();
				
				if (text == null)
					break;
				// A repeated header starts a fresh list and discards its earlier values. An empty
				// line anywhere makes the whole method return null at once.
				if(text.equals(";" + API.densitySection))
				{
					mode = 1;
					alScalpDensity = new ArrayList<Integer>();
				}else if (text.equals(";" + API.keratinSection))
				{
					mode = 2;
					alScalpKeratin = new ArrayList<Integer>();
				}
				else if(text.equals(";" + API.sensitivitySection))
				{
					mode = 3;
					alScalpSensitivity = new ArrayList<Integer>();
				}else if(text.equals(";" + API.uvSection))
				{
					mode = 4;
					alScalpUV = new ArrayList<Integer>();
				}else if(TextUtils.isEmpty(text))
					return  null;
				else{
					
					// gain stays -1 if parsing fails, so 'abc' and '-5' are both skipped, while
					// '12' goes to the current section.
					int gain = -1;
					
					try {
						gain = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if (gain < 0) 
						continue;
					switch (mode)
					{
						case 1:
							alScalpDensity.add(gain);
							break;
						case 2:
							alScalpKeratin.add(gain);
							break;
						case 3:
							alScalpSensitivity.add(gain);
							break;
						case 4:
							alScalpUV.add(gain);
							break;
					}
					
				}
			}
			reader.close();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This check is also reached after a caught exception, when a list may hold only the
		// values read before the failure.
		if(camaraMode == 17)
		{
			return alScalpDensity;
		}
		else if(camaraMode == 18)
		{
			return alScalpKeratin;
		}
		else if(camaraMode == 23)
		{
			return alScalpSensitivity;
		}
				
		return null;
		
	}
	/**
	 * Ordinal 3 or 5 starts SensorSetupTask with 23, and ordinal 4 starts it with 18; these are
	 * the codes loadCameraValues maps to sensitivity and keratin. Other modes start nothing.
	 * Returns 0 in every case, including after a JSONException.
	 */
	public int changeCameraMode(CAMERAMODE mode) {
		try {
			// the sensor setup is chosen by the mode's position in CAMERAMODE
			switch (mode.ordinal()) {
			case 3:
			case 5:
				new SensorSetupTask(CameraAPI.this, 23).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			case 4:
				new SensorSetupTask(CameraAPI.this, 18).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return 0;
	}

	/**
	 * Compares the mode itself rather than its ordinal, so constant order doesn't matter here.
	 * Modes other than the three start no task, and 0 is returned before any task runs.
	 */
	public int changeCameraModeHH(CAMERAMODE mode) {
		if(mode == CAMERAMODE.HH_DENSITY)
		{
			new ScalpDensityLed2Task(CameraAPI.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
		}else if(mode == CAMERAMODE.HH_SENSITIVITY_KERATIN)
		{
			new ScalpDensityLed1Task(CameraAPI.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else if(mode == CAMERAMODE.HH_UVL)
		{
			new ScalpDensityLed3Task(CameraAPI.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		return 0;
	}
	
	/**
	 * Light sources 0 to 3 select PPL, XPL, VSL and UVL, the same indices onCallShading uses for
	 * ;PPL, ;XPL, ;WL and ;UV. Any other value leaves the LED flags as LedControlInfo's
	 * constructor set them.
	 */
	public void onCallLEDRegControl(int lightSource,int cameraMode)
	{
		LedControlInfo ledControlInfo = new LedControlInfo();
		
		switch(lightSource)
		{
			case 0:
				ledControlInfo.LED_PPL = 1;
				ledControlInfo.LED_VSL = 0;
				ledControlInfo.LED_XPL = 0;
				ledControlInfo.LED_UVL = 0;
				break;
			case 1:
				ledControlInfo.LED_PPL = 0;
				ledControlInfo.LED_VSL = 0;
				ledControlInfo.LED_XPL = 1;
				ledControlInfo.LED_UVL = 0;
				break;
			case 2:
				ledControlInfo.LED_PPL = 0;
				ledControlInfo.LED_VSL = 1;
				ledControlInfo.LED_XPL = 0;
				ledControlInfo.LED_UVL = 0;
				break;
			case 3:
				ledControlInfo.LED_PPL = 0;
				ledControlInfo.LED_VSL = 0;
				ledControlInfo.LED_XPL = 0;
				ledControlInfo.LED_UVL = 1;
				break;
			default:
				break;
		}
		// For example, lightSource 1 with cameraMode 18 lights XPL with BLUE only, while unlisted
		// modes such as 12 turn on all three colours.
		switch(cameraMode)
		{
			case 0:
			case 6:
			case 17:
				ledControlInfo.RED = 1;
				ledControlInfo.GREEN = 0;
				ledControlInfo.BLUE = 0;
				break;
			case 1:
			case 7:
			case 18:
				ledControlInfo.RED = 0;
				ledControlInfo.GREEN = 0;
				ledControlInfo.BLUE = 1;
				break;
			case 2:
			case 8:
			case 19:
				ledControlInfo.RED = 0;
				ledControlInfo.GREEN = 1;
				ledControlInfo.BLUE = 0;
				break;
			case 3:
			case 4:
			case 5:
			case 9:
				ledControlInfo.RED = 1;
				ledControlInfo.GREEN = 1;
				ledControlInfo.BLUE = 0;
				break;
			case 10:
				ledControlInfo.RED = 0;
				ledControlInfo.GREEN = 1;
				ledControlInfo.BLUE = 1;
				break;
			case 11:
			case 20:
				ledControlInfo.RED = 1;
				ledControlInfo.GREEN = 0;
				ledControlInfo.BLUE = 1;
				break;
			default:
				ledControlInfo.RED = 1;
				ledControlInfo.GREEN = 1;
				ledControlInfo.BLUE = 1;
				break;
				
		}
			
		// LEVEL is always 0x1f here, whereas the CAMERAMODE overload uses 0 unless setWhiteBalance
		// is true.
		ledControlInfo.LEVEL = 0x1f;
		
		// When disconnected, nothing is sent and nothing is reported, and an IOException is
		// printed and swallowed. The command precedes the payload on the same stream, so the two
		// calls must stay in this order.
		if(ClientSocket.isConnected)
		{			
			ClientSocket.sendCommandLedControl();
			try {
				ledControlInfo.sendDataBy(ClientSocket.socketOutputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * control_type is always copied, while -1 for param1, param2 or nRGB leaves that field as the
	 * constructor set it.
	 */
	public void onCallSensorRegControl(int control_type, int param1,int param2,int nRGB)
	{
		SensorControlInfo sensorControlInfo = new SensorControlInfo();
		sensorControlInfo.control_type = control_type;
		if(param1 != -1)
			sensorControlInfo.param1 = param1;
		if(param2 != -1)
			sensorControlInfo.param2 = param2;
		if(nRGB != -1)
			sensorControlInfo.nRGB = nRGB;
		
		if(ClientSocket.isConnected)
		{			
			ClientSocket.sendSensorRegControl();
			try {
				sensorControlInfo.sendDataBy(ClientSocket.socketOutputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * lightSource must be 0 to 3, because it indexes buff when connected. A section with fewer
	 * than 62 values leaves the rest of its row zero.
	 */
	public void onCallShading(int lightSource)
	{
		JHandsetConfiguration mJHandsetConfiguration = JHandsetConfiguration.getInstance();
		mJHandsetConfiguration.setContext(context);
		String system = mJHandsetConfiguration.getSystem();
		String path = context.getFilesDir().getAbsolutePath() + File.separator + system+sha;

		byte[][] buff = new byte[4][62];
		DratavoSDKAPI API = new DratavoSDKAPI();
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {

			int mode = -1;
			int offset = -1;
			while (true) {
				String text = reader.readLine();
				if (text == null)
					break;
				if (text.equals(";PPL"))
				{
					mode = 0;
					offset = -1;
					continue;
				}
				if (text.equals(";XPL"))
				{
					mode = 1;
					offset = -1;
					continue;
				}
				if (text.equals(";WL"))
				{
					mode = 2;
					offset = -1;
					continue;
				}
				if (text.equals(";UV"))
				{
					mode = 3;
					offset = -1;
					continue;
				}
				if (text.isEmpty())
					continue;
				// offset rises before use, so the first value after a header lands at index 0.
				// Values are hex: 'FF' is 255 and is stored as byte -1, while '1F' is 31. A 63rd
				// value in one section, or a value before any header, throws.
				offset++;
				int value = Integer.valueOf(text, 16);
				buff[mode][offset] = (byte)value;
				buff[mode][offset] = (byte) (buff[mode][offset] & 0xff);
			}

			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing file or a bad hex line, replaces all four rows with
			// getShadingValue's data, even rows that were already parsed.
			for (int i = 0; i < buff.length; i++) {
				buff[i] = API.getShadingValue();
			}
		}
		if(ClientSocket.isConnected)
		{						
			ClientSocket.sendCommandShading();
			ShadingInfo shadingInfo = new ShadingInfo();
			
			shadingInfo.shading = buff[lightSource];
			try {
				shadingInfo.sendDataBy(ClientSocket.socketOutputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}
	/**
	 * Calls the CAMERAMODE overload for sources 1, 2 and 3 with LEVEL 0, so source 0 gets no
	 * command.
	 */
	public void onLEDOFFControll()
	{
		onCallLEDRegControl(1,false, CAMERAMODE.OFF);
		onCallLEDRegControl(2,false, CAMERAMODE.OFF);
		onCallLEDRegControl(3,false, CAMERAMODE.OFF);
	}
	/**
	 * index is raised before the switch, so the passes see 1, 2 and 3, and each sends all colours
	 * off with LEVEL 0. Returns 1 whether or not anything was sent.
	 */
	public int requestLEDAllOFF()
	{
		int index = 0;
		
		while(index < 3)
		{
			index++;
			LedControlInfo ledControlInfo = new LedControlInfo();
			
			switch(index)
			{
				case 1:
					ledControlInfo.LED_PPL = 0;
					ledControlInfo.LED_VSL = 0;
					ledControlInfo.LED_XPL = 1;
					ledControlInfo.LED_UVL = 0;
					break;
				case 2:
					ledControlInfo.LED_PPL = 0;
					ledControlInfo.LED_VSL = 1;
					ledControlInfo.LED_XPL = 0;
					ledControlInfo.LED_UVL = 0;
					break;
				case 3:
					ledControlInfo.LED_PPL = 0;
					ledControlInfo.LED_VSL = 0;
					ledControlInfo.LED_XPL = 0;
					ledControlInfo.LED_UVL = 1;
					break;
			}
			
				
			ledControlInfo.RED = 0;
			ledControlInfo.GREEN = 0;
			ledControlInfo.BLUE = 0;
			ledControlInfo.LEVEL = 0;
			if(ClientSocket.isConnected)
			{			
				ClientSocket.sendCommandLedControl();
				try {
					ledControlInfo.sendDataBy(ClientSocket.socketOutputStream);
				} catch (IOException e) {
					e.printStackTrace();
				}
		
			}			
		}
		
		
		return 1;
	}
	
	/**
	 * lightSource -1 clears all four LED flags, and LEVEL is 0x1f only when setWhiteBalance is
	 * true.
	 */
	public void onCallLEDRegControl(int lightSource,boolean setWhiteBalance, CAMERAMODE mode)
	{
		LedControlInfo ledControlInfo = new LedControlInfo();
		
		switch(lightSource)
		{
			case -1:
				ledControlInfo.LED_PPL = 0;
				ledControlInfo.LED_VSL = 0;
				ledControlInfo.LED_XPL = 0;
				ledControlInfo.LED_UVL = 0;
				break;
			case 0:
				ledControlInfo.LED_PPL = 1;
				ledControlInfo.LED_VSL = 0;
				ledControlInfo.LED_XPL = 0;
				ledControlInfo.LED_UVL = 0;
				break;
			case 1:
				ledControlInfo.LED_PPL = 0;
				ledControlInfo.LED_VSL = 0;
				ledControlInfo.LED_XPL = 1;
				ledControlInfo.LED_UVL = 0;
				break;
			case 2:
				ledControlInfo.LED_PPL = 0;
				ledControlInfo.LED_VSL = 1;
				ledControlInfo.LED_XPL = 0;
				ledControlInfo.LED_UVL = 0;
				break;
			case 3:
				ledControlInfo.LED_PPL = 0;
				ledControlInfo.LED_VSL = 0;
				ledControlInfo.LED_XPL = 0;
				ledControlInfo.LED_UVL = 1;
				break;
			default:
				break;
		}
		// the colour is chosen by the mode's position in CAMERAMODE
		switch(mode.ordinal())
		{
			// Ordinal 1 turns every colour off, 4 gives blue only, 5 gives green only, and any
			// other ordinal turns all three on.
			case 1:
				ledControlInfo.RED = 0;
				ledControlInfo.GREEN = 0;
				ledControlInfo.BLUE = 0;
				break;
			case 4:
				ledControlInfo.RED = 0;
				ledControlInfo.GREEN = 0;
				ledControlInfo.BLUE = 1;
				break;
			case 5:
				ledControlInfo.RED = 0;
				ledControlInfo.GREEN = 1;
				ledControlInfo.BLUE = 0;
				break;
			default:
				ledControlInfo.RED = 1;
				ledControlInfo.GREEN = 1;
				ledControlInfo.BLUE = 1;
				break;
		}
			
		if(setWhiteBalance)
			ledControlInfo.LEVEL = 0x1f;
		else
			ledControlInfo.LEVEL = 0x0;
		
		if(ClientSocket.isConnected)
		{			
			ClientSocket.sendCommandLedControl();
			try {
				ledControlInfo.sendDataBy(ClientSocket.socketOutputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
}
