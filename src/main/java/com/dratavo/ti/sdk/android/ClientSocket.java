/*
 * Talks to a networked device over one TCP connection held in static fields, and finds the
 * device's address with a UDP broadcast. connectServer opens the socket and wraps it in data
 * streams. Every send and read method then writes or reads a CommandInfo header on those shared
 * streams, sometimes followed by a payload object. Most senders return 0, or the announced size,
 * on success and -1 when isConnected is false or an exception occurs; void senders only log. The
 * read methods expect the next header on the stream to echo their command number, and give null or
 * an empty string otherwise.
 */
package com.dratavo.ti.sdk.android;

import android.content.Context;
import android.util.Log;

import com.dratavo.sdk.hair.helper.JLog;
import com.dratavo.sdk.hair.helper.PreferenceHandler;
import com.dratavo.sdk.hair.socket.CMD_TYPE;
import com.dratavo.sdk.hair.socket.CommandInfo;
import com.dratavo.sdk.hair.socket.LedControlInfo;
import com.dratavo.sdk.hair.socket.OTAPrepareTransferControlInfo;
import com.dratavo.sdk.hair.socket.OTATransferControlInfo;
import com.dratavo.sdk.hair.socket.OTATransferEndControlInfo;
import com.dratavo.sdk.hair.socket.SensorControlInfo;
import com.dratavo.sdk.hair.socket.WifiInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * All members are static, so the class is used without instances and keeps a single connection and
 * session id for the whole process.
 */
public class ClientSocket {

	/**
	 * Becomes true only after connectServer has opened the socket and both streams, and disconnect
	 * clears it; most senders check it first and return -1 or nothing while it is false.
	 */
	public static boolean isConnected = false;
	/**
	 * The socket and its two data streams are created together by connectServer and closed by
	 * disconnect in input, output, socket order.
	 */
	public static Socket sockStream = null;
	public static DataOutputStream socketOutputStream = null;
	public static DataInputStream socketInputStream = null;
	
	/**
	 * Written into the info field of most command headers; this class only reads it, so it stays 0
	 * unless a caller assigns it.
	 */
	public static int sessionId = 0; 

	/**
	 * Milliseconds, used both as the TCP connect timeout and as the UDP reply timeout in
	 * CameraIPAddressCheck.
	 */
	public static final int MAX_WAITING_TIME = 5000;
	public static final int COLOR_BRIGHTNESS = 1;
	public static final int COLOR_CONTRAST = 2;
	public static final int COLOR_SHARPNESS = 3;
	public static final int COLOR_SATURATION = 4;
	public static final int COLOR_HUE = 5;
	public static final int COLOR_EXPOSURE = 6;
	public static final int COLOR_AWB_CWB = 7;
	public static final int COLOR_CWB_CONTROL = 8;
	public static final int COLOR_GAMMA = 9;
	
	public static final int SET_DIGITAL_ZOOM = 10;
	public static final int SET_MANUAL_GAIN_CONTROL = 11;
	public static final int SET_MANUAL_EXPOSURE_CONTROL = 12;
	public static final int SET_MANUAL_DENOISE_CONTROL = 13;
	public static final int SET_MANUAL_EV_LEVEL_CONTROL = 14;
	
	public static boolean connectServer(Context context){
		// Reads the stored connection-point mode: 1 selects the second address, while 0 and any
		// other value use the first.
		int nMode = PreferenceHandler.getIntPreferences(context, "pref_device_mode_connection_point");
		if(nMode== 0){
			return connectServer("192.168.0.1");
		}else if(nMode== 1)
		{
			return connectServer("192.168.210.1");
		}
		else
			return connectServer("192.168.0.1");
	}
	
