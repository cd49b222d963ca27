package com.dratavo.sdk.hair.socket;

import com.dratavo.sdk.hair.image.CWImageHelper;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteOrder;

/**
 * 24-byte stream header made of six big-endian ints, at offsets 0, 4, 8, 12, 16 and 20.
 */
public class JStreamHeader {		
	
	public int header_type;
 	public int size;
 	public int frame_type;
 	public int width;
 	public int height;
 	public int extend_data;
 	
 	public byte[] headerBytes = new byte[24];
 	public byte[] nextHeaderByte = new byte[1];

public void readDataBy(DataInputStream dataInputStream) throws IOException{
		int sizeToReadSoon = this.getSizeOfSelf();
		int numberOfBytesReadSoFar;
		
		while(sizeToReadSoon > 0){			
			// The offset comes from getSizeOfSelf, so partial reads keep filling headerBytes where
			// the last one stopped. A read returning 0 does not advance; the end of the stream
			// throws EOFException.
			numberOfBytesReadSoFar = dataInputStream.read(headerBytes, this.getSizeOfSelf() - sizeToReadSoon, sizeToReadSoon);
			if (numberOfBytesReadSoFar > 0) {
				sizeToReadSoon -= numberOfBytesReadSoFar;
			} else if (numberOfBytesReadSoFar < 0) {
				throw new EOFException();
			}
		}
		
		boolean validHeaderByteArray = false;
		do {
			header_type = CWImageHelper.ByteToInt(headerBytes, 0, ByteOrder.BIG_ENDIAN);
			size = CWImageHelper.ByteToInt(headerBytes, 4, ByteOrder.BIG_ENDIAN);
			frame_type = CWImageHelper.ByteToInt(headerBytes, 8, ByteOrder.BIG_ENDIAN);
			width = CWImageHelper.ByteToInt(headerBytes, 12, ByteOrder.BIG_ENDIAN);
			// height is only taken when the width matches, extend_data only for a valid header
			if(width == 0x280){
				height = CWImageHelper.ByteToInt(headerBytes, 16, ByteOrder.BIG_ENDIAN);
			}
			
			// 0x280 is 640 and 0x1e0 is 480. After a failed pass, height may still hold an older
			// value, but it is only used when width matched on this pass.
			if(width == 0x280 && height == 0x1e0){
				extend_data = CWImageHelper.ByteToInt(headerBytes, 20, ByteOrder.BIG_ENDIAN);
				validHeaderByteArray = true;
			} else {
				// shift one byte at a time until a 640x480 header is found
				dataInputStream.readFully(nextHeaderByte);
				// Same one-byte sliding window as CommandInfo: drop headerBytes[0] and append the
				// new byte.
				byte[] recombineHeaderByte = new byte[24];
				System.arraycopy(headerBytes, 1, recombineHeaderByte, 0, headerBytes.length -1);
				System.arraycopy(nextHeaderByte, 0, recombineHeaderByte, headerBytes.length -1, nextHeaderByte.length);
				System.arraycopy(recombineHeaderByte, 0, headerBytes, 0, 24);
			}
			
		} while(!validHeaderByteArray);
	}

/**
 * Must equal headerBytes.length. readDataBy uses it as both the read length and the base for the
 * buffer offset.
 */
public int getSizeOfSelf(){
	return 24;
}
}
