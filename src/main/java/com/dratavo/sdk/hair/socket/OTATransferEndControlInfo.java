/*
 * Writes size as a single big-endian int and flushes, so the payload is the 4 bytes getSizeOfSelf
 * reports.
 */
package com.dratavo.sdk.hair.socket;

import java.io.DataOutputStream;
import java.io.IOException;

public class OTATransferEndControlInfo {
	public int size;
	
	public void sendDataBy(DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.writeInt(size);
		dataOutputStream.flush();
	}
	public int getSizeOfSelf(){
		return 4;
	}
}
