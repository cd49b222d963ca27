/*
 * Writes control_type, param1, param2 and nRGB as four big-endian ints, then flushes;
 * getSizeOfSelf matches this with 4 × 4 = 16 bytes, so the two must change together.
 */
package com.dratavo.sdk.hair.socket;

import java.io.DataOutputStream;
import java.io.IOException;

public class SensorControlInfo {
	public int control_type;
	public int param1;
	public int param2;
	public int nRGB;
	
	public void sendDataBy(DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.writeInt(control_type);
		dataOutputStream.writeInt(param1);
		dataOutputStream.writeInt(param2);
		dataOutputStream.writeInt(nRGB);
		dataOutputStream.flush();
	}
	public int getSizeOfSelf(){
		return 16;
	}
}
