/*
 * Serializes an LED control payload as eight big-endian ints in the order XPL, PPL, VSL, UVL,
 * LEVEL, RED, GREEN, BLUE, then flushes; getSizeOfSelf gives that length, 8 × 4 = 32 bytes.
 */
package com.dratavo.sdk.hair.socket;

import java.io.DataOutputStream;
import java.io.IOException;

public class LedControlInfo {
	public int LED_XPL = 0;
	public int LED_PPL = 0;
	public int LED_VSL = 0;
	public int LED_UVL = 0;
	public int LEVEL;
	public int RED = 0;
	public int GREEN = 0;
	public int BLUE = 0;
	
	public void sendDataBy(DataOutputStream dataOutputStream) throws IOException{
		dataOutputStream.writeInt(LED_XPL);
		dataOutputStream.writeInt(LED_PPL);
		dataOutputStream.writeInt(LED_VSL);
		dataOutputStream.writeInt(LED_UVL);
		dataOutputStream.writeInt(LEVEL);
		dataOutputStream.writeInt(RED);
		dataOutputStream.writeInt(GREEN);
		dataOutputStream.writeInt(BLUE);
		dataOutputStream.flush();
	}
	
	public int getSizeOfSelf(){
		return 32;
	}

}
