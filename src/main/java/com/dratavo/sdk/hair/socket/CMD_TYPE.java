package com.dratavo.sdk.hair.socket;

/**
 * Integer command codes. They are not listed in value order (0x22 to 0x27 are interleaved), so
 * search by value before adding a code to avoid a duplicate.
 */
public class CMD_TYPE {
	public static final int CMD_NET_START_SNAPSHOT						=0x25; //Pictbridge
	public static final int CMD_NET_LIVE_START							=0x04; //Open Live Screen (Start)
	public static final int CMD_NET_LIVE_STOP							=0x05; //Close Live Screen (Stop)
	public static final int CMD_NET_CAM_ALIVE							=0x0d; 
	public static final int CMD_NET_GET_VERSION 						=0x16; //Version
	public static final int CMD_NET_CURRENT_TIME_INTERVAL_SLEEP			=0x32; //Sleep Mode Switch
	public static final int CMD_NET_SET_LED_CONTROL 					=0x1d; //LED
	public static final int CMD_NET_SET_MOISTURE_CONTROL				=0x1e; //Moisture LED ON / OFF
	public static final int CMD_NET_SET_SENSOR_REGISTER_CONTROL			=0x20; //Control the register values
	public static final int CMD_NET_SET_SHADING_VAL 					=0x21; //Adjust shading value
	public static final int CMD_NET_SET_DIGITAL_ZOOM_CONTROL			=0x23; //Digital Zoom
	public static final int CMD_NET_SET_AUTO_FOCUS_CONTROL				=0x24; //Auto Focus
	public static final int CMD_NET_GET_FOCUS_LOCATION_CONTROL			=0x27; //Control focus from 1 - 255
	public static final int CMD_NET_SET_MANUAL_FOCUS_CONTROL			=0x26; //Modify Focusing Value by Interface (PC or Android) 
	public static final int CMD_NET_SET_SINGLE_FOCUS_CONTROL			=0x22; //Manual Focus Capture for IQR Test
	public static final int CMD_NET_SET_DATE_TIME_CONTROL				=0x31; //Set date and time
	public static final int CMD_NET_SET_TIME_INTERVAL_SLEEP				=0x33; // ON / OFF Sleep mode set when there is backlog of commands
	public static final int CMD_NET_SET_SLEEP_SWITCHING_ON_OFF			=0x34; // ON / OFF set when there is backlog of commands Actual Time trailing
	public static final int CMD_NET_SET_WIFI_SETUP 						=0x17; //WiFi Velocity Control
	public static final int CMD_NET_SET_WRITE_OTP						=0x35;  
	public static final int CMD_NET_SET_READ_OTP						=0x36;
	public static final int CMD_NET_SET_CAPTURE_MODE					=0x2e;
	
    
	// OTA Command
	public static final int CMD_NET_REQUEST_UPDATE_FIRMWARE         =0x40; 
	/**
	 * 0xC8 (200) lies outside the 0x04 to 0x41 range that every other code here uses.
	 */
	public static final int CMD_NET_RESPONSE_FIRMWARE              	=0xC8;
	/**
	 * 0x3D, 0x3E and 0x3F are consecutive, right after the OTP codes 0x35 and 0x36. The next free
	 * value above them is taken by 0x40 and 0x41.
	 */
	public static final int CMD_NET_PREPARE_TRANSFER             	=0x3D;
	public static final int CMD_NET_TRANSFER_DATA_TO_FIRMWARE      	=0x3E;
	public static final int CMD_NET_TRANSFER_END              		=0x3F;
	
	
	public static final int CMD_NET_SWITCH_WIFI_FREQUENCY			=0x41; //Control WiFi transmission frequency
}
