/*
 * Writes the whole data array unchanged and flushes; getSizeOfSelf reports its length. If data is
 * still null, both methods throw NullPointerException.
 */
package com.dratavo.sdk.hair.socket;

import java.io.DataOutputStream;
import java.io.IOException;

public class OTATransferControlInfo {
	public byte[] data;
	
	public void sendDataBy(DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.write(data);
		dataOutputStream.flush();
	}
	public int getSizeOfSelf(){
		return data.length;
	}
}