	public static boolean connectServer(String strIpAddress) {
		// Returns true at once while a connection is open, even if strIpAddress names a different
		// device, so disconnect must run first to switch targets.
		if (isConnected == true)
		{
			JLog.d("already true");
			return true;
		}

		try {
			sockStream = new Socket();
			// The system property dratavo.device.host, when set, replaces the address (runs point it
			// at this machine).
			InetSocketAddress addr=new InetSocketAddress(System.getProperty("dratavo.device.host", strIpAddress), 50000);
			// Blocks for up to MAX_WAITING_TIME; a timeout or a refused connection lands in the
			// catch and returns false with isConnected still false.
			sockStream.connect(addr,MAX_WAITING_TIME);
			socketOutputStream = new DataOutputStream(sockStream.getOutputStream());
			socketInputStream = new DataInputStream(sockStream.getInputStream());
			// Set last, so the flag is true only when both streams exist.
			isConnected = true;
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sends "[SEARCH]" from local UDP port 53000 to the given address and port, waits up to
	 * MAX_WAITING_TIME for one reply and returns the text from the second character up to the
	 * first ']'. It gives null on timeout or send failure, and on a reply without ']', because
	 * substring(1, -1) throws and the catch leaves deviceIPaddress null.
	 */
	public static String CameraIPAddressCheck(int nDevPort, InetAddress deviceInetAddress) {
		String deviceIPaddress = null;
		DatagramSocket dSocket = null;
		String strMsg = new String("[SEARCH]");

		DatagramPacket dataPacketSend;
		DatagramPacket dataPacketRcv;

		byte[] byteMsg = new byte[20];

		int iReceivedPort = 53000;

		try {
			// The local port is fixed, so a second search running at the same time cannot bind it
			// and returns null.
			dSocket = new DatagramSocket(iReceivedPort);
			dSocket.setBroadcast(true);
			dataPacketSend = new DatagramPacket(strMsg.getBytes(), strMsg.length(), deviceInetAddress,nDevPort);
			dSocket.send(dataPacketSend);
			dSocket.setSoTimeout(MAX_WAITING_TIME);

			// Only the first 20 bytes of a reply are kept.
			dataPacketRcv = new DatagramPacket(byteMsg, 20);
			dSocket.receive(dataPacketRcv);
			// Decodes all 20 buffer bytes, including zero bytes after a short reply; cutting at
			// ']' below drops them, so a reply "[abc]" yields "abc".
			String strData = new String(byteMsg);
			int last = strData.indexOf("]");
			
			// reply is expected as "[address]"
			deviceIPaddress = strData.substring(1, last);
			dSocket.close(); 
			dSocket = null;
		} catch (Exception e) {
			if(dSocket != null) dSocket.close();
			e.printStackTrace();
		} 

		return deviceIPaddress;
	}
	
	/**
	 * When nothing is open it returns true without closing anything. If a close throws, the flag
	 * is still cleared, the later closes are skipped and false is returned.
	 */
	public static boolean disconnect() {
		JLog.d("Disconnect... Try...");
		try {
			if(isConnected == true){
				if(socketInputStream != null)
					socketInputStream.close();
				if(socketOutputStream != null)
					socketOutputStream.close();
				if(sockStream != null)
					sockStream.close();
				isConnected = false;
			}else{
				return true;
			}
		} catch (Exception e) {
			JLog.e("TAG", "Network error: " + e); 
			isConnected = false;
			return false;
		}
		return true;
	}

	/**
	 * Walks interfaces and their addresses in the order the platform reports them and returns the
	 * first non-loopback address, which may be IPv4 or IPv6; it returns null when there is none or
	 * the enumeration throws.
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress inetAddress = addresses.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			Log.e("TAG", e.toString());
		}
		return null;
	}
	
	/**
	 * Sends a bare header with command number 54 and the session id; responseReadOTPControl reads
	 * the answer. Unlike most senders it does not check isConnected.
	 */
	public static int sendReadOTPControl() {
		try {
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = 54;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			
			cmdInfo.sendDataBy(socketOutputStream);
		} catch (Exception e) {
			Log.e("Network Thread Exx", "Network error ", e);
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Reads the next header and, only when it echoes 54, builds an 8-character string by casting
	 * reserved0 through reserved7 to char in order. For example, the codes of '1' through '8'
	 * yield "12345678". Any other command number or a read exception gives null.
	 */
	public static String responseReadOTPControl() {
		Log.d("TEST","responseReadOTPControl");

		try {
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.readDataBy(socketInputStream);
			Log.d("TEST","responseReadOTPControl - cmdInfo.cmd: "+cmdInfo.cmd);

			if (cmdInfo.cmd == 54){
				Log.d("TEST","cmdInfo.reserved0: "+cmdInfo.reserved0);
				Log.d("TEST","cmdInfo.reserved1: "+cmdInfo.reserved1);
				Log.d("TEST","cmdInfo.reserved2: "+cmdInfo.reserved2);
				Log.d("TEST","cmdInfo.reserved3: "+cmdInfo.reserved3);
				Log.d("TEST","cmdInfo.reserved4: "+cmdInfo.reserved4);
				Log.d("TEST","cmdInfo.reserved5: "+cmdInfo.reserved5);
				Log.d("TEST","cmdInfo.reserved6: "+cmdInfo.reserved6);
				Log.d("TEST","cmdInfo.reserved7: "+cmdInfo.reserved7);
				// each reserved field carries one character of the OTP string
				String strData = new Character((char)cmdInfo.reserved0).toString();
				String strData1 = new Character((char)cmdInfo.reserved1).toString();
				String strData2 = new Character((char)cmdInfo.reserved2).toString();
				String strData3 = new Character((char)cmdInfo.reserved3).toString();
				String strData4 = new Character((char)cmdInfo.reserved4).toString();
				String strData5 = new Character((char)cmdInfo.reserved5).toString();
				String strData6 = new Character((char)cmdInfo.reserved6).toString();
				String strData7 = new Character((char)cmdInfo.reserved7).toString();
				String strData_final = strData + strData1 + strData2 + strData3+ strData4 + strData5 + strData6 + strData7;
				return strData_final;
			} else {
				return null;
			}
		} catch (Exception e) {
			Log.e("ClientSocket", "sendReadOTPControl :: Network error ", e);
			return null;
		}
	}
	
	/**
	 * TI Boot Loader에게 Version 정보를 요구
	 * @return 1 : sending Successful, -1 : Network error
	 */
	public static int sendCommandGetVersion()
	{
		// The success value here is 1, not the 0 used by most other senders.
		if (!isConnected)
			return -1;
		
		try {
			
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = 22;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			
			cmdInfo.sendDataBy(socketOutputStream);
			
			return 1;
		} catch (Exception e) {
			Log.e("TAG", "Network error ", e);
			return -1;
		}
	}
	/**
	 * Formats reserved0, reserved1 and reserved2 of the next header as dotted numbers, so 1, 4 and
	 * 12 give "1.4.12". It returns null when not connected, and "" when the header carries another
	 * command number or the read throws, so callers must treat both as no version.
	 */
	public static String readCommandGetVersion(){
		if (!isConnected)
			return null;
		
		String strVersion = "";
		try{
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.readDataBy(socketInputStream);
			
			if (cmdInfo.cmd == 22){
				strVersion = cmdInfo.reserved0 + "." + cmdInfo.reserved1 + "." +cmdInfo.reserved2; 
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		return strVersion;
	}
	
	/**
	 * Writes a CMD_NET_PREPARE_TRANSFER header with info 0, followed by a body holding the MD5
	 * bytes and the total size. It does not check isConnected.
	 */
	public static int sendCommandPrepareToTransferControl(byte[] md5_value,
			int _size, int img_type) {		
		Log.d("Network Thread Exx", "sendCommandPrepareToTransferControl");
		int out_size = -1;
		try {
			OTAPrepareTransferControlInfo mPrepareTransferControlInfo = new OTAPrepareTransferControlInfo();
			mPrepareTransferControlInfo.md5_value = md5_value;
			mPrepareTransferControlInfo.size = _size;
			
			Log.d("Network Thread Exx","mPrepareTransferControlInfo.md5_value: "+ mPrepareTransferControlInfo.md5_value);
			Log.d("Network Thread Exx","mPrepareTransferControlInfo.md5_value.size: "+ mPrepareTransferControlInfo.md5_value.length);
			Log.d("Network Thread Exx","mPrepareTransferControlInfo.size: "+ mPrepareTransferControlInfo.size);

			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_PREPARE_TRANSFER;
			// The announced size covers the header plus the body, telling the receiver how many
			// bytes belong to this command.
			cmdInfo.size = cmdInfo.getSizeOfSelf()+ mPrepareTransferControlInfo.getSizeOfSelf();
			out_size  = cmdInfo.size;
			cmdInfo.info = 0;

			cmdInfo.sendDataBy(socketOutputStream);
			mPrepareTransferControlInfo.sendDataBy(socketOutputStream);
			
		} catch (Exception e) {
			Log.e("Network Thread Exx", "Network error ", e);
			return -1;
		}
		
		// This returns the announced size once header and payload are sent; any failure gives -1.
		return out_size;
	}
	/**
	 * Sends one chunk as a CMD_NET_TRANSFER_DATA_TO_FIRMWARE header with imgDone in info, then the
	 * chunk body, and returns the header-plus-body size or -1.
	 */
	public static int sendCommandTransferControl(byte[] data, int _size, int imgDone) {
		int out_size = -1;
		try {
			OTATransferControlInfo mTransferControlInfo = new OTATransferControlInfo();
			mTransferControlInfo.data = new byte [_size];
			mTransferControlInfo.data = data;

			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_TRANSFER_DATA_TO_FIRMWARE;
			cmdInfo.size = cmdInfo.getSizeOfSelf() + mTransferControlInfo.getSizeOfSelf();
			out_size  = cmdInfo.size;
			cmdInfo.info = imgDone;

			cmdInfo.sendDataBy(socketOutputStream);
			mTransferControlInfo.sendDataBy(socketOutputStream);

		} catch (Exception e) {
			Log.e("Network Thread Exx", "Network error ", e);
			return -1;
		}

		return out_size;
	}
	/**
	 * Puts the total size both in the header's info and in the body; failures are only logged, so
	 * the caller gets no signal.
	 */
	public static void sendCommandTransferEndControl(int _size) {
		Log.d("Network Thread Exx", "sendCommandTransferEndControl" );
		try {
			OTATransferEndControlInfo mTransferEndControlInfo = new OTATransferEndControlInfo();
			mTransferEndControlInfo.size = _size;

			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_TRANSFER_END;
			cmdInfo.size = cmdInfo.getSizeOfSelf()+ mTransferEndControlInfo.getSizeOfSelf();
			cmdInfo.info = _size;

			cmdInfo.sendDataBy(socketOutputStream);
			mTransferEndControlInfo.sendDataBy(socketOutputStream);
		} catch (Exception e) {
			Log.e("Network Thread Exx", "Network error ", e);
		}
	}
	/**
	 * Sends a bare CMD_NET_REQUEST_UPDATE_FIRMWARE header with img_type in info instead of the
	 * session id; errors are only logged.
	 */
	public static void sendCommandUpdateFirmwareControl(int Uint32_boot, int img_type){
		try {
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_REQUEST_UPDATE_FIRMWARE;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = img_type;

			cmdInfo.sendDataBy(socketOutputStream);
		} catch (Exception e) {
			Log.e("Network Thread Exx", "Network error ", e);
		}
	}	
	
	/**
	 * Writes one CMD_NET_SET_LED_CONTROL header carrying the session id; its size field adds the
	 * size of a newly built LedControlInfo.
	 */
	public static int sendCommandLedControl() {

		if (!isConnected)
			return -1;

		try {
			CommandInfo cmdInfo = new CommandInfo();
			LedControlInfo mLedControlInfo = new LedControlInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_SET_LED_CONTROL;
			cmdInfo.size = cmdInfo.getSizeOfSelf() + mLedControlInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			
			cmdInfo.sendDataBy(socketOutputStream);
		} catch (Exception e) {
			Log.e("TAG", "Network error ", e);
			return -1;
		}
		
		return 0;
	}
	
	

	/**
	 * The size field adds a fixed 62 to the header's own size, and only the header is written.
	 */
	public static int sendCommandShading() {
		
		if (!isConnected)
			return -1;
		
		try {
			
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_SET_SHADING_VAL;
			cmdInfo.size = cmdInfo.getSizeOfSelf() + 62;
			cmdInfo.info = sessionId;
			
			cmdInfo.sendDataBy(socketOutputStream);
		
		} catch (Exception e) {
			Log.e("TAG", "Network error ", e);
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Writes one CMD_NET_SET_SENSOR_REGISTER_CONTROL header whose size adds that of a newly built
	 * SensorControlInfo.
	 */
	public static int sendSensorRegControl() {
		
		if (!isConnected)
			return -1;
		
		try {
			
			CommandInfo cmdInfo = new CommandInfo();
			SensorControlInfo mSensorControlInfo = new SensorControlInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_SET_SENSOR_REGISTER_CONTROL;
			cmdInfo.size = cmdInfo.getSizeOfSelf() + mSensorControlInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			
			
			cmdInfo.sendDataBy(socketOutputStream);
		} catch (Exception e) {
			Log.e("TAG", "Network error ", e);
			return -1;
		}
		
		return 0;
	}
		
	/**
	 * Writes a CMD_NET_SET_WIFI_SETUP header whose size covers a WifiInfo body. sendWifiInfo
	 * writes such a body without a header, while sendCommandChangeAPMode writes header and body in
	 * one call.
	 */
	public static int sendCommandSetWifiSetup() {
		if (!isConnected)
			return -1;
		
		try {
			
			CommandInfo cmdInfo = new CommandInfo();
			WifiInfo mWifiInfo = new WifiInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_SET_WIFI_SETUP;
			cmdInfo.size = cmdInfo.getSizeOfSelf() + mWifiInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.reserved0 = 0;
			
			cmdInfo.sendDataBy(socketOutputStream);
		} catch (Exception e) {
			Log.e("TAG", "Network error ", e);
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Fills a WifiInfo with the SSID as EUC-KR bytes, the password, the key mode, the port as
	 * decimal text and the channel, then writes only that body. System.arraycopy throws when a
	 * field is longer than its fixed array in WifiInfo, and the method then returns -1.
	 */
	public static int sendWifiInfo(String ssid, String password, int keyMgmt, int nPort, int channel)
	{
		try {
			
			WifiInfo mWifiInfo = new WifiInfo();
			
			byte[] byteArry = ssid.getBytes("euc-kr");
			
			System.arraycopy(byteArry, 0, mWifiInfo.ssid, 0, byteArry.length);

			byteArry = null;
			// For key mode 1 with a 5- or 13-character password, each ASCII byte becomes its hex
			// text, so "abcde" (bytes 97 to 101) becomes "6162636465", ten characters. Other
			// lengths and other modes send the password bytes unchanged in the platform default
			// charset.
			if(keyMgmt == 1){
				if(password.length() == 5 || password.length() == 13){
					String hex = new String();
										
					byte[] pword = password.getBytes("US-ASCII");
					for(int i = 0 ; i < pword.length; i++){
						hex += Integer.toHexString(pword[i]); //0 부터 F 까지 해당하는 값을 hex 형식으로 출력
					}
					byteArry = hex.getBytes();
				}else{
					byteArry = password.getBytes();
				}
			}else{
				byteArry = password.getBytes();
			}
			
			
			System.arraycopy(byteArry, 0, mWifiInfo.password, 0, byteArry.length);
			mWifiInfo.key = keyMgmt;
						
			String stringPort = "";
			
			// The port is sent as ASCII digits, so 8080 becomes the four bytes of "8080" rather
			// than a binary integer.
			stringPort = String.valueOf(nPort);
			
			byteArry = stringPort.getBytes();
			System.arraycopy(byteArry, 0, mWifiInfo.port_no, 0, byteArry.length);
			mWifiInfo.channel = channel;
			
			mWifiInfo.sendDataBy(socketOutputStream);
		} catch (Exception e) {
			Log.e("TAG", "Network error ", e);
			return -1;
		}
		
		return 0;
	}

	/**
	 * Sends a bare CMD_NET_START_SNAPSHOT header with info 0 and returns 0 or -1; the no-argument
	 * overload sends the same header but only logs failures.
	 */
	public static int sendCommandCaptureControl(int[] nTemp)
	{

		if (!isConnected)
			return -1;

		try {
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_START_SNAPSHOT;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = 0;
			
			cmdInfo.sendDataBy(socketOutputStream);
		} catch (Exception e) {
			Log.e("TAG", "sendCommandCaptureControl :: Network error ", e);
			return -1;
		}
		
		return 0;
	}
	public static void sendCommandCaptureControl() {

		if (!isConnected)
			return;
		
		try {
			
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_START_SNAPSHOT;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = 0;
			
			cmdInfo.sendDataBy(socketOutputStream);
		} catch (Exception e) {
			Log.e("TAG", "sendCommandCaptureControl :: Network error ", e);
		}
	}
	/**
	 * Copies nTime[0] through nTime[5] into reserved0 to reserved5; an array with fewer than six
	 * elements throws inside the try and yields -1. info is left at CommandInfo's default.
	 */
	public static int sendDateAndTimeControl(int[] nTime) {
		
		if (!isConnected)
			return -1;
		
		try {
			
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_SET_DATE_TIME_CONTROL;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.reserved0 = nTime[0];
			cmdInfo.reserved1 = nTime[1];
			cmdInfo.reserved2 = nTime[2];
			cmdInfo.reserved3 = nTime[3];
			cmdInfo.reserved4 = nTime[4];
			cmdInfo.reserved5 = nTime[5];
			
			cmdInfo.sendDataBy(socketOutputStream);
		} catch (Exception e) {
			Log.e("TAG", "sendCommandCaptureControl :: Network error ", e);
			return -1;
		}
		
		return 0;
	}
	
	
	/**
	 * Returns silently when not connected, and a failed write is only logged.
	 */
	public static void sendCommandStopLive() {
		if (!isConnected)
			return;
		try {
						
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_LIVE_STOP;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			
			cmdInfo.sendDataBy(socketOutputStream);
		} catch (Exception e) {
			Log.e("TAG", "Network error - in live Stop", e);
			return;
		}
	}
	
	/**
	 * Sends without checking isConnected; errors are logged only.
	 */
	public static void sendCommandMoistureControl() {
		try {
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_SET_MOISTURE_CONTROL;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			
			cmdInfo.sendDataBy(socketOutputStream);
		} catch (Exception e) {
			Log.e("TAG", "Network error ", e);
			return;
		}
	}

	/**
	 * The focal point goes in reserved0; failures print a stack trace and reach no caller.
	 */
	public static void sendCommandManualFocusControl(int nFoaclpoint) {
		if(!isConnected)
			return;
		try{
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_SET_MANUAL_FOCUS_CONTROL;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.reserved0 = nFoaclpoint;
			
			cmdInfo.sendDataBy(socketOutputStream);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public static int sendCommandSingleFocusControl() {
		if (!isConnected)
			return -1;

		try {
			
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_SET_SINGLE_FOCUS_CONTROL;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			
			cmdInfo.sendDataBy(socketOutputStream);
		} catch (Exception e) {
			Log.e("TAG", "Network error ", e);
			return -1;
		}
		
		return 0;

	}
	
	/**
	 * reserved0 is 1 for automatic focus and 2 otherwise.
	 */
	public static void sendCommandAutoFocusControl(boolean bAuto) {
		if (!isConnected)
			return;
		try{
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_SET_AUTO_FOCUS_CONTROL;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			if (bAuto)
				cmdInfo.reserved0 = 1;
			else
				cmdInfo.reserved0 = 2;
			cmdInfo.sendDataBy(socketOutputStream);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the neighbouring focus commands, it does not check isConnected before writing.
	 */
	public static int sendCommandGetFocusLocationControl() {

		try {
			
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_GET_FOCUS_LOCATION_CONTROL;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			
			cmdInfo.sendDataBy(socketOutputStream);
		} catch (Exception e) {
			Log.e("TAG", "Network error ", e);
			return -1;
		}
		
		return 0;
	}

	/**
	 * The zoom position travels in reserved0 next to the session id in info.
	 */
	public static int sendCommandDigitalZoomControl(int nZoomPos) {
		if (!isConnected)
			return -1;
		try{
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_SET_DIGITAL_ZOOM_CONTROL;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.reserved0 = nZoomPos;
			
			cmdInfo.sendDataBy(socketOutputStream);
		}catch(Exception e){
			Log.e("TAG", "Network error ", e);
			return -1;
		}
		return 0;
	}
	/**
	 * Sends a bare CMD_NET_CAM_ALIVE header with the session id and reads no reply.
	 */
	public static int sendCommandAlive() {
		if (!isConnected)
			return -1;
		try{
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_CAM_ALIVE;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			
			cmdInfo.sendDataBy(socketOutputStream);
		}catch(Exception e){
			Log.e("TAG", "Network error ", e);
			return -1;
		}
		return 0;
	}
	
	public static int sendCommandStartLive() {

		if (!isConnected)
			return -1;

		try {

			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_LIVE_START;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;

			cmdInfo.sendDataBy(socketOutputStream);
		} catch (Exception e) {
			Log.e("TAG", "Network error ", e);
			return -1;
		}
		return 0;
	}

	/**
	 * The capture mode takes the info slot, so this header carries no session id.
	 */
	public static int sendSetCaptureMode(int iMode) {
		if (!isConnected)
			return -1;
		try{
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_SET_CAPTURE_MODE;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = iMode;
			cmdInfo.sendDataBy(socketOutputStream);
		}catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	/**
	 * Neither info nor any reserved field is set, so they keep CommandInfo's defaults; the reply
	 * is not read here.
	 */
	public static int requestGetCurrentSleepTime()
	{
		if (!isConnected)
			return -1;
		try{
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_CURRENT_TIME_INTERVAL_SLEEP;
			cmdInfo.size = cmdInfo.getSizeOfSelf();			
			cmdInfo.sendDataBy(socketOutputStream);
		}catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	/**
	 * The interval goes in reserved0 and the session id in info.
	 */
	public static int requestSetSleepTime(int iTime)
	{
		if (!isConnected)
			return -1;
		try{
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_SET_TIME_INTERVAL_SLEEP;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.reserved0 = iTime;
			cmdInfo.sendDataBy(socketOutputStream);
		}catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	/**
	 * reserved0 is 1 to enable and 0 to disable; info is left at its default.
	 */
	public static int requestSetSwitchSleep(boolean isEnable)
	{
		if (!isConnected)
			return -1;
		try{
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_SET_SLEEP_SWITCHING_ON_OFF;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.reserved0 = isEnable?1:0;
			cmdInfo.sendDataBy(socketOutputStream);
		}catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	/**
	 * Uses the same WifiInfo encoding as sendWifiInfo but writes the header and the body back to
	 * back. It returns -1 without logging on any failure, including a field too long for its
	 * array.
	 */
	public static int sendCommandChangeAPMode(String sSSID, String sPass, int nKey, int nPort, int nChannel) {
		if (!isConnected)
			return -1;
		
		try {
			
			CommandInfo cmdInfo = new CommandInfo();
			WifiInfo mWifiInfo = new WifiInfo();
			
			cmdInfo.cmd = CMD_TYPE.CMD_NET_SET_WIFI_SETUP;
			cmdInfo.size = cmdInfo.getSizeOfSelf() + mWifiInfo.getSizeOfSelf();
			cmdInfo.info = sessionId;
			cmdInfo.reserved0 = 0;
			
			// The header, announcing the WifiInfo size, goes out only once the body is filled, right
			// before it at the end of this block.
			
			byte[] byteArry = sSSID.getBytes("euc-kr");
			
			System.arraycopy(byteArry, 0, mWifiInfo.ssid, 0, byteArry.length);

			byteArry = null;
			// A 13-character key in mode 1 expands to 26 hex characters, which must still fit the
			// password array.
			if(nKey == 1){
				if(sPass.length() == 5 || sPass.length() == 13){
					String hex = new String();
										
					byte[] pword = sPass.getBytes("US-ASCII");
					for(int i = 0 ; i < pword.length; i++){
						hex += Integer.toHexString(pword[i]); //0 부터 F 까지 해당하는 값을 hex 형식으로 출력
					}
					byteArry = hex.getBytes();
				}else{
					byteArry = sPass.getBytes();
				}
			}else{
				byteArry = sPass.getBytes();
			}
						
			System.arraycopy(byteArry, 0, mWifiInfo.password, 0, byteArry.length);
			mWifiInfo.key = nKey;
						
			String stringPort = "";
			
			stringPort = String.valueOf(nPort);
			
			byteArry = stringPort.getBytes();
			System.arraycopy(byteArry, 0, mWifiInfo.port_no, 0, byteArry.length);
			mWifiInfo.channel = nChannel;
			
			cmdInfo.sendDataBy(socketOutputStream);
			mWifiInfo.sendDataBy(socketOutputStream);
		} catch (Exception e) {
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * unit always goes in reserved0, while value goes in reserved1 only when positive. A call such
	 * as (2, 0) therefore leaves reserved1 at CommandInfo's default.
	 */
	public static int sendCommandSwitchWiFiFrequencyControl(int unit, int value) {
		
		if (!isConnected)
			return -1;
		
		try {
			
			CommandInfo cmdInfo = new CommandInfo();
			cmdInfo.cmd = CMD_TYPE.CMD_NET_SWITCH_WIFI_FREQUENCY;
			cmdInfo.size = cmdInfo.getSizeOfSelf();
			cmdInfo.info = 0;

			cmdInfo.reserved0 = unit;

			if (value > 0)
			    cmdInfo.reserved1 = value;
			
			cmdInfo.sendDataBy(socketOutputStream);
		} catch (Exception e) {
			Log.e("TAG", "Network error ", e);
			return -1;
		}
		
		return 0;
	}
}
