/*
 * Frames a fixed 48-byte command header: a 4-byte signature followed by eleven big-endian ints,
 * namely the command code, a size, an info value and eight reserved slots. sendDataBy writes them
 * in that order and flushes. readDataBy first scans the input for the signature ending in 0x14,
 * then reads the same eleven ints. The constructor sets an outgoing signature ending in 0x13
 * instead, and readDataBy overwrites it with the signature it found.
 */
package com.dratavo.sdk.hair.socket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CommandInfo {
	public byte[] sign = new byte[4];
	public int cmd;
	public int size;
	public int info;
	public int reserved0;
	public int reserved1;
	public int reserved2;
	public int reserved3;
	public int reserved4;
	public int reserved5;
	public int reserved6;
	public int reserved7;
	
	public byte[] nextSignByte = new byte[1];
	
	public CommandInfo(){
		sign[0] = 1;
		sign[1] = 2;
		sign[2] = 3;
		sign[3] = 0x13;
	}
	
	public void readDataBy(DataInputStream dataInputStream) throws IOException{
		
		dataInputStream.readFully(sign, 0, sign.length);
		// shift one byte at a time until the 01 02 03 14 signature is found
		while (!(sign[0] == 1 && sign[1] == 2 && sign[2] == 3 && sign[3] == 0x14)){
			dataInputStream.readFully(nextSignByte);
			// Each pass drops the oldest byte and appends one new byte. For example, the window 00
			// 01 02 03 followed by 0x14 becomes 01 02 03 14, and the loop ends.
			byte[] recombineSignByte = new byte[4];
			System.arraycopy(sign, 1, recombineSignByte, 0, sign.length -1);
			System.arraycopy(nextSignByte, 0, recombineSignByte, sign.length -1, nextSignByte.length);
			System.arraycopy(recombineSignByte, 0, sign, 0, 4);
		}
		// readFully and readInt (big-endian) throw EOFException if the stream ends before or
		// partway through the frame.
		cmd = dataInputStream.readInt();
		size = dataInputStream.readInt();
		info = dataInputStream.readInt();
		reserved0 = dataInputStream.readInt();
		reserved1 = dataInputStream.readInt();
		reserved2 = dataInputStream.readInt();
		reserved3 = dataInputStream.readInt();
		reserved4 = dataInputStream.readInt();
		reserved5 = dataInputStream.readInt();
		reserved6 = dataInputStream.readInt();
		reserved7 = dataInputStream.readInt();
	}
	
	public void sendDataBy(DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.write(sign);
		dataOutputStream.writeInt(cmd);
		dataOutputStream.writeInt(size);
		dataOutputStream.writeInt(info);
		dataOutputStream.writeInt(reserved0);
		dataOutputStream.writeInt(reserved1);
		dataOutputStream.writeInt(reserved2);
		dataOutputStream.writeInt(reserved3);
		dataOutputStream.writeInt(reserved4);
		dataOutputStream.writeInt(reserved5);
		dataOutputStream.writeInt(reserved6);
		dataOutputStream.writeInt(reserved7);
		dataOutputStream.flush();
	}
	/**
	 * 48 is 4 signature bytes plus 11 ints of 4 bytes each; the value is fixed, so it must change
	 * together with the field list.
	 */
	public int getSizeOfSelf(){
		return 48;
	}
	
}
