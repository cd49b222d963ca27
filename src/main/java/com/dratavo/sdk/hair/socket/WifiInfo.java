/*
 * Writes ssid, password, key, port_no and channel in that order, with the byte arrays raw and the
 * ints big-endian, then flushes.
 */
package com.dratavo.sdk.hair.socket;

import java.io.DataOutputStream;
import java.io.IOException;

public class WifiInfo {
	public byte[] ssid = new byte[32];      ///< SSID
	public byte[] password = new byte[32];  ///< pass word
	public int key;                      ///< key
	public byte[] port_no = new byte[32];
	public int channel = 0;
	
	public void sendDataBy(DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.write(ssid);
		dataOutputStream.write(password);
		dataOutputStream.writeInt(key);
		dataOutputStream.write(port_no);
		dataOutputStream.writeInt(channel);
		dataOutputStream.flush();
	}
	
	/**
	 * 104 is 32 + 32 + 4 + 32 + 4, so it holds only while each of the three arrays stays 32 bytes
	 * long.
	 */
	public int getSizeOfSelf(){
		return 104;
	}
}
