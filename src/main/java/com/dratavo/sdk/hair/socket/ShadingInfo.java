/*
 * Writes the shading array unchanged and flushes; the fixed 62 from getSizeOfSelf matches only
 * while the array keeps its initial length.
 */
package com.dratavo.sdk.hair.socket;

import java.io.DataOutputStream;
import java.io.IOException;

public class ShadingInfo {
	public byte[] shading = new byte[62];
	
	public void sendDataBy(DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.write(shading);
		dataOutputStream.flush();
	}
	
	public int getSizeOfSelf(){
		return 62;
	}
}
