/*
 * Writes the 16-byte md5_value array, then size as a big-endian int, 20 bytes in all as
 * getSizeOfSelf reports, then flushes.
 */
package com.dratavo.sdk.hair.socket;

import java.io.DataOutputStream;
import java.io.IOException;

public class OTAPrepareTransferControlInfo {
	public byte[] md5_value = new byte[16];
	public int size;
	
	public void sendDataBy(DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.write(md5_value);
		dataOutputStream.writeInt(size);
		dataOutputStream.flush();
	}
	public int getSizeOfSelf(){
		return 20;
	}
}
